package app.landenor.syncrogest.entities;

import org.json.JSONObject;

/**
 * A failed call: the HTTP code (999 no network, 500 local error), a short message and the error
 * body, which may be null.
 */
public class ApiError {

    private final int code;
    private final String message;
    private final JSONObject data;

    public ApiError(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
