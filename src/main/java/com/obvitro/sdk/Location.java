/*
 * Maps a location record (coordinates as text, a country code, two nested Album objects and a
 * VenueService) between org.json and public fields. Every key is parsed in its own try block, so
 * one bad value doesn't stop the rest; strings default to "" and nested objects to null. toJSON
 * delegates nested objects to their own toJSON, and the static helpers convert arrays and lists
 * element by element.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Location implements Serializable{

    private static final long serialVersionUID = -2800020519567815353L;

    public String latitude;
    public String longitude;
    public String countryCode;
    public Album cityAlbum;
    public Album countryAlbum;
    public VenueService venueService;

    public Location() {
    }

    public Location(JSONObject json) {
        try {
            // Coordinates are kept as strings; a numeric JSON value becomes its text, e.g. 48.85
            // is stored as "48.85".
            latitude = json.isNull("latitude") ? "" : json.optString("latitude", "");
        }catch(Exception e){}

        try {
            longitude = json.isNull("longitude") ? "" : json.optString("longitude", "");
        }catch(Exception e){}

        try {
            countryCode = json.isNull("countryCode") ? "" : json.optString("countryCode", "");
        }catch(Exception e){}

        try {
            // Each nested object is built only for a present, non-null key. If its constructor
            // throws, the exception is swallowed and the field is left null.
            cityAlbum = json.isNull("cityAlbum") ? null : new Album(json.optJSONObject("cityAlbum"));
        }catch(Exception e){}

        try {
            countryAlbum = json.isNull("countryAlbum") ? null : new Album(json.optJSONObject("countryAlbum"));
        }catch(Exception e){}

        try {
            venueService = json.isNull("venueService") ? null : new VenueService(json.optJSONObject("venueService"));
        }catch(Exception e){}
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("countryCode", countryCode);
            // In org.json, putting null removes the key, so absent albums are omitted rather than
            // written as JSON null.
            json.put("cityAlbum", cityAlbum != null ? cityAlbum.toJSON() : null);
            json.put("countryAlbum", countryAlbum != null ? countryAlbum.toJSON() : null);
            json.put("venueService", venueService != null ? venueService.toJSON() : null);
        }catch(JSONException e){}
        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Location> objects) {
        JSONArray jsonArray = new JSONArray();
        if(objects != null) {
            for (Location object : objects) {
                jsonArray.put(object.toJSON());
            }
        }
        return jsonArray;
    }

    public static ArrayList<Location> fromJSONArray(JSONArray jsonArray) {
        ArrayList<Location> objects = new ArrayList<>();
        if(jsonArray == null || jsonArray.length() < 1) return objects;
        for(int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if(json == null) continue;
            objects.add(new Location(json));
        }
        return objects;
    }

    public static Location fromJSON(JSONObject json) {
        return new Location(json);
    }
}
