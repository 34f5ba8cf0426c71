/*
 * Maps a task record between org.json objects and public fields, in both directions. The JSON
 * constructor reads each key in its own try block, so a bad or missing key leaves only that field
 * at its default while the rest still load. The nested description and badge objects are built by
 * their own classes, and updatedAt is turned into milliseconds by DateParser. toJSON writes the
 * fields back, and the static array helpers apply either direction one element at a time.
 */
package com.obvitro.sdk;

import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Task implements Serializable
{
    private static final long serialVersionUID = -2800020519567815353L;

    public Task()
    {
        super();
    }

    /**
     * A missing or JSON-null string key becomes "", and a missing "new" becomes Long.MIN_VALUE. If
     * json itself is null, every step throws and is swallowed, so strings and objects stay null
     * and both longs stay 0.
     */
    public Task(JSONObject json)
    {
        try { this.id = json.isNull("id") ? "" : json.optString("id", ""); } catch (Exception e) {}
        try { this.type = json.isNull("type") ? "" : json.optString("type", ""); } catch (Exception e) {}
        try { this.description = json.isNull("description") ? null : new Description(json.optJSONObject("description")); } catch (Exception e) {}
        try { this.icon = json.isNull("icon") ? "" : json.optString("icon", ""); } catch (Exception e) {}
        try { this.action = json.isNull("action") ? "" : json.optString("action", ""); } catch (Exception e) {}
        try { this.new_ = json.optLong("new", Long.MIN_VALUE); } catch (Exception e) {}
        try { this.updatedAt = DateParser.toMilliseconds("com.obvitro.sdk", json.optString("updatedAt", "")); } catch (Exception e) {}
        try { this.badge = json.isNull("badge") ? null : new Badge(json.optJSONObject("badge")); } catch (Exception e) {}
    }

    public String id;
    public String type;
    public Description description;
    public String icon;
    public String action;
    public long new_;
    public long updatedAt;
    public Badge badge;

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("id", id);
            json.put("type", type);
            // org.json removes a key whose value is put as null, so a null description or badge is
            // left out of the output rather than written as JSON null.
            json.put("description", description == null ? null : description.toJSON());
            json.put("icon", icon);
            json.put("action", action);
            json.put("new", new_);
            json.put("updatedAt", updatedAt);
            json.put("badge", badge == null ? null : badge.toJSON());
        }
        catch (JSONException ignore) {}

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Task> selectionArrayList)
    {
        JSONArray array = new JSONArray();
        if (selectionArrayList != null)
        {
            for(Task task: selectionArrayList)
            {
                array.put(task.toJSON());
            }
        }
        return array;
    }

    public static ArrayList<Task> fromJSONArray(JSONArray array)
    {
        ArrayList<Task> selectionArrayList = new ArrayList<Task>();

        if (array == null || array.length() < 1) return selectionArrayList;

        final int length = array.length();

        for (int i = 0; i < length; ++i)
        {
            final JSONObject json = array.optJSONObject(i);
            if (json != null) selectionArrayList.add(new Task(json));
        }

        return selectionArrayList;
    }

    public static Task fromJSON(JSONObject json)
    {
        return new Task(json);
    }
}
