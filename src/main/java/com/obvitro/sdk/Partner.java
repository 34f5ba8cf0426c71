/*
 * Holds a partner's name and status as read from JSON and writes them back under the same keys;
 * the list helpers convert arrays and lists through the JSON constructor.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Partner implements Serializable {
    /**
     * Status values; the constructor stores status as the raw string without checking it against
     * these, so an unknown value is kept.
     */
    public static final String TYPE_SELECTED = "SELECTED";
    public static final String TYPE_FAILED   = "FAILED";
    public static final String TYPE_REMOVED  = "REMOVED";
    public static final String TYPE_REJECTED = "REJECTED";
    public static final String TYPE_SUBMITTED= "SUBMITTED";
    public static final String TYPE_ON_SALE= "ON_SALE";
    private static final long serialVersionUID = -2800020519567815353L;
    public String name;
    public String status;

    public Partner() {
    }

    public Partner(JSONObject j) {

        // Each field has its own try, so a failure reading name still lets status be parsed;
        // missing keys and JSON nulls give "".
        try {
            name = j.isNull("name") ? "" : j.optString("name", "");
        } catch (Exception e) {
        }
        try {
            status = j.isNull("status") ? "" : j.optString("status", "");
        } catch (Exception e) {
        }
    }

    public JSONObject toJSON() {
        JSONObject j = new JSONObject();

        try {
            // Null fields left by the default constructor are dropped from the output, since put
            // with null removes the key.
            j.put("name", name);
            j.put("status", status);
        } catch (JSONException e) {
        }

        return j;
    }

    public static JSONArray toJSONArray(ArrayList<Partner> list) {
        JSONArray arr = new JSONArray();
        if (list != null) {

            for (Iterator<Partner> j = list.iterator(); j.hasNext(); )
                arr.put(j.next().toJSON());

        }
        return arr;
    }

    public static ArrayList<Partner> fromJSONArray(JSONArray array) {
        ArrayList<Partner> items = new ArrayList<Partner>();

        // Null or empty input gives an empty list, never null; entries that are not objects are
        // skipped below.
        if (array == null || array.length() < 1) {
            return items;
        }

        int s = array.length();
        for (int i = 0; i < s; i++) {
            JSONObject c = array.optJSONObject(i);
            if (c != null)
                items.add(new Partner(c));
        }

        return items;
    }

    public static Partner fromJSON(JSONObject j) {
        return new Partner(j);
    }
}
