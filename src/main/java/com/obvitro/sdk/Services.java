/*
 * Groups up to six per-service entries, each stored under a fixed JSON key and parsed into its own
 * object: five as Service and facebook as FacebookService. Parsing sets a field to null when its
 * key is missing or JSON null. Serialising reverses this by calling toJSON on each non-null field
 * and leaving out the null ones, because putting null removes the key. The array and list helpers
 * repeat that per-object mapping over collections.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Services implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    // Constructors
    public Services() {

    }

    /**
     * If a key holds something other than an object, as in "flickr": "x", isNull is false but
     * optJSONObject returns null. A Service is then still created, with every field null, instead
     * of the field staying null.
     */
    public Services(JSONObject json) {
        try {
            this.flickr = json.isNull("flickr") ? null : new Service(json.optJSONObject("flickr"));
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.twitter = json.isNull("twitter") ? null : new Service(json.optJSONObject("twitter"));
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.google = json.isNull("google") ? null : new Service(json.optJSONObject("google"));
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.tumblr = json.isNull("tumblr") ? null : new Service(json.optJSONObject("tumblr"));
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.foursquare = json.isNull("foursquare") ? null : new Service(json.optJSONObject("foursquare"));
        } catch (Exception e) {
            // not parsed
        }
        try {
            // Only facebook uses FacebookService. Any exception its constructor throws is
            // swallowed here and the field stays null.
            this.facebook = json.isNull("facebook") ? null : new FacebookService(json.optJSONObject("facebook"));
        } catch (Exception e) {
            // not parsed
        }
    }

    public Service flickr;
    public Service twitter;
    public Service google;
    public Service tumblr;
    public Service foursquare;
    public FacebookService facebook;

    /**
     * With every field null the result is an empty object, and reading that back gives all-null
     * fields again, so null survives a round trip.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("flickr", this.flickr != null ? this.flickr.toJSON() : null);
            json.put("twitter", this.twitter != null ? this.twitter.toJSON() : null);
            json.put("google", this.google != null ? this.google.toJSON() : null);
            json.put("tumblr", this.tumblr != null ? this.tumblr.toJSON() : null);
            json.put("foursquare", this.foursquare != null ? this.foursquare.toJSON() : null);
            json.put("facebook", this.facebook != null ? this.facebook.toJSON() : null);
        } catch (JSONException e) {
            // Could not properly serialize
        }

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Services> servicesList) {
        JSONArray arr = new JSONArray();

        if (servicesList != null) {
            for (Services p: servicesList) {
                arr.put(p.toJSON());
            }
        }

        return arr;
    }

    /**
     * Entries that are not objects are skipped, and the remaining ones keep their array order.
     */
    public static ArrayList<Services> fromJSONArray(JSONArray json) {
        ArrayList<Services> servicesList = new ArrayList<Services>();

        if (json == null || json.length() < 1) {
            return servicesList;
        }

        int l = json.length();
        for (int i = 0; i < l; i++) {
            JSONObject servicesJson = json.optJSONObject(i);

            if (servicesJson != null) {
                servicesList.add(new Services(servicesJson));
            }
        }

        return servicesList;
    }

    public static Services fromJSON(JSONObject json) {
        return new Services(json);
    }

}
