/*
 * Holds one group of results, a count and a type together with user, photo and album lists, and
 * converts it to and from JSON. list() uses type to pick which of the three lists the caller gets.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Aggregation implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public ArrayList<User> users;
    public ArrayList<Photo> photos;
    public ArrayList<Album> albums;
    public String type;
    public long total;


    public Aggregation() {
        super();
    }

    /**
     * Each field is read in its own try, so one bad value leaves the rest parsed. A missing total
     * becomes Long.MIN_VALUE and a missing or null type becomes "".
     */
    public Aggregation(JSONObject json) {
        super();
        try {
            total = json.optLong("total", Long.MIN_VALUE);
        } catch (Exception ignored) {
        }
        try {
            type = json.isNull("type") ? "" : json.optString("type", "");
        } catch (Exception ignored) {
        }
        try {
            users = User.fromJSONArray(json.optJSONArray("users"));
        } catch (Exception ignored) {
        }
        try {
            photos = Photo.fromJSONArray(json.optJSONArray("photos"));
        } catch (Exception ignored) {
        }
        try {
            albums = Album.fromJSONArray(json.optJSONArray("albums"));
        } catch (Exception ignored) {
        }
    }

    /**
     * JSON errors are swallowed, so a partly filled object may be returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("total", total);
            json.put("type", type);
            json.put("users", User.toJSONArray(users));
            json.put("photos", Photo.toJSONArray(photos));
            json.put("albums", Album.toJSONArray(albums));
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * A null list gives an empty array.
     */
    public static JSONArray toJSONArray(ArrayList<Aggregation> array) {
        JSONArray json = new JSONArray();
        if (array != null) {
            for (Aggregation aggregation : array) {
                json.put(aggregation.toJSON());
            }
        }
        return json;
    }

    /**
     * Picks the list named by type, "user", "photo" or "album"; for example type "photo" returns
     * photos. Any other type gives an empty immutable list.
     */
    public List list() {
        if (type.equals("user")) {
            return users;
        } else if (type.equals("photo")) {
            return photos;
        } else if (type.equals("album")) {
            return albums;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Non-object entries are skipped, and a null or empty array gives an empty list, never null.
     */
    public static ArrayList<Aggregation> fromJSONArray(JSONArray json) {
        ArrayList<Aggregation> array = new ArrayList<Aggregation>();
        if (json != null && json.length() >= 1) {
            for (int i = 0, l = json.length(); i < l; i++) {
                JSONObject object = json.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                array.add(new Aggregation(object));
            }
        }
        return array;
    }

    public static Aggregation fromJSON(JSONObject json) {
        return new Aggregation(json);
    }

}
