/*
 * Maps a record with two ids, a name, two timestamps, a photo total and a nested Photos object
 * between org.json and public fields. The two timestamps arrive as text and DateParser turns them
 * into milliseconds; the other fields are read directly, with defaults. toJSON writes the
 * timestamps back as millisecond numbers, and the static helpers convert arrays and lists element
 * by element.
 */
package com.obvitro.sdk;

import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Lightbox implements Serializable{

    private static final long serialVersionUID = -2800020519567815353L;

    public String id;
    public String userId;
    public String name;
    public long createdAt;
    public long lastUserUpdatedAt;
    public long totalPhotos;
    public Photos photos;

    public Lightbox() {
    }

    public Lightbox(JSONObject json) {
        try {
            id = json.isNull("id") ? "" : json.optString("id", "");
        }catch(Exception e){}

        try {
            userId = json.isNull("userId") ? "" : json.optString("userId", "");
        }catch(Exception e){}

        try {
            name = json.isNull("name") ? "" : json.optString("name", "");
        }catch(Exception e){}

        try {
            // If DateParser throws, createdAt keeps the field default of 0.
            createdAt = DateParser.toMilliseconds("com.obvitro.sdk", json.optString("createdAt", ""));
        }catch(Exception e){}

        try {
            lastUserUpdatedAt = DateParser.toMilliseconds("com.obvitro.sdk", json.optString("lastUserUpdatedAt", ""));
        }catch(Exception e){}

        try {
            // Long.MIN_VALUE marks a missing or non-numeric total, so it can be told apart from a
            // real 0.
            totalPhotos = json.optLong("totalPhotos", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            photos = json.isNull("photos") ? null : new Photos(json.optJSONObject("photos"));
        }catch(Exception e){}
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("userId", userId);
            json.put("name", name);
            // Written as the millisecond number rather than the original text, so parsing this
            // output again passes that number's text to DateParser.
            json.put("createdAt", createdAt);
            json.put("lastUserUpdatedAt", lastUserUpdatedAt);
            json.put("totalPhotos", totalPhotos);
            json.put("photos", photos != null ? photos.toJSON() : null);
        }catch(JSONException e){}
        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Lightbox> objects) {
        JSONArray jsonArray = new JSONArray();
        if(objects != null) {
            for (Lightbox object : objects) {
                jsonArray.put(object.toJSON());
            }
        }
        return jsonArray;
    }

    public static ArrayList<Lightbox> fromJSONArray(JSONArray jsonArray) {
        ArrayList<Lightbox> objects = new ArrayList<>();
        // Null or empty input returns an empty list, and non-object elements are skipped.
        if(jsonArray == null || jsonArray.length() < 1) return objects;
        for(int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if(json == null) continue;
            objects.add(new Lightbox(json));
        }
        return objects;
    }

    public static Lightbox fromJSON(JSONObject json) {
        return new Lightbox(json);
    }
}
