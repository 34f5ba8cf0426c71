/*
 * Maps a post's body, category, title, thumbnail URL, link and file id between a JSON object and
 * plain fields. The constructor fills each field in its own try and turns a missing or JSON-null
 * key into "". toJSON writes the same six keys back. fromJSONArray and toJSONArray apply these two
 * steps to each element of a list.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlogPost implements Serializable {

  private static final long serialVersionUID = -2800020519567815353L;
  public String body;
  public String category;
  public String title;
  public String thumbUrl;
  public String url;
  public String file_id;

  /**
   * Empty constructor <br>
   * 
   * Make empty object
   */
  public BlogPost() {
  }

  /**
   * Neat deserializer
   * 
   * @param json
   */
  public BlogPost(JSONObject json) {
    try {
      // A missing key and a JSON-null key both make isNull true, so after this constructor the
      // field is "" and never null.
      this.body = json.isNull("body") ? "" : json.optString("body", "");
    } catch (Exception e) {};
    try {
      this.category = json.isNull("category") ? "" : json.optString("category", "");
    } catch (Exception e) {};
    try {
      this.title = json.isNull("title") ? "" : json.optString("title", "");
    } catch (Exception e) {};
    try {
      this.thumbUrl = json.isNull("thumbUrl") ? "" : json.optString("thumbUrl", "");
    } catch (Exception e) {};
    try {
      this.url = json.isNull("url") ? "" : json.optString("url", "");
    } catch (Exception e) {};
    try {
      this.file_id = json.isNull("file_id") ? "" : json.optString("file_id", "");
    } catch (Exception e) {};
  }

  /**
   * Serialize {@link BlogPost} to JSON format
   * 
   * @return JSONObject representation of {@link BlogPost}
   */
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      // A field that is still null, as after the empty constructor, is passed to put as null,
      // which removes the key, so that field is left out of the output.
      json.put("body", body);
      json.put("category", category);
      json.put("title", title);
      json.put("thumbUrl", thumbUrl);
      json.put("url", url);
      json.put("file_id", file_id);
    } catch (JSONException e) {
    }
    return json;
  }

  /**
   * Serialize {@link ArrayList<BlogPost>} to JSONArray format
   * 
   * @return JSONArray representation of {@link ArrayList<BlogPost>}
   */
  public static JSONArray toJSONArray(ArrayList<BlogPost> d) {
    JSONArray json = new JSONArray();
    // A null list gives an empty array. Elements must not be null, because toJSON is called on
    // each one.
    if (d != null) {
      Iterator<BlogPost> it = d.iterator();
      while (it.hasNext()) {
        BlogPost data = it.next();
        json.put(data.toJSON());
      }
    }
    return json;
  }

  /**
   * Deserialize {@link BlogPost}
   * 
   * @return {@link ArrayList<BlogPost>}
   */
  public static ArrayList<BlogPost> fromJSONArray(JSONArray json) {
    ArrayList<BlogPost> d = new ArrayList<BlogPost>();
    // A null or empty array returns an empty list, never null.
    if (json == null || json.length() < 1) {
      return d;
    }
    for (int i = 0, len = json.length(); i < len; i++) {
      // optJSONObject returns null for elements that are not objects, so those elements are
      // skipped: [obj, "x", obj] yields two posts.
      JSONObject o = json.optJSONObject(i);
      if (o != null) {
        d.add(new BlogPost(o));
      }
    }
    return d;
  }

  /**
   * Deserialize {@link BlogPost}
   * 
   * @return {@link BlogPost}
   */
  public static BlogPost fromJSON(JSONObject json) {
    return new BlogPost(json);
  }

}
