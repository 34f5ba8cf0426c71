/*
 * Maps a place record (a country code, two names, an id and a Geometry) between org.json objects
 * and public fields. Each key is read in its own try block; strings default to "" and geometry
 * defaults to null. toJSON writes the same keys back, with geometry serialized by Geometry.toJSON,
 * and the static helpers convert lists and arrays element by element.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Geocode implements Serializable{

    private static final long serialVersionUID = -2800020519567815353L;

    public String countryIso;
    public String name;
    public String displayName;
    public String fsGeonameId;
    public Geometry geometry;

    public Geocode() {
    }

    public Geocode(JSONObject json) {
        try {
            countryIso = json.isNull("countryIso") ? "" : json.optString("countryIso", "");
        }catch(Exception e){}

        try {
            name = json.isNull("name") ? "" : json.optString("name", "");
        }catch(Exception e){}

        try {
            displayName = json.isNull("displayName") ? "" : json.optString("displayName", "");
        }catch(Exception e){}

        try {
            fsGeonameId = json.isNull("fsGeonameId") ? "" : json.optString("fsGeonameId", "");
        }catch(Exception e){}

        try {
            // A null or missing key leaves geometry null. Otherwise the nested object goes to the
            // Geometry constructor, and any failure there is swallowed.
            geometry = json.isNull("geometry") ? null : new Geometry(json.optJSONObject("geometry"));
        }catch(Exception e){}
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // One try covers every put, so a JSONException skips the keys after it and the partly
            // filled object is still returned.
            json.put("countryIso", countryIso);
            json.put("name", name);
            json.put("displayName", displayName);
            json.put("fsGeonameId", fsGeonameId);
            json.put("geometry", geometry != null ? geometry.toJSON() : null);
        }catch(JSONException e){}
        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Geocode> objects) {
        JSONArray jsonArray = new JSONArray();
        if(objects != null) {
            for (Geocode object : objects) {
                jsonArray.put(object.toJSON());
            }
        }
        return jsonArray;
    }

    public static ArrayList<Geocode> fromJSONArray(JSONArray jsonArray) {
        ArrayList<Geocode> objects = new ArrayList<>();
        // A null or empty array gives an empty list, never null, and elements that aren't objects
        // are skipped.
        if(jsonArray == null || jsonArray.length() < 1) return objects;
        for(int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if(json == null) continue;
            objects.add(new Geocode(json));
        }
        return objects;
    }

    public static Geocode fromJSON(JSONObject json) {
        return new Geocode(json);
    }
}
