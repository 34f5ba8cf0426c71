/*
 * Converts a named transformation with a list of numeric parameters between org.json objects and
 * public fields. The JSON constructor reads type and name as strings and copies the "params" array
 * into a list of doubles. toJSON wraps that list back into a JSONArray, and the static helpers map
 * whole arrays one element at a time.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Transformation implements Serializable
{
    private static final long serialVersionUID = -2800020519567815353L;

    public Transformation()
    {
        super();
    }

    public Transformation(JSONObject json)
    {
        try { this.type = json.isNull("type") ? "" : json.optString("type", ""); } catch (Exception e) {}
        try { this.name = json.isNull("name") ? "" : json.optString("name", ""); } catch (Exception e) {}
        try
        {
            // The list is created before json is touched, so even a null json leaves params as an
            // empty list rather than null.
            this.params = new ArrayList<Double>();
            JSONArray arr = json.optJSONArray("params");
            for (int i = 0; arr != null && i < arr.length(); i++)
            {
                // optDouble yields NaN for an entry it cannot read as a number, so [1, "2.5", "x"]
                // becomes [1.0, 2.5, NaN].
                this.params.add(arr.optDouble(i));
            }
        }
        catch (Exception e) {}
    }

    public String type;
    public String name;
    public ArrayList<Double> params;

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("type", type);
            json.put("name", name);
            // A null list leaves the key out, because org.json removes a key that is put with
            // null.
            json.put("params", params == null ? null : new JSONArray(params));
        }
        catch (JSONException ignore) {}

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Transformation> selectionArrayList)
    {
        JSONArray array = new JSONArray();
        if (selectionArrayList != null)
        {
            for(Transformation transformation: selectionArrayList)
            {
                array.put(transformation.toJSON());
            }
        }
        return array;
    }

    public static ArrayList<Transformation> fromJSONArray(JSONArray array)
    {
        ArrayList<Transformation> selectionArrayList = new ArrayList<Transformation>();

        if (array == null || array.length() < 1) return selectionArrayList;

        final int length = array.length();

        for (int i = 0; i < length; ++i)
        {
            final JSONObject json = array.optJSONObject(i);
            if (json != null) selectionArrayList.add(new Transformation(json));
        }

        return selectionArrayList;
    }

    public static Transformation fromJSON(JSONObject json)
    {
        return new Transformation(json);
    }
}
