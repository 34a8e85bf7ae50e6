/*
 * Names the four HTTP verbs as plain constants with no extra data.
 */
package app.landenor.syncrogest.entities.enums;

public enum HttpMethod {
    POST,
    GET,
    PUT,
    DELETE;

    private HttpMethod(){}
}
