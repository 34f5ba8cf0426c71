/*
 * Wraps a single count read from and written to JSON, with helpers for arrays of them.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Badge implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public long count;


    public Badge() {
        super();
    }

    /**
     * A missing or unreadable count becomes Long.MIN_VALUE rather than 0.
     */
    public Badge(JSONObject json) {
        super();
        try {
            count = json.optLong("count", Long.MIN_VALUE);
        } catch (Exception ignored) {
        }
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("count", count);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * A null list gives an empty array.
     */
    public static JSONArray toJSONArray(ArrayList<Badge> array) {
        JSONArray json = new JSONArray();
        if (array != null) {
            for (Badge badge : array) {
                json.put(badge.toJSON());
            }
        }
        return json;
    }

    /**
     * Non-object entries are skipped; a null or empty array gives an empty list.
     */
    public static ArrayList<Badge> fromJSONArray(JSONArray json) {
        ArrayList<Badge> array = new ArrayList<Badge>();
        if (json != null && json.length() >= 1) {
            for (int i = 0, l = json.length(); i < l; i++) {
                JSONObject object = json.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                array.add(new Badge(object));
            }
        }
        return array;
    }

    public static Badge fromJSON(JSONObject json) {
        return new Badge(json);
    }

}
