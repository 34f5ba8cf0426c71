/*
 * Wraps one page of Photo results with total, limit and offset counters. Each counter is parsed in
 * its own try block and written back under the same key. Items are built by Photo.fromJSONArray
 * and written by Photo.toJSONArray, so every entry follows the Photo parsing rules, including its
 * entity and partner steps.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Photos implements Serializable {
  private static final long serialVersionUID = -2800020519567815353L;
  public long total;
  public long limit;
  public long offset;
  public ArrayList<Photo> items;
  public Photos() {
  }

  public Photos(JSONObject json) {
    // parse
    try {
      // An absent counter becomes Long.MIN_VALUE, and toJSON writes it back unchanged.
      total = json.optLong("total", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      limit = json.optLong("limit", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      offset = json.optLong("offset", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      // Photo.fromJSONArray returns an empty list for a missing array, so items is non-null after
      // a normal parse.
      items = Photo.fromJSONArray(json.optJSONArray("items"));
    }
    catch (Exception e) {
    }
  }

  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      json.put("total", total);
      json.put("limit", limit);
      json.put("offset", offset);
      json.put("items", Photo.toJSONArray(items));
    }
    catch (JSONException e) {
    }
    return json;
  }

  public static JSONArray toJSONArray(ArrayList<Photos> list) {
    JSONArray array = new JSONArray();
    if (list != null) {
      for (Photos object : list) {
        array.put(object.toJSON());
      }
    }
    return array;
  }

  public static ArrayList<Photos> fromJSONArray(JSONArray array) {
    ArrayList<Photos> list = new ArrayList<Photos>();
    if (array == null || array.length() < 1) {
      return list;
    }
    for (int i = 0, length = array.length(); i < length; i++) {
      JSONObject json = array.optJSONObject(i);
      if (json != null) {
        list.add(new Photos(json));
      }
    }
    return list;
  }

  public static Photos fromJSON(JSONObject json) {
    return new Photos(json);
  }
}
