/*
 * Maps a market item record between org.json and public fields: an id, seven numeric status, score
 * and amount fields, a flag and a text field. The JSON constructor reads each key in its own try
 * block and fills gaps with Long.MIN_VALUE for numbers, false for the flag and "" for text. toJSON
 * writes the same keys back, and the static helpers convert arrays and lists one element at a
 * time.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MarketItem implements Serializable{

    private static final long serialVersionUID = -2800020519567815353L;

    public String id;
    /**
     * Every long field uses Long.MIN_VALUE for a missing or non-numeric value, so it stays
     * distinct from a real 0, and toJSON writes it back unchanged.
     */
    public long status;
    public long modelStatus;
    public long propertyStatus;
    public long reviewStatus;
    public long score;
    public long modelAmount;
    public long propertyAmount;
    public boolean licenseRequest;
    public String cantGetReleases;

    /**
     * Leaves all fields at Java defaults (null strings, 0 longs and false), unlike the sentinels
     * used when parsing.
     */
    public MarketItem() {

    }

    public MarketItem(JSONObject json) {
        try {
            id = json.isNull("id") ? "" : json.optString("id", "");
        }catch(Exception e){}

        try {
            status = json.optLong("status", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            modelStatus = json.optLong("modelStatus", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            propertyStatus = json.optLong("propertyStatus", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            reviewStatus = json.optLong("reviewStatus", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            score = json.optLong("score", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            modelAmount = json.optLong("modelAmount", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            propertyAmount = json.optLong("propertyAmount", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            // optBoolean also accepts the strings "true" and "false" in any case; anything else
            // gives false.
            licenseRequest = json.optBoolean("licenseRequest", false);
        }catch(Exception e){}

        try {
            cantGetReleases = json.isNull("cantGetReleases") ? "" : json.optString("cantGetReleases", "");
        }catch(Exception e){}
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("status", status);
            json.put("modelStatus", modelStatus);
            json.put("propertyStatus", propertyStatus);
            json.put("reviewStatus", reviewStatus);
            json.put("score", score);
            json.put("modelAmount", modelAmount);
            json.put("propertyAmount", propertyAmount);
            json.put("licenseRequest", licenseRequest);
            json.put("cantGetReleases", cantGetReleases);
        }catch(JSONException e){}
        return json;
    }

    public static JSONArray toJSONArray(ArrayList<MarketItem> objects) {
        JSONArray jsonArray = new JSONArray();
        if(objects != null) {
            for (MarketItem object : objects) {
                jsonArray.put(object.toJSON());
            }
        }
        return jsonArray;
    }

    public static ArrayList<MarketItem> fromJSONArray(JSONArray jsonArray) {
        ArrayList<MarketItem> objects = new ArrayList<>();
        // Returns an empty list for null or empty input, never null. Elements that aren't objects
        // are skipped, so the list can be shorter than the array.
        if(jsonArray == null || jsonArray.length() < 1) return objects;
        for(int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if(json == null) continue;
            objects.add(new MarketItem(json));
        }
        return objects;
    }

    public static MarketItem fromJSON(JSONObject json) {
        return new MarketItem(json);
    }
}
