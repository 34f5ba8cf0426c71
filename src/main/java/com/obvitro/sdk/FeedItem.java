/*
 * Maps a feed entry between org.json and public fields, with nested photo, photo group and album
 * objects, each built by its own class when present. The constructor parses every field in a
 * separate try block, then replaces the id with the value Utils.feedItemId computes from the
 * filled-in object. toJSON writes the nested objects through their own toJSON methods, and the
 * static helpers convert whole arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedItem implements Serializable{

    /**
     * The constructor stores type exactly as read and does not check it against these values.
     */
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_PHOTO_GROUP = "photoGroup";
    public static final String TYPE_ALBUM = "album";

    private static final long serialVersionUID = -2800020519567815353L;

    public String id;
    public long newPhotos;
    public String type;
    public Photo photo;
    public PhotoGroup photoGroup;
    public Album album;

    public FeedItem() {
    }

    public FeedItem(JSONObject json) {
        try {
            id = json.isNull("id") ? "" : json.optString("id", "");
        }catch(Exception e){}

        try {
            // Long.MIN_VALUE marks a missing or non-numeric count, which keeps it apart from a
            // real 0; toJSON writes it back unchanged.
            newPhotos = json.optLong("newPhotos", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            type = json.isNull("type") ? "" : json.optString("type", "");
        }catch(Exception e){}

        try {
            // A null or missing key leaves photo null. A non-object value makes optJSONObject pass
            // null to the Photo constructor, and any exception thrown there is swallowed.
            photo = json.isNull("photo") ? null : new Photo(json.optJSONObject("photo"));
        }catch(Exception e){}

        try {
            photoGroup = json.isNull("photoGroup") ? null : new PhotoGroup(json.optJSONObject("photoGroup"));
        }catch(Exception e){}

        try {
            album = json.isNull("album") ? null : new Album(json.optJSONObject("album"));
        }catch(Exception e){}

        // Runs last, so feedItemId receives the object with every other field already set; any id
        // read from the JSON is overwritten.
        id = Utils.feedItemId(this);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("newPhotos", newPhotos);
            json.put("type", type);
            // In org.json, putting null removes the key, so an absent photo is left out and reads
            // back as null.
            json.put("photo", photo != null ? photo.toJSON() : null);
            json.put("photoGroup", photoGroup != null ? photoGroup.toJSON() : null);
            json.put("album", album != null ? album.toJSON() : null);
        }catch(JSONException e){}
        return json;
    }

    public static JSONArray toJSONArray(ArrayList<FeedItem> objects) {
        JSONArray jsonArray = new JSONArray();
        if(objects != null) {
            for (FeedItem object : objects) {
                jsonArray.put(object.toJSON());
            }
        }
        return jsonArray;
    }

    public static ArrayList<FeedItem> fromJSONArray(JSONArray jsonArray) {
        ArrayList<FeedItem> objects = new ArrayList<>();
        if(jsonArray == null || jsonArray.length() < 1) return objects;
        for(int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if(json == null) continue;
            objects.add(new FeedItem(json));
        }
        return objects;
    }

    public static FeedItem fromJSON(JSONObject json) {
        return new FeedItem(json);
    }
}
