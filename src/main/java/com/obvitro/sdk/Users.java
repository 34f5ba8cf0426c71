/*
 * Holds offset, limit and total counts together with a list of users, and converts them between
 * org.json objects and public fields. The items array is handed to User.fromJSONArray and
 * User.toJSONArray, so User parses and writes each user itself. The static helpers convert whole
 * arrays of these holders one element at a time.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Users implements Serializable
{
    private static final long serialVersionUID = -2800020519567815353L;

    public Users()
    {
        super();
    }

    public Users(JSONObject json)
    {
        // Absent or non-numeric counts read as Long.MIN_VALUE.
        try { this.offset = json.optLong("offset", Long.MIN_VALUE); } catch (Exception e) {}
        try { this.limit = json.optLong("limit", Long.MIN_VALUE); } catch (Exception e) {}
        try { this.total = json.optLong("total", Long.MIN_VALUE); } catch (Exception e) {}
        // A missing "items" key gives an empty list, since User.fromJSONArray returns an empty
        // list for null input. Only a null json leaves items null.
        try { this.items = User.fromJSONArray(json.optJSONArray("items")); } catch (Exception e) {}
    }

    public long offset;
    public long limit;
    public long total;
    public ArrayList<User> items;

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("offset", offset);
            json.put("limit", limit);
            json.put("total", total);
            // User.toJSONArray turns a null items list into an empty array, so the "items" key is
            // always written.
            json.put("items", User.toJSONArray(items));
        }
        catch (JSONException ignore) {}

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<Users> selectionArrayList)
    {
        JSONArray array = new JSONArray();
        if (selectionArrayList != null)
        {
            for(Users users: selectionArrayList)
            {
                array.put(users.toJSON());
            }
        }
        return array;
    }

    public static ArrayList<Users> fromJSONArray(JSONArray array)
    {
        ArrayList<Users> selectionArrayList = new ArrayList<Users>();

        if (array == null || array.length() < 1) return selectionArrayList;

        final int length = array.length();

        for (int i = 0; i < length; ++i)
        {
            final JSONObject json = array.optJSONObject(i);
            if (json != null) selectionArrayList.add(new Users(json));
        }

        return selectionArrayList;
    }

    public static Users fromJSON(JSONObject json)
    {
        return new Users(json);
    }
}
