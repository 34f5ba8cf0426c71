package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Headline and subline text pair. Both are "" rather than null after the JSON constructor.
 */
public final class Description implements Serializable {

  private static final long serialVersionUID = -2800020519567815353L;
  public String headline;
  public String subline;

  /**
   * Empty constructor <br>
   * 
   * Make empty object
   */
  public Description() {
  }

  /**
   * Neat deserializer
   * 
   * @param json
   */
  public Description(JSONObject json) {
    try {
      this.headline = json.isNull("headline") ? "" : json.optString("headline", "");
    } catch (Exception e) {};
    try {
      this.subline = json.isNull("subline") ? "" : json.optString("subline", "");
    } catch (Exception e) {};
  }

  /**
   * Serialize {@link Description} to JSON format
   * 
   * @return JSONObject representation of {@link Description}
   */
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      // Null fields, e.g. from the empty constructor, are left out of the output.
      json.put("headline", headline);
      json.put("subline", subline);
    } catch (JSONException e) {
    }
    return json;
  }

  /**
   * Serialize {@link ArrayList<Description>} to JSONArray format
   * 
   * @return JSONArray representation of {@link ArrayList<Description>}
   */
  public static JSONArray toJSONArray(ArrayList<Description> d) {
    JSONArray json = new JSONArray();
    if (d != null) {
      Iterator<Description> it = d.iterator();
      while (it.hasNext()) {
        Description data = it.next();
        json.put(data.toJSON());
      }
    }
    return json;
  }

  /**
   * Deserialize {@link Description}
   * 
   * @return {@link ArrayList<Description>}
   */
  public static ArrayList<Description> fromJSONArray(JSONArray json) {
    ArrayList<Description> d = new ArrayList<Description>();
    // Null or empty input gives an empty list; non-object entries are skipped.
    if (json == null || json.length() < 1) {
      return d;
    }
    for (int i = 0, len = json.length(); i < len; i++) {
      JSONObject o = json.optJSONObject(i);
      if (o != null) {
        d.add(new Description(o));
      }
    }
    return d;
  }

  /**
   * Deserialize {@link Description}
   * 
   * @return {@link Description}
   */
  public static Description fromJSON(JSONObject json) {
    return new Description(json);
  }

}
