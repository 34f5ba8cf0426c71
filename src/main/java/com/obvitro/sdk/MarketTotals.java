/*
 * Holds five long totals read from and written to org.json objects. Each is parsed in its own try
 * block, with Long.MIN_VALUE standing for a missing or non-numeric value. toJSON writes the five
 * keys back, and the static helpers convert arrays and lists element by element.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MarketTotals implements Serializable{

    private static final long serialVersionUID = -2800020519567815353L;

    public long editorial;
    public long commercial;
    public long getty;
    public long partner;
    public long onHold;

    public MarketTotals() {
    }

    public MarketTotals(JSONObject json) {
        try {
            // optLong also converts numeric strings and truncates decimals, e.g. "12" gives 12 and
            // 3.7 gives 3; other values give Long.MIN_VALUE.
            editorial = json.optLong("editorial", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            commercial = json.optLong("commercial", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            getty = json.optLong("getty", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            partner = json.optLong("partner", Long.MIN_VALUE);
        }catch(Exception e){}

        try {
            onHold = json.optLong("onHold", Long.MIN_VALUE);
        }catch(Exception e){}
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        // A single try covers all five puts; a JSONException skips the keys after it, and the
        // partial object is still returned.
        try {
            json.put("editorial", editorial);
            json.put("commercial", commercial);
            json.put("getty", getty);
            json.put("partner", partner);
            json.put("onHold", onHold);
        }catch(JSONException e){}
        return json;
    }

    public static JSONArray toJSONArray(ArrayList<MarketTotals> objects) {
        // A null list gives an empty array. Each element must be non-null, since object.toJSON()
        // is called on it.
        JSONArray jsonArray = new JSONArray();
        if(objects != null) {
            for (MarketTotals object : objects) {
                jsonArray.put(object.toJSON());
            }
        }
        return jsonArray;
    }

    public static ArrayList<MarketTotals> fromJSONArray(JSONArray jsonArray) {
        ArrayList<MarketTotals> objects = new ArrayList<>();
        if(jsonArray == null || jsonArray.length() < 1) return objects;
        for(int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if(json == null) continue;
            objects.add(new MarketTotals(json));
        }
        return objects;
    }

    public static MarketTotals fromJSON(JSONObject json) {
        return new MarketTotals(json);
    }
}
