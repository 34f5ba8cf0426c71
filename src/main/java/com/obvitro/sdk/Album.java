/*
 * Models one album, with a type string such as TYPE_VENUE, its cover photo, location, counts and
 * flags, and converts it to and from JSON. Equality and hashing depend only on id, so albums match
 * in collections by id alone.
 */
package com.obvitro.sdk;

import android.text.TextUtils;

import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Album implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    /**
     * Values for type; the constructor stores whatever string the JSON holds without checking it
     * against these.
     */
    public static final String TYPE_VENUE = "venue";
    public static final String TYPE_TAG = "tag";
    public static final String TYPE_CITY = "city";
    public static final String TYPE_COUNTRY = "country";
    public static final String TYPE_EVENT = "event";

    public String id;
    public String type;
    public String webUrl;
    public String name;
    public Photo coverPhoto;
    public Location location;
    /**
     * Counts hold Long.MIN_VALUE when the JSON lacked them, which is distinct from a real count of
     * 0.
     */
    public long totalContributors;
    public long totalPhotos;
    public long totalLikers;
    public long updated;
    public String subtitle;
    /**
     * Nested page of this album's photos, null when the JSON had none or it was null.
     */
    public Photos photos;
    public boolean blacklisted;
    public boolean favorited;
    public boolean hidden;
    public boolean muted;


    public Album() {
        super();
    }

    /**
     * Reads each field in its own try so one bad value leaves the others parsed. String fields
     * that are missing or JSON null become "", nested objects that are missing or null stay null,
     * counts default to Long.MIN_VALUE and flags to false.
     */
    public Album(JSONObject json) {
        super();
        try {
            id = json.isNull("id") ? "" : json.optString("id", "");
        } catch (Exception ignored) {
        }
        try {
            name = json.isNull("name") ? "" : json.optString("name", "");
        } catch (Exception ignored) {
        }
        try {
            type = json.isNull("type") ? "" : json.optString("type", "");
        } catch (Exception ignored) {
        }
        try {
            coverPhoto = json.isNull("coverPhoto") ? null : new Photo(json.optJSONObject("coverPhoto"));
        } catch (Exception ignored) {
        }
        try {
            webUrl = json.isNull("webUrl") ? "" : json.optString("webUrl", "");
        } catch (Exception ignored) {
        }
        try {
            // updated is parsed from its string form into milliseconds by DateParser; a missing
            // key passes "", and if DateParser throws, updated stays 0.
            updated = DateParser.toMilliseconds("com.obvitro.sdk", json.optString("updated", ""));
        } catch (Exception ignored) {
        }
        try {
            location = json.isNull("location") ? null : new Location(json.optJSONObject("location"));
        } catch (Exception ignored) {
        }
        try {
            totalPhotos = json.optLong("totalPhotos", Long.MIN_VALUE);
        } catch (Exception ignored) {
        }
        try {
            totalLikers = json.optLong("totalLikers", Long.MIN_VALUE);
        } catch (Exception ignored) {
        }
        try {
            totalContributors = json.optLong("totalContributors", Long.MIN_VALUE);
        } catch (Exception ignored) {
        }
        try {
            photos = json.isNull("photos") ? null : new Photos(json.optJSONObject("photos"));
        } catch (Exception ignored) {
        }
        try {
            hidden = json.optBoolean("hidden", false);
        } catch (Exception ignored) {
        }
        try {
            muted = json.optBoolean("muted", false);
        } catch (Exception ignored) {
        }
        try {
            favorited = json.optBoolean("favorited", false);
        } catch (Exception ignored) {
        }
        try {
            subtitle = json.isNull("subtitle") ? "" : json.optString("subtitle", "");
        } catch (Exception ignored) {
        }
        try {
            blacklisted = json.optBoolean("blacklisted", false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes every field; putting null for an absent cover photo, location or photos removes that
     * key. JSON errors are swallowed.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("type", type);
            json.put("coverPhoto", (coverPhoto != null) ? coverPhoto.toJSON() : null);
            json.put("webUrl", webUrl);
            json.put("updated", updated);
            json.put("location", (location != null) ? location.toJSON() : null);
            json.put("totalPhotos", totalPhotos);
            json.put("totalLikers", totalLikers);
            json.put("totalContributors", totalContributors);
            json.put("photos", (photos != null) ? photos.toJSON() : null);
            json.put("hidden", hidden);
            json.put("muted", muted);
            json.put("favorited", favorited);
            json.put("subtitle", subtitle);
            json.put("blacklisted", blacklisted);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * A null list gives an empty array.
     */
    public static JSONArray toJSONArray(ArrayList<Album> array) {
        JSONArray json = new JSONArray();
        if (array != null) {
            for (Album album : array) {
                json.put(album.toJSON());
            }
        }
        return json;
    }

    /**
     * equals and hashCode are both based on the album id.
     */
    @Override
    public boolean equals(Object o) {
        // ids may be empty; two albums are only equal when both ids are set and identical
        if (o == null || !(o instanceof Album) || TextUtils.isEmpty(id))
            return false;

        Album comparedWith = (Album) o;
        if (TextUtils.isEmpty(comparedWith.id) || !id.equals(comparedWith.id))
            return false;

        return true;
    }

    /**
     * Hashes the same id that equals compares, so albums equal by id share a hash code; a null id
     * hashes to 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }


    /**
     * Skips non-object entries; a null or empty array gives an empty list.
     */
    public static ArrayList<Album> fromJSONArray(JSONArray json) {
        ArrayList<Album> array = new ArrayList<Album>();
        if (json != null && json.length() >= 1) {
            for (int i = 0, l = json.length(); i < l; i++) {
                JSONObject object = json.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                array.add(new Album(object));
            }
        }
        return array;
    }

    public static Album fromJSON(JSONObject json) {
        return new Album(json);
    }

}
