/*
 * Converts a venue service record of four string fields between JSON and a serializable object.
 * The JSON constructor reads each field independently and maps a missing or null key to an empty
 * string. toJSON writes the same four keys, and the static helpers apply these conversions element
 * by element over arrays and lists.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VenueService implements Serializable {
    private static final long serialVersionUID = -2800020519567815353L;

    public String name;
    public String categoryName;
    public String category;
    public String id;

    public VenueService() {
        // empty
    }

    /**
     * Each field sits in its own try, so one failure leaves the others parsed; a null argument
     * leaves all four fields null instead of throwing.
     */
    public VenueService(JSONObject json) {
        try {
            name = json.isNull("name") ? "" : json.optString("name", "");
        } catch (Exception ex) {}
        try {
            categoryName = json.isNull("categoryName") ? "" : json.optString("categoryName", "");
        } catch (Exception ex) {}
        try {
            category = json.isNull("category") ? "" : json.optString("category", "");
        } catch (Exception ex) {}
        try {
            id = json.isNull("id") ? "" : json.optString("id", "");
        } catch (Exception ex) {}
    }

    /**
     * Fields that are still null, as after the no-argument constructor, are left out of the output
     * by put.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("categoryName", categoryName);
            json.put("category", category);
            json.put("id", id);
        } catch (JSONException e) {
            // wont happen
        }
        return json;
    }

    /**
     * A null list gives an empty array; a non-null list must hold non-null elements.
     */
    public static JSONArray toJSONArray(ArrayList<VenueService> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (VenueService obj : list) {
                array.put(obj.toJSON());
            }
        }
        return array;
    }

    /**
     * Null or empty input returns a new empty list; elements that are not objects are dropped.
     */
    public static ArrayList<VenueService> fromJSONArray(JSONArray array) {
        ArrayList<VenueService> list = new ArrayList<VenueService>();
        if (array == null || array.length() < 1) return list;
        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                list.add(new VenueService(json));
            }
        }
        return list;
    }

    public static VenueService fromJSON(JSONObject json) {
        return new VenueService(json);
    }
}
