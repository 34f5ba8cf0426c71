/*
 * Turns an auth endpoint's JSON answer into a serializable Auth holding only the access token.
 */
package com.obvitro.mjolnir.oauth;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Token answer of an auth endpoint.
 */
public class Auth implements Serializable {

    private static final long serialVersionUID = 1L;

    public String access_token;

    public static Auth fromJSON(JSONObject json) {
        Auth auth = new Auth();
        // A missing or JSON-null token reads as Java null.
        auth.access_token = json.isNull("access_token") ? null : json.optString("access_token", null);
        return auth;
    }
}
