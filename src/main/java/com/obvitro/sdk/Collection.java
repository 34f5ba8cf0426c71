/*
 * Maps a collection's id, name, thumbnail URL and list of album ids between a JSON object and
 * plain fields. The constructor fills each field in its own try, so a failure on one key leaves
 * the rest intact. toJSON writes the same four keys back, turning the id list into a JSON array.
 * fromJSONArray and toJSONArray apply these two steps to each element of a list.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Collection implements Serializable {

  private static final long serialVersionUID = -2800020519567815353L;
  public String thumbUrl;
  public String id;
  public ArrayList<String> albumIds;
  public String name;

  /**
   * Empty constructor <br>
   * 
   * Make empty object
   */
  public Collection() {
  }

  /**
   * Neat deserializer
   * 
   * @param json
   */
  public Collection(JSONObject json) {
    try {
      this.thumbUrl = json.isNull("thumbUrl") ? "" : json.optString("thumbUrl", "");
    } catch (Exception e) {};
    try {
      this.id = json.isNull("id") ? "" : json.optString("id", "");
    } catch (Exception e) {};
    try {
      // After this line albumIds is always a fresh list. It stays empty when "albumIds" is missing
      // or not an array, because optJSONArray then returns null and the loop guard stops at once.
      this.albumIds = new ArrayList<String>();
      JSONArray a = json.optJSONArray("albumIds");
      for (int i = 0; a != null && i < a.length(); i++) {
        // Each element is read as text, so a number 7 is stored as "7".
        this.albumIds.add(a.optString(i));
      }
    } catch (Exception e) {};
    try {
      this.name = json.isNull("name") ? "" : json.optString("name", "");
    } catch (Exception e) {};
  }

  /**
   * Serialize {@link Collection} to JSON format
   * 
   * @return JSONObject representation of {@link Collection}
   */
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      json.put("thumbUrl", thumbUrl);
      json.put("id", id);
      // A null albumIds puts null, which drops the key; otherwise the strings are wrapped in a new
      // JSONArray.
      json.put("albumIds", albumIds == null ? null : new JSONArray(albumIds));
      json.put("name", name);
    } catch (JSONException e) {
    }
    return json;
  }

  /**
   * Serialize {@link ArrayList<Collection>} to JSONArray format
   * 
   * @return JSONArray representation of {@link ArrayList<Collection>}
   */
  public static JSONArray toJSONArray(ArrayList<Collection> d) {
    JSONArray json = new JSONArray();
    if (d != null) {
      Iterator<Collection> it = d.iterator();
      while (it.hasNext()) {
        Collection data = it.next();
        json.put(data.toJSON());
      }
    }
    return json;
  }

  /**
   * Deserialize {@link Collection}
   * 
   * @return {@link ArrayList<Collection>}
   */
  public static ArrayList<Collection> fromJSONArray(JSONArray json) {
    ArrayList<Collection> d = new ArrayList<Collection>();
    // A null or empty array returns an empty list, never null.
    if (json == null || json.length() < 1) {
      return d;
    }
    for (int i = 0, len = json.length(); i < len; i++) {
      // Elements that are not objects give null here and are skipped.
      JSONObject o = json.optJSONObject(i);
      if (o != null) {
        d.add(new Collection(o));
      }
    }
    return d;
  }

  /**
   * Deserialize {@link Collection}
   * 
   * @return {@link Collection}
   */
  public static Collection fromJSON(JSONObject json) {
    return new Collection(json);
  }

}
