/*
 * Converts a topic record, holding an id, a name and a photo count, between org.json objects and
 * public fields. The JSON constructor guards each key separately, toJSON writes the fields back,
 * and the static helpers map lists and arrays one element at a time.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Topic implements Serializable
{
    private static final long serialVersionUID = -2800020519567815353L;

    public Topic()
    {
        super();
    }

    public Topic(JSONObject json)
    {
        try { this.id = json.isNull("id") ? "" : json.optString("id", ""); } catch (Exception e) {}
        try { this.name = json.isNull("name") ? "" : json.optString("name", ""); } catch (Exception e) {}
        // A missing or non-numeric count reads as Long.MIN_VALUE, so it stays distinct from a real
        // 0.
        try { this.totalPhotos = json.optLong("totalPhotos", Long.MIN_VALUE); } catch (Exception e) {}
    }

    public String id;
    public String name;
    public long totalPhotos;

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("id", id);
            json.put("name", name);
            json.put("totalPhotos", totalPhotos);
        }
        catch (JSONException ignore) {}

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Topic> selectionArrayList)
    {
        JSONArray array = new JSONArray();
        if (selectionArrayList != null)
        {
            for(Topic topic: selectionArrayList)
            {
                array.put(topic.toJSON());
            }
        }
        return array;
    }

    public static ArrayList<Topic> fromJSONArray(JSONArray array)
    {
        ArrayList<Topic> selectionArrayList = new ArrayList<Topic>();

        // Entries that are not JSON objects are skipped, so [{...}, 3, {...}] yields two topics. A
        // null or empty array yields an empty list, and this method never returns null.
        if (array == null || array.length() < 1) return selectionArrayList;

        final int length = array.length();

        for (int i = 0; i < length; ++i)
        {
            final JSONObject json = array.optJSONObject(i);
            if (json != null) selectionArrayList.add(new Topic(json));
        }

        return selectionArrayList;
    }

    public static Topic fromJSON(JSONObject json)
    {
        return new Topic(json);
    }
}
