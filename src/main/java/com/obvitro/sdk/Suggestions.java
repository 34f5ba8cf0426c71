/*
 * Parses a suggestion payload into an optional city Album, a list of Topic entries from the
 * defaultTopics object and a list of Venue entries from venues.items, with an optional Query
 * attached. The JSON readers depend on the Query constructor to create the two lists before they
 * fill them; the no-argument constructor leaves both lists null. A missing section just keeps its
 * default. A city that is present but not an object, or a venues object without an items array,
 * throws JSONException out of the parse.
 */
package com.obvitro.sdk;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Suggestions implements Serializable {

    private static final long serialVersionUID = 6051805245579006609L;

    public Query query;

    public ArrayList<Venue> venues;

    public Album city;

    // built from the "defaultTopics" object, which maps topic id to topic name
    public ArrayList<Topic> defaultTopic;

    /**
     * Leaves venues and defaultTopic null. fromJSON cannot use this constructor, because it adds
     * to defaultTopic directly.
     */
    public Suggestions() {
    }

    public Suggestions(Query query) {
        defaultTopic = new ArrayList<Topic>();
        venues = new ArrayList<Venue>();
        this.query = query;
    }

    /**
     * The null check makes this work on instances from the no-argument constructor too.
     */
    public boolean hasAnyVenues() {
        return venues != null && venues.size() > 0;
    }

    public static Suggestions fromJSON(JSONObject json) throws JSONException {
        Suggestions s = new Suggestions(null);

        if (json.has("city")) {
            s.city = Album.fromJSON(json.getJSONObject("city"));
        }

        // Each key is a topic id and its value is the topic name. {"12": "Food", "7": ""} yields
        // only the Topic with id 12, because entries with an empty name are skipped.
        JSONObject topics = json.optJSONObject("defaultTopics");
        if (topics != null) {
            Iterator<String> it = topics.keys();
            while (it.hasNext()) {
                // The catch covers a single key, so one failing entry is dropped and the loop
                // carries on with the rest.
                try {
                    String id = it.next();
                    String text = topics.optString(id);
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(text)) {
                        Topic topic = new Topic();
                        topic.name = text;
                        topic.id = id;
                        s.defaultTopic.add(topic);
                    }
                } catch (Exception e) {
                }
            }
        }

        JSONObject venues = json.optJSONObject("venues");
        if (venues != null) {
            // This replaces the empty list made by the constructor. When venues is absent, the
            // empty list stays and hasAnyVenues returns false.
            s.venues = Venue.fromJSONArray(venues.getJSONArray("items"));
        }

        return s;
    }

    /**
     * Reads the same sections, but only from inside a nested "suggestions" object. Without that
     * key it returns an empty result that still carries the given query.
     */
    @Deprecated
    public static Suggestions fromJSON(JSONObject json, Query query) throws JSONException {
        Suggestions s = new Suggestions(query);

        // From suggestions
        if (json.has("suggestions")) {
            json = json.getJSONObject("suggestions");

            if (json.has("city")) {
                s.city = Album.fromJSON(json.getJSONObject("city"));
            }

            JSONObject topics = json.optJSONObject("defaultTopics");
            if (topics != null) {
                Iterator<String> it = topics.keys();
                while (it.hasNext()) {
                    try {
                        String id = it.next();
                        String text = topics.optString(id);
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(text)) {
                            Topic topic = new Topic();
                            topic.name = text;
                            topic.id = id;
                            s.defaultTopic.add(topic);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            JSONObject venues = json.optJSONObject("venues");
            if (venues != null) {
                s.venues = Venue.fromJSONArray(venues.getJSONArray("items"));
            }
        }
        return s;
    }

    /**
     * Must stay Serializable, because Suggestions serialises its query field along with its other
     * fields.
     */
    public static class Query implements Serializable {
        public double lat;
        public double lng;
        public String query;
        public long time;
    }

}
