// Part of the backend stand-in (stubs/backend): the answer envelope and the error answers.
package backendstub;

import com.google.gson.JsonObject;

/** The envelope {status_code, message, data} that the app reads (status_code 1 = OK). */
final class Reply {
    private Reply() {
    }

    static JsonObject ok(JsonObject data) {
        return Json.obj("status_code", 1, "message", "OK", "data", data == null ? new JsonObject() : data);
    }

    static JsonObject ok() {
        return ok(new JsonObject());
    }

    /** ok("utente", u) gives data = {"utente": u}; value as in Json.obj. */
    static JsonObject ok(String key, Object value) {
        return ok(Json.obj(key, value));
    }

    /** An HTTP 200 answer with another status_code (e.g. -1 with a message the app shows, 20, 210). */
    static JsonObject status(int statusCode, String message) {
        return Json.obj("status_code", statusCode, "message", message, "data", new JsonObject());
    }

    /** To throw from an endpoint: answers HTTP httpCode with {status_code, message}. */
    static Failure fail(int httpCode, int statusCode, String message) {
        return new Failure(httpCode, Json.obj("status_code", statusCode, "message", message));
    }

    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int httpCode;
        final JsonObject body;

        Failure(int httpCode, JsonObject body) {
            super(Json.str(body, "message"));
            this.httpCode = httpCode;
            this.body = body;
        }
    }
}
