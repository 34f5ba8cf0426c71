/*
 * Holds an image analysis result, made up of an aesthetics score, a file id and keywords, and
 * converts it to and from JSON. NaN marks an absent score. The JSON constructor uses NaN when the
 * key is missing or not numeric, and toJSON turns it back into an omitted key. The static helpers
 * convert arrays and lists element by element.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Vision implements Serializable {
    private static final long serialVersionUID = -2800020519567815353L;

    /*
	"aestheticsScore" : 12.3,
	"fileId" : "",
	"keywords" : ["", ""]
	*/

    public double aestheticsScore;
    public String fileId;
    public ArrayList<String> keywords;

    /**
     * Leaves aestheticsScore at 0.0, not NaN, so toJSON on a default instance writes a score of 0.
     */
    public Vision() {
        // empty
    }

    public Vision(JSONObject json) {
        try {
            // For example, {"aestheticsScore":7.5} gives 7.5, while a missing key gives NaN.
            aestheticsScore = json.optDouble("aestheticsScore", Double.NaN);
        } catch (Exception ex) {}
        try {
            fileId = json.isNull("fileId") ? "" : json.optString("fileId", "");
        } catch (Exception ex) {}

        try {
            // keywords is always a list after this constructor, empty if the key is absent or not
            // an array.
            keywords = new ArrayList<String>();
            JSONArray list = json.optJSONArray("keywords");
            for(int i=0; list != null && i < list.length(); i++) {
                keywords.add(list.optString(i));
            }
        } catch (Exception ex) {
        }
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // The NaN check is needed because NaN cannot be written as a JSON number; it is
            // replaced with null, which drops the key.
            json.put("aestheticsScore", Double.isNaN(aestheticsScore) ? null : aestheticsScore);
            json.put("fileId", fileId);
            json.put("keywords", keywords == null ? null : new JSONArray(keywords));
        } catch (JSONException e) {
            // wont happen
        }
        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Vision> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Vision obj : list) {
                array.put(obj.toJSON());
            }
        }
        return array;
    }

    /**
     * Null or empty input returns a new empty list; elements that are not objects are skipped.
     */
    public static ArrayList<Vision> fromJSONArray(JSONArray array) {
        ArrayList<Vision> list = new ArrayList<Vision>();
        if (array == null || array.length() < 1) return list;
        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                list.add(new Vision(json));
            }
        }
        return list;
    }

    public static Vision fromJSON(JSONObject json) {
        return new Vision(json);
    }
}
