/*
 * Holds one page of albums, its offset, limit and total with the item list, and converts it to and
 * from JSON; items are parsed by Album.fromJSONArray.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Albums implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public long offset;
    public long limit;
    public long total;
    public ArrayList<Album> items;


    public Albums() {
        super();
    }

    /**
     * Each field is parsed in its own try; a missing offset, limit or total becomes
     * Long.MIN_VALUE, and a missing items array gives an empty list.
     */
    public Albums(JSONObject json) {
        super();
        try {
            offset = json.optLong("offset", Long.MIN_VALUE);
        } catch (Exception ignored) {
        }
        try {
            limit = json.optLong("limit", Long.MIN_VALUE);
        } catch (Exception ignored) {
        }
        try {
            total = json.optLong("total", Long.MIN_VALUE);
        } catch (Exception ignored) {
        }
        try {
            items = Album.fromJSONArray(json.optJSONArray("items"));
        } catch (Exception ignored) {
        }
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("offset", offset);
            json.put("limit", limit);
            json.put("total", total);
            json.put("items", Album.toJSONArray(items));
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * A null list gives an empty array.
     */
    public static JSONArray toJSONArray(ArrayList<Albums> array) {
        JSONArray json = new JSONArray();
        if (array != null) {
            for (Albums albums : array) {
                json.put(albums.toJSON());
            }
        }
        return json;
    }

    /**
     * Skips non-object entries and returns an empty list for a null or empty array.
     */
    public static ArrayList<Albums> fromJSONArray(JSONArray json) {
        ArrayList<Albums> array = new ArrayList<Albums>();
        if (json != null && json.length() >= 1) {
            for (int i = 0, l = json.length(); i < l; i++) {
                JSONObject object = json.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                array.add(new Albums(object));
            }
        }
        return array;
    }

    public static Albums fromJSON(JSONObject json) {
        return new Albums(json);
    }

}
