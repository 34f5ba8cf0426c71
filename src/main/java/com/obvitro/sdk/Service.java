/*
 * Holds the status, id and nickname of one entry parsed from JSON. The JSON constructor turns an
 * absent or null key into "", toJSON writes the three fields back, and the static helpers map
 * arrays and lists one element at a time. Services builds one of these for each of its per-service
 * keys.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Service implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    // Constructors
    public Service() {

    }

    /**
     * A null json, which Services passes when a key holds something other than an object, trips
     * the NullPointerException in each block and leaves all three fields null.
     */
    public Service(JSONObject json) {
        try {
            this.status = json.isNull("status") ? "" : json.optString("status", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.id = json.isNull("id") ? "" : json.optString("id", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.nickname = json.isNull("nickname") ? "" : json.optString("nickname", "");
        } catch (Exception e) {
            // not parsed
        }
    }

    public String status;
    public String id;
    public String nickname;

    /**
     * put drops null fields from the output but keeps "" values.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", this.status);
            json.put("id", this.id);
            json.put("nickname", this.nickname);
        } catch (JSONException e) {
            // Could not properly serialize
        }

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Service> services) {
        JSONArray arr = new JSONArray();

        if (services != null) {
            for (Service p: services) {
                arr.put(p.toJSON());
            }
        }

        return arr;
    }

    /**
     * Entries that are not objects are skipped, so the result can be shorter than json.length().
     */
    public static ArrayList<Service> fromJSONArray(JSONArray json) {
        ArrayList<Service> services = new ArrayList<Service>();

        if (json == null || json.length() < 1) {
            return services;
        }

        int l = json.length();
        for (int i = 0; i < l; i++) {
            JSONObject serviceJson = json.optJSONObject(i);

            if (serviceJson != null) {
                services.add(new Service(serviceJson));
            }
        }

        return services;
    }

    public static Service fromJSON(JSONObject json) {
        return new Service(json);
    }

}
