package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of comments. Counts missing from the JSON are Long.MIN_VALUE, telling them apart from a
 * real 0.
 */
public final class Comments implements Serializable {

  private static final long serialVersionUID = -2800020519567815353L;
  public long offset;
  public long limit;
  public long total;
  public ArrayList<Comment> items;

  /**
   * Empty constructor <br>
   * 
   * Make empty object
   */
  public Comments() {
  }

  /**
   * Neat deserializer
   * 
   * @param json
   */
  public Comments(JSONObject json) {
    try {
      // Long.MIN_VALUE marks "absent"; check for it before doing arithmetic, e.g. offset + limit
      // would overflow.
      this.offset = json.optLong("offset", Long.MIN_VALUE);
    } catch (Exception e) {};
    try {
      this.limit = json.optLong("limit", Long.MIN_VALUE);
    } catch (Exception e) {};
    try {
      this.total = json.optLong("total", Long.MIN_VALUE);
    } catch (Exception e) {};
    try {
      // An absent "items" gives an empty list, never null.
      this.items = Comment.fromJSONArray(json.optJSONArray("items"));
    } catch (Exception e) {};
  }

  /**
   * Serialize {@link Comments} to JSON format
   * 
   * @return JSONObject representation of {@link Comments}
   */
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      // The Long.MIN_VALUE marker is written as is, so a page built from JSON round-trips its
      // missing counts as that number.
      json.put("offset", offset);
      json.put("limit", limit);
      json.put("total", total);
      json.put("items", Comment.toJSONArray(items));
    } catch (JSONException e) {
    }
    return json;
  }

  /**
   * Serialize {@link ArrayList<Comments>} to JSONArray format
   * 
   * @return JSONArray representation of {@link ArrayList<Comments>}
   */
  public static JSONArray toJSONArray(ArrayList<Comments> d) {
    JSONArray json = new JSONArray();
    if (d != null) {
      Iterator<Comments> it = d.iterator();
      while (it.hasNext()) {
        Comments data = it.next();
        json.put(data.toJSON());
      }
    }
    return json;
  }

  /**
   * Deserialize {@link Comments}
   * 
   * @return {@link ArrayList<Comments>}
   */
  public static ArrayList<Comments> fromJSONArray(JSONArray json) {
    ArrayList<Comments> d = new ArrayList<Comments>();
    if (json == null || json.length() < 1) {
      return d;
    }
    for (int i = 0, len = json.length(); i < len; i++) {
      JSONObject o = json.optJSONObject(i);
      if (o != null) {
        d.add(new Comments(o));
      }
    }
    return d;
  }

  /**
   * Deserialize {@link Comments}
   * 
   * @return {@link Comments}
   */
  public static Comments fromJSON(JSONObject json) {
    return new Comments(json);
  }

}
