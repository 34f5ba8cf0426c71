/*
 * Holds a page's id, name and posting value and converts it to and from org.json objects, singly
 * or as arrays. Both directions use the keys "id", "name" and "posting": toJSONArray goes through
 * toJSON, and fromJSONArray and fromJSON go through the JSONObject constructor.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookPage implements Serializable {
    private static final long serialVersionUID = -2800020519567815353L;

    /**
     * The ID
     */
    public String id;

    /**
     * The name of the page
     */
    public String name;

    /**
     * Set to Long.MIN_VALUE when parsed JSON has no numeric "posting". It stays 0 after the
     * no-argument constructor.
     */
    public long posting;

    public FacebookPage() { }

    /**
     * Each field is read in its own try, so a failure on one leaves the others parsed. A missing
     * or JSON-null "id" or "name" becomes "". A null json throws on the first call, which is
     * caught, leaving every field at its default.
     */
    public FacebookPage(JSONObject json) {
        try { id = json.isNull("id") ? "" : json.optString("id", ""); } catch (Exception ignore) {}
        try { name = json.isNull("name") ? "" : json.optString("name", ""); } catch (Exception ignore) {}
        try { posting = json.optLong("posting", Long.MIN_VALUE); } catch (Exception ignore) {}
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("id", id);
            result.put("name", name);
            result.put("posting", posting);
        } catch (JSONException ignore) { }
        return result;
    }

    public static JSONArray toJSONArray(ArrayList<FacebookPage> accounts) {
        JSONArray result = new JSONArray();
        if (accounts != null)
            for(FacebookPage account : accounts)
                result.put(account.toJSON());
        return result;
    }

    /**
     * Elements that are not objects are skipped. A null or empty array gives an empty list, never
     * null.
     */
    public static ArrayList<FacebookPage> fromJSONArray(JSONArray json) {
        ArrayList<FacebookPage> accounts = new ArrayList<FacebookPage>();
        if (json != null && json.length() >= 1) {
            final int len = json.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = json.optJSONObject(i);
                if (object != null) {
                    accounts.add(new FacebookPage(object));
                }
            }
            return accounts;
        } else {
            return accounts;
        }
    }

    public static FacebookPage fromJSON(JSONObject json) {
        return new FacebookPage(json);
    }
}
