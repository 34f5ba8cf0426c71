/*
 * Wraps a single nested center coordinate object and converts it to and from org.json. The list
 * and array helpers apply the same conversion to each element.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Geometry implements Serializable{

    private static final long serialVersionUID = -2800020519567815353L;

    public Coords center;

    public Geometry() {
    }

    public Geometry(JSONObject json) {
        try {
            // A null or missing center leaves the field null; toJSON then omits the key, because
            // putting null removes it in org.json.
            center = json.isNull("center") ? null : new Coords(json.optJSONObject("center"));
        }catch(Exception e){}
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("center", center != null ? center.toJSON() : null);
        }catch(JSONException e){}
        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Geometry> objects) {
        // A null list yields an empty array; a null element inside the list throws
        // NullPointerException from object.toJSON().
        JSONArray jsonArray = new JSONArray();
        if(objects != null) {
            for (Geometry object : objects) {
                jsonArray.put(object.toJSON());
            }
        }
        return jsonArray;
    }

    public static ArrayList<Geometry> fromJSONArray(JSONArray jsonArray) {
        ArrayList<Geometry> objects = new ArrayList<>();
        if(jsonArray == null || jsonArray.length() < 1) return objects;
        for(int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if(json == null) continue;
            objects.add(new Geometry(json));
        }
        return objects;
    }

    public static Geometry fromJSON(JSONObject json) {
        return new Geometry(json);
    }
}
