/*
 * Holds the combined search response, made of user and album totals plus nested Albums and Users
 * objects, and converts it to and from JSON. Totals default to Long.MIN_VALUE when the key is
 * absent and are always written back. A missing count therefore comes back out as that number
 * rather than disappearing.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchResult implements Serializable
{
   private static final long serialVersionUID = -2800020519567815353L;

   public long totalUsers;
   public long totalAlbums;
   public Albums albums;
   public Users users;

   public SearchResult()
   {
   }

   /**
    * A null json leaves both totals at 0, not Long.MIN_VALUE, because each read throws and is
    * caught.
    */
   public SearchResult(JSONObject json)
   {
      try
      {
         totalUsers = json.optLong("totalUsers", Long.MIN_VALUE);
      }
      catch(Exception ignored)
      {
      }

      try
      {
         totalAlbums = json.optLong("totalAlbums", Long.MIN_VALUE);
      }
      catch(Exception ignored)
      {
      }

      try
      {
         // isNull is true for both a missing key and JSON null, leaving the field null. Any
         // exception from the Albums constructor is swallowed with the same result.
         albums = (json.isNull("albums") ? null : new Albums(json.optJSONObject("albums")));
      }
      catch(Exception ignored)
      {
      }

      try
      {
         users = (json.isNull("users") ? null : new Users(json.optJSONObject("users")));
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
         json.put("totalUsers", this.totalUsers);
         json.put("totalAlbums", this.totalAlbums);
         // A null nested object is passed as null, which removes the key, so it is omitted rather
         // than written as JSON null.
         json.put("albums", albums != null ? albums.toJSON() : null);
         json.put("users", users != null ? users.toJSON() : null);
      }
      catch (JSONException ignored)
      {
      }

      return json;
   }

   public static JSONArray toJSONArray(ArrayList<SearchResult> searchResults)
   {
      JSONArray jsonArray = new JSONArray();
      if(searchResults != null)
         for (SearchResult searchResult : searchResults)
            jsonArray.put(searchResult.toJSON());
      return jsonArray;
   }

   public static ArrayList<SearchResult> fromJSONArray(JSONArray jsonArray)
   {
      ArrayList<SearchResult> searchResults = new ArrayList<SearchResult>();

      if(jsonArray == null || jsonArray.length() < 1)
         return searchResults;

      int length = jsonArray.length();
      
      for(int i = 0; i < length; i++)
      {
         JSONObject jsonObject = jsonArray.optJSONObject(i);
         
         if(jsonObject != null)
            searchResults.add(new SearchResult(jsonObject));
      }
      
      return searchResults;
   }

   public static SearchResult fromJSON(JSONObject json)
   {
      return new SearchResult(json);
   }
}
