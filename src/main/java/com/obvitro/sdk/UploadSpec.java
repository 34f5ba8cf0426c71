/*
 * Holds the settings describing one upload and converts them between org.json objects and public
 * fields. The JSON constructor reads mostly string keys, two string arrays (people and services)
 * and a nested openEdit object, each guarded by its own try so that one bad value cannot stop the
 * rest. toJSON writes the same keys back, turning the lists into JSONArrays and the nested object
 * through its own toJSON. The static helpers apply either direction across whole arrays.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadSpec implements Serializable
{
    private static final long serialVersionUID = -2800020519567815353L;

    public UploadSpec()
    {
        super();
    }

    public UploadSpec(JSONObject json)
    {
        // Every string key that is absent or JSON null is read as "". A non-string value comes
        // back through optString in its text form, so a numeric filename 42 becomes "42".
        try { this.filename = json.isNull("filename") ? "" : json.optString("filename", ""); } catch (Exception e) {}
        try
        {
            // Each list is allocated before the array is looked up, so a missing key, or a null
            // json, still leaves an empty list. optString also renders entries that are not
            // strings as text.
            this.people = new ArrayList<String>();
            JSONArray arr = json.optJSONArray("people");
            for (int i = 0; arr != null && i < arr.length(); i++)
            {
                this.people.add(arr.optString(i));
            }
        }
        catch (Exception e) {}
        try { this.description = json.isNull("description") ? "" : json.optString("description", ""); } catch (Exception e) {}
        try { this.cc = json.isNull("cc") ? "" : json.optString("cc", ""); } catch (Exception e) {}
        try { this.city = json.isNull("city") ? "" : json.optString("city", ""); } catch (Exception e) {}
        try { this.venueId = json.isNull("venueId") ? "" : json.optString("venueId", ""); } catch (Exception e) {}
        try { this.venueServiceName = json.isNull("venueServiceName") ? "" : json.optString("venueServiceName", ""); } catch (Exception e) {}
        // noLocation is kept as a string like the other scalar keys, not parsed as a boolean.
        try { this.noLocation = json.isNull("noLocation") ? "" : json.optString("noLocation", ""); } catch (Exception e) {}
        try
        {
            this.services = new ArrayList<String>();
            JSONArray arr = json.optJSONArray("services");
            for (int i = 0; arr != null && i < arr.length(); i++)
            {
                this.services.add(arr.optString(i));
            }
        }
        catch (Exception e) {}
        try { this.originalFilename = json.isNull("originalFilename") ? "" : json.optString("originalFilename", ""); } catch (Exception e) {}
        try { this.filteredFilename = json.isNull("filteredFilename") ? "" : json.optString("filteredFilename", ""); } catch (Exception e) {}
        // When openEdit is present but not an object, optJSONObject returns null and the OpenEdit
        // constructor receives that null. If the constructor throws, the field stays null.
        try { this.openEdit = json.isNull("openEdit") ? null : new OpenEdit(json.optJSONObject("openEdit")); } catch (Exception e) {}
        try { this.market = json.isNull("market") ? "" : json.optString("market", ""); } catch (Exception e) {}
    }

    public String filename;
    public ArrayList<String> people;
    public String description;
    public String cc;
    public String city;
    public String venueId;
    public String venueServiceName;
    public String noLocation;
    public ArrayList<String> services;
    public String originalFilename;
    public String filteredFilename;
    public OpenEdit openEdit;
    public String market;

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("filename", filename);
            // Null lists and a null openEdit are omitted from the output because org.json removes
            // a key put with null. When the output is read back, missing string keys turn into ""
            // and missing lists into empty lists.
            json.put("people", people == null ? null : new JSONArray(people));
            json.put("description", description);
            json.put("cc", cc);
            json.put("city", city);
            json.put("venueId", venueId);
            json.put("venueServiceName", venueServiceName);
            json.put("noLocation", noLocation);
            json.put("services", services == null ? null : new JSONArray(services));
            json.put("originalFilename", originalFilename);
            json.put("filteredFilename", filteredFilename);
            json.put("openEdit", openEdit == null ? null : openEdit.toJSON());
            json.put("market", market);
        }
        catch (JSONException ignore) {}

        return json;
    }

    public static JSONArray toJSONArray(ArrayList<UploadSpec> selectionArrayList)
    {
        JSONArray array = new JSONArray();
        if (selectionArrayList != null)
        {
            for(UploadSpec uploadSpec: selectionArrayList)
            {
                array.put(uploadSpec.toJSON());
            }
        }
        return array;
    }

    public static ArrayList<UploadSpec> fromJSONArray(JSONArray array)
    {
        ArrayList<UploadSpec> selectionArrayList = new ArrayList<UploadSpec>();

        if (array == null || array.length() < 1) return selectionArrayList;

        final int length = array.length();

        for (int i = 0; i < length; ++i)
        {
            final JSONObject json = array.optJSONObject(i);
            if (json != null) selectionArrayList.add(new UploadSpec(json));
        }

        return selectionArrayList;
    }

    public static UploadSpec fromJSON(JSONObject json)
    {
        return new UploadSpec(json);
    }
}
