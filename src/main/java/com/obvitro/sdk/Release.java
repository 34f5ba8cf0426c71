/*
 * Holds one release record and converts it between JSON and Java objects. The constructor copies
 * each text key into the field of the same name and reads the four tag coordinates as doubles,
 * using NaN when a coordinate is absent. toJSON writes the same keys back and leaves out NaN
 * coordinates. The static array helpers apply these two conversions element by element, so list
 * order matches array order.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Release implements Serializable
{
   private static final long serialVersionUID = -2800020519567815353L;

   /**
    * Labels for releaseType and status. Neither the constructor nor toJSON checks fields against
    * them, so any string from the JSON is kept as is.
    */
   public static final String TYPE_MODEL = "MODEL";
   public static final String TYPE_PROPERTY = "PROPERTY";

   public static final String STATUS_CLEARED = "CLEARED";
   public static final String STATUS_REQUESTED = "REQUESTED";
   public static final String STATUS_NEEDED = "NEEDED";
   public static final String STATUS_DENIED = "DENIED";

   public String id;
   public String uuid;
   public String releaseType;
   public String releaseUrl;
   public String firstName;
   public String lastName;
   public String ownerFirstName;
   public String ownerLastName;
   public String status;
   public String email;

   public String link;

   /**
    * NaN marks a coordinate that was missing or not numeric in the source JSON, and toJSON drops
    * such a coordinate instead of writing it.
    */
   public double tagX1;
   public double tagX2;
   public double tagY1;
   public double tagY2;

   public String multiReleaseId;

   /**
    * Leaves every string null and every coordinate at 0.0, not NaN. toJSON on a fresh instance
    * therefore writes all four coordinates as 0.0 and omits the null string keys.
    */
   public Release()
   {
   }

   /**
    * Each field has its own try block, so a failing read leaves only that field at its default. A
    * null json makes every read throw and be swallowed, which leaves strings null and coordinates
    * at 0.0. Missing or JSON-null strings become "", and optString turns numbers into text, e.g.
    * 42 into "42".
    */
   public Release(JSONObject json)
   {
      try
      {
         id = json.isNull("id") ? "" : json.optString("id", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         uuid = json.isNull("uuid") ? "" : json.optString("uuid", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         releaseType = json.isNull("releaseType") ? "" : json.optString("releaseType", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         releaseUrl = json.isNull("releaseUrl") ? "" : json.optString("releaseUrl", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         firstName = json.isNull("firstName") ? "" : json.optString("firstName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         lastName = json.isNull("lastName") ? "" : json.optString("lastName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerFirstName = json.isNull("ownerFirstName") ? "" : json.optString("ownerFirstName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerLastName = json.isNull("ownerLastName") ? "" : json.optString("ownerLastName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         status = json.isNull("status") ? "" : json.optString("status", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         email = json.isNull("email") ? "" : json.optString("email", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         link = json.isNull("link") ? "" : json.optString("link", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         // optDouble gives NaN for JSON null or a non-numeric string; a numeric string such as
         // "1.5" is parsed to 1.5.
         tagX1 = json.optDouble("tagX1", Double.NaN);
      }
      catch(Exception ignored)
      {
      }

      try
      {
         tagX2 = json.optDouble("tagX2", Double.NaN);
      }
      catch(Exception ignored)
      {
      }

      try
      {
         tagY1 = json.optDouble("tagY1", Double.NaN);
      }
      catch(Exception ignored)
      {
      }

      try
      {
         tagY2 = json.optDouble("tagY2", Double.NaN);
      }
      catch(Exception ignored)
      {
      }

      try
      {
         multiReleaseId = json.isNull("multiReleaseId") ? "" : json.optString("multiReleaseId", "");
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
         json.put("id", this.id);
         json.put("uuid", this.uuid);
         json.put("releaseType", this.releaseType);
         json.put("releaseUrl", this.releaseUrl);
         json.put("firstName", this.firstName);
         json.put("lastName", this.lastName);
         json.put("ownerFirstName", this.ownerFirstName);
         json.put("ownerLastName", this.ownerLastName);
         json.put("status", this.status);
         json.put("email", this.email);
         json.put("link", this.link);

         // NaN is mapped to null because putting null removes the key, while putting NaN as a
         // number raises JSONException. Since all puts share one try block, that exception would
         // also skip multiReleaseId.
         json.put("tagX1", Double.isNaN(tagX1) ? null : tagX1);
         json.put("tagX2", Double.isNaN(tagX2) ? null : tagX2);
         json.put("tagY1", Double.isNaN(tagY1) ? null : tagY1);
         json.put("tagY2", Double.isNaN(tagY2) ? null : tagY2);

         json.put("multiReleaseId", this.multiReleaseId);
      }
      catch (JSONException ignored)
      {
      }

      return json;
   }

   /**
    * A null list gives an empty array; elements are written in list order.
    */
   public static JSONArray toJSONArray(ArrayList<Release> releases)
   {
      JSONArray jsonArray = new JSONArray();
      if(releases != null)
         for (Release release : releases)
            jsonArray.put(release.toJSON());
      return jsonArray;
   }

   /**
    * Never returns null: a null or empty array gives an empty list.
    */
   public static ArrayList<Release> fromJSONArray(JSONArray jsonArray)
   {
      ArrayList<Release> releases = new ArrayList<Release>();

      if(jsonArray == null || jsonArray.length() < 1)
         return releases;

      int length = jsonArray.length();
      
      for(int i = 0; i < length; i++)
      {
         // optJSONObject returns null for entries that are not objects, so they are skipped; [
         // {…}, 5, null ] yields a one-element list.
         JSONObject jsonObject = jsonArray.optJSONObject(i);
         
         if(jsonObject != null)
            releases.add(new Release(jsonObject));
      }
      
      return releases;
   }

   public static Release fromJSON(JSONObject json)
   {
      return new Release(json);
   }
}
