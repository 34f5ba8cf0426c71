/*
 * Converts a linked service account record, including its list of managed pages, between org.json
 * objects and public fields. The JSON constructor reads each key in its own try block, so a bad
 * value leaves only that field at its default. It then puts a page with id "me" at the front of
 * the page list unless one is already there. toJSON writes the same keys back, the added page
 * included, and the static helpers convert arrays and lists element by element.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookService implements Serializable{

    private static final long serialVersionUID = -2800020519567815353L;

    public boolean primary;
    public String status;
    public boolean publish_actions;
    public String id;
    public String third_party_id;
    public String access_token;
    public ArrayList<FacebookPage> managedPages;

    public FacebookService() {
    }

    public FacebookService(JSONObject json) {
        try {
            primary = json.optBoolean("primary", false);
        }catch(Exception e){}

        try {
            // isNull is true for a missing key as well as for JSON null, so either case stores ""
            // rather than null.
            status = json.isNull("status") ? "" : json.optString("status", "");
        }catch(Exception e){}

        try {
            publish_actions = json.optBoolean("publish_actions", false);
        }catch(Exception e){}

        try {
            id = json.isNull("id") ? "" : json.optString("id", "");
        }catch(Exception e){}

        try {
            third_party_id = json.isNull("third_party_id") ? "" : json.optString("third_party_id", "");
        }catch(Exception e){}

        try {
            access_token = json.isNull("access_token") ? "" : json.optString("access_token", "");
        }catch(Exception e){}

        try {
            managedPages = FacebookPage.fromJSONArray(json.optJSONArray("managedPages"));
        }catch(Exception e){}

        // add "me" page
        boolean contains = false;
        // Looks for an existing "me" entry so that re-parsing toJSON output, which already
        // contains it, doesn't add a second one.
        for(FacebookPage page : managedPages) {
            if("me".equals(page.id)) {
                contains = true;
                break;
            }
        }

        if(!contains) {
            FacebookPage me = new FacebookPage();
            me.id = "me";
            // Index 0 puts the added page ahead of the parsed ones, e.g. [p1, p2] becomes [me, p1,
            // p2].
            managedPages.add(0, me);
        }
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("primary", primary);
            json.put("status", status);
            json.put("publish_actions", publish_actions);
            json.put("id", id);
            json.put("third_party_id", third_party_id);
            json.put("access_token", access_token);
            json.put("managedPages", FacebookPage.toJSONArray(managedPages));
        }catch(JSONException e){}
        return json;
    }

    public static JSONArray toJSONArray(ArrayList<FacebookService> objects) {
        JSONArray jsonArray = new JSONArray();
        if(objects != null) {
            for (FacebookService object : objects) {
                jsonArray.put(object.toJSON());
            }
        }
        return jsonArray;
    }

    public static ArrayList<FacebookService> fromJSONArray(JSONArray jsonArray) {
        ArrayList<FacebookService> objects = new ArrayList<>();
        // Null or empty input returns an empty list, and elements that aren't JSON objects are
        // skipped.
        if(jsonArray == null || jsonArray.length() < 1) return objects;
        for(int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if(json == null) continue;
            objects.add(new FacebookService(json));
        }
        return objects;
    }

    public static FacebookService fromJSON(JSONObject json) {
        return new FacebookService(json);
    }
}
