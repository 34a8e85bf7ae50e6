/*
 * Receives an API call's outcome: a status code with its JSON body, or an error.
 */
package app.landenor.syncrogest.interfaces;

import app.landenor.syncrogest.entities.ApiError;

import org.json.JSONObject;

public interface ApiCallback {
    void onResponse(int code, JSONObject response);
    void onFail(ApiError error);
}
