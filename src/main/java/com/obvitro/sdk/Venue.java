/*
 * Maps a venue record between JSON and a serializable Java object: a constructor reads it, toJSON
 * writes it back, and static helpers apply the same conversion across arrays and lists. Parsing is
 * lenient. Each string field that is missing or JSON null becomes an empty string, sentences
 * always ends up as a list, and the topics object becomes Topic entries keyed by id. Writing
 * covers only the string fields and sentences, so a round trip keeps neither topics nor the
 * location and city fields.
 */
package com.obvitro.sdk;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Venue implements Serializable {
    private static final long serialVersionUID = -2800020519567815353L;

    public boolean newLocation;
    public boolean noLocation;
    public double newLat;
    public double newLon;
    public boolean isCity;

    public String name;
    public String serviceId;
    public String category;
    public String categoryName;
    public String venueServiceName;
    public String categoryIcon;
    public ArrayList<String> sentences;
    /**
     * Initialised here so it is an empty list even after the no-argument constructor; the JSON
     * constructor only appends to it.
     */
    public ArrayList<Topic> topics = new ArrayList<Topic>();

    public Venue() {
        // empty
    }

    /**
     * The argument must be non-null: each field parse swallows its own failure, but the topics
     * read at the end sits outside any try.
     */
    public Venue(JSONObject json) {
        try {
            // isNull is true for both a missing key and an explicit JSON null, so either case
            // yields an empty string.
            name = json.isNull("name") ? "" : json.optString("name", "");
        } catch (Exception ex) {}
        try {
            serviceId = json.isNull("serviceId") ? "" : json.optString("serviceId", "");
        } catch (Exception ex) {}
        try {
            category = json.isNull("category") ? "" : json.optString("category", "");
        } catch (Exception ex) {}
        try {
            categoryName = json.isNull("categoryName") ? "" : json.optString("categoryName", "");
        } catch (Exception ex) {}
        try {
            venueServiceName = json.isNull("venueServiceName") ? "" : json.optString("venueServiceName", "");
        } catch (Exception ex) {}
        try {
            categoryIcon = json.isNull("categoryIcon") ? "" : json.optString("categoryIcon", "");
        } catch (Exception ex) {}

        try {
            // Created before reading, so sentences is an empty list, not null, when the key is
            // absent or not an array.
            sentences = new ArrayList<String>();
            JSONArray list = json.optJSONArray("sentences");
            for(int i=0; list != null && i < list.length(); i++) {
                sentences.add(list.optString(i));
            }
        } catch (Exception ex) {
        }
        // Each key of the topics object becomes a Topic id and its value the Topic name; for
        // example {"t1":"Food"} adds a Topic with id t1 and name Food, while pairs with an empty
        // key or empty value are skipped.
        JSONObject topics_ = json.optJSONObject("topics");
        if (topics_ != null) {
            Iterator<String> it = topics_.keys();
            while (it.hasNext()) {
                try {
                    String s = it.next();
                    String s2 = topics_.optString(s);
                    if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s2)) {
                        Topic topic = new Topic();
                        topic.name = s2;
                        topic.id = s;
                        topics.add(topic);
                    }
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * A null field is passed to put, which leaves that key out rather than writing JSON null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("serviceId", serviceId);
            json.put("category", category);
            json.put("categoryName", categoryName);
            json.put("venueServiceName", venueServiceName);
            json.put("categoryIcon", categoryIcon);
            json.put("sentences", sentences == null ? null : new JSONArray(sentences));
        } catch (JSONException e) {
            // wont happen
        }
        return json;
    }

    /**
     * A null list gives an empty array; elements are expected to be non-null because each one has
     * toJSON called on it.
     */
    public static JSONArray toJSONArray(ArrayList<Venue> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Venue obj : list) {
                array.put(obj.toJSON());
            }
        }
        return array;
    }

    /**
     * Elements that are not JSON objects are skipped, so the result can be shorter than the array.
     */
    public static ArrayList<Venue> fromJSONArray(JSONArray array) {
        ArrayList<Venue> list = new ArrayList<Venue>();
        if (array == null || array.length() < 1) return list;
        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                list.add(new Venue(json));
            }
        }
        return list;
    }

    public static Venue fromJSON(JSONObject json) {
        return new Venue(json);
    }
}
