// Part of the backend stand-in (stubs/backend): the endpoint table shared by all modules.
package backendstub;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps "ws_module/name" (the path after /api/v1/, without a trailing slash) to its handler. Each
 * module class registers its endpoints here from a static register(Router) method.
 */
final class Router {
    /** Computes the answer body (HTTP 200) from the request; throw Reply.fail(...) for another HTTP code. */
    interface Endpoint {
        JsonObject handle(Request q) throws Exception;
    }

    private final Map<String, Endpoint> routes = new HashMap<>();

    void post(String path, Endpoint endpoint) {
        if (routes.put(path, endpoint) != null) throw new IllegalStateException("registered twice: " + path);
    }

    Endpoint find(String path) {
        return routes.get(path);
    }
}
