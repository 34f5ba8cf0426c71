package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Latitude and longitude pair. NaN means the value was missing or not a number.
 */
public final class Coords implements Serializable {

  private static final long serialVersionUID = -2800020519567815353L;
  public double lat;
  public double lng;

  /**
   * Empty constructor <br>
   * 
   * Make empty object
   */
  public Coords() {
  }

  /**
   * Neat deserializer
   * 
   * @param json
   */
  public Coords(JSONObject json) {
    try {
      // NaN, not 0, marks a missing value, since 0 is a valid coordinate.
      this.lat = json.optDouble("lat", Double.NaN);
    } catch (Exception e) {};
    try {
      this.lng = json.optDouble("lng", Double.NaN);
    } catch (Exception e) {};
  }

  /**
   * Serialize {@link Coords} to JSON format
   * 
   * @return JSONObject representation of {@link Coords}
   */
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      // NaN cannot go into JSON, so it becomes null, which drops the key.
      json.put("lat", Double.isNaN(lat) ? null : lat);
      json.put("lng", Double.isNaN(lng) ? null : lng);
    } catch (JSONException e) {
    }
    return json;
  }

  /**
   * Serialize {@link ArrayList<Coords>} to JSONArray format
   * 
   * @return JSONArray representation of {@link ArrayList<Coords>}
   */
  public static JSONArray toJSONArray(ArrayList<Coords> d) {
    JSONArray json = new JSONArray();
    if (d != null) {
      Iterator<Coords> it = d.iterator();
      while (it.hasNext()) {
        Coords data = it.next();
        json.put(data.toJSON());
      }
    }
    return json;
  }

  /**
   * Deserialize {@link Coords}
   * 
   * @return {@link ArrayList<Coords>}
   */
  public static ArrayList<Coords> fromJSONArray(JSONArray json) {
    ArrayList<Coords> d = new ArrayList<Coords>();
    if (json == null || json.length() < 1) {
      return d;
    }
    for (int i = 0, len = json.length(); i < len; i++) {
      JSONObject o = json.optJSONObject(i);
      if (o != null) {
        d.add(new Coords(o));
      }
    }
    return d;
  }

  /**
   * Deserialize {@link Coords}
   * 
   * @return {@link Coords}
   */
  public static Coords fromJSON(JSONObject json) {
    return new Coords(json);
  }

}
