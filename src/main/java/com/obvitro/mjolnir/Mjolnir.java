package com.obvitro.mjolnir;

import org.json.JSONObject;

/**
 * A failed API call: the HTTP status and, when the server sent one, its error message.
 */
public class Mjolnir extends Exception {

    public final int errorCode;
    public final String serverMessage;
    /**
     * Not serialized, so this field is null on a deserialized exception.
     */
    public final transient RequestBuilder requestBuilder;

    public Mjolnir(RequestBuilder requestBuilder, int errorCode) {
        this(requestBuilder, errorCode, null);
    }

    public Mjolnir(RequestBuilder requestBuilder, int errorCode, String serverMessage) {
        // For example: "HTTP 404 <url>: not found". The URL and the message are left out when
        // absent.
        super("HTTP " + errorCode + (requestBuilder != null ? " " + requestBuilder.toUrl() : "")
                + (serverMessage != null ? ": " + serverMessage : ""));
        this.requestBuilder = requestBuilder;
        this.errorCode = errorCode;
        this.serverMessage = serverMessage;
    }

    /**
     * Reads the message from an error body: {"message": ...}, {"error_description": ...},
     * {"error": "..."} or {"error": {"message": ...}}. Returns null when the body has none.
     */
    public static String serverMessageFrom(String body) {
        if (body == null || body.length() == 0) return null;
        try {
            JSONObject json = new JSONObject(body);
            // The first key present wins, in this order: message, error_description, error.
            String message = json.optString("message", null);
            if (message == null) message = json.optString("error_description", null);
            if (message == null) {
                // An object under "error" is searched only for its own message; otherwise "error"
                // is read as text.
                JSONObject error = json.optJSONObject("error");
                if (error != null) {
                    message = error.optString("message", null);
                } else {
                    message = json.optString("error", null);
                }
            }
            // An empty message counts as none.
            return message == null || message.length() == 0 ? null : message;
        } catch (Exception e) {
            // A body that is not a JSON object gives null rather than an exception.
            return null;
        }
    }
}
