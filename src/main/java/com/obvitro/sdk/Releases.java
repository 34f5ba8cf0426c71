/*
 * Bundles four text flags and two lists of Release records, one under "property" and one under
 * "model", and converts them to and from JSON. Text keys become "" when missing. The lists go
 * through Release's array helpers, which skip entries that are not objects on read.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Releases implements Serializable
{
   private static final long serialVersionUID = -2800020519567815353L;

   public String is_private;
   public String needs_model;
   public String needs_propery;
   public String is_underage;
   /**
    * After parsing, both lists are non-null and possibly empty; they stay null only if the json
    * argument itself was null.
    */
   public ArrayList<Release> property;
   public ArrayList<Release> model;

   public Releases()
   {
   }

   /**
    * optJSONArray yields null for a missing or non-array key, and Release.fromJSONArray turns that
    * null into an empty list. Each read is wrapped separately, so one failure leaves only its own
    * field unset.
    */
   public Releases(JSONObject json)
   {
      try
      {
         is_private = json.isNull("is_private") ? "" : json.optString("is_private", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         needs_model = json.isNull("needs_model") ? "" : json.optString("needs_model", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         needs_propery = json.isNull("needs_propery") ? "" : json.optString("needs_propery", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         is_underage = json.isNull("is_underage") ? "" : json.optString("is_underage", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         property = Release.fromJSONArray(json.optJSONArray("property"));
      }
      catch(Exception ignored)
      {
      }

      try
      {
         model = Release.fromJSONArray(json.optJSONArray("model"));
      }
      catch(Exception ignored)
      {
      }
   }

   public JSONObject toJSON()
   {
      JSONObject json = new JSONObject();

      try
      {
         json.put("is_private", this.is_private);
         json.put("needs_model", this.needs_model);
         json.put("needs_propery", this.needs_propery);
         json.put("is_underage", this.is_underage);
         // Release.toJSONArray turns a null list into [], so the property and model keys are
         // always written, even for an instance from the no-arg constructor.
         json.put("property", Release.toJSONArray(this.property));
         json.put("model", Release.toJSONArray(this.model));
      }
      catch (JSONException ignored)
      {
      }

      return json;
   }

   public static JSONArray toJSONArray(ArrayList<Releases> releases)
   {
      JSONArray jsonArray = new JSONArray();
      if(releases != null)
         for (Releases release : releases)
            jsonArray.put(release.toJSON());
      return jsonArray;
   }

   public static ArrayList<Releases> fromJSONArray(JSONArray jsonArray)
   {
      ArrayList<Releases> releases = new ArrayList<Releases>();

      if(jsonArray == null || jsonArray.length() < 1)
         return releases;

      int length = jsonArray.length();
      
      for(int i = 0; i < length; i++)
      {
         JSONObject jsonObject = jsonArray.optJSONObject(i);
         
         if(jsonObject != null)
            releases.add(new Releases(jsonObject));
      }
      
      return releases;
   }

   public static Releases fromJSON(JSONObject json)
   {
      return new Releases(json);
   }
}
