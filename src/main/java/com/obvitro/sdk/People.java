/*
 * Wraps one page of Person results with offset, limit and total counters. Each counter and the
 * items array is parsed in its own try block and written back under the same key. Items are built
 * through Person.fromJSONArray and written through Person.toJSONArray, so the parsing rules of
 * that class apply to every entry.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class People implements Serializable {
  private static final long serialVersionUID = -2800020519567815353L;
  public long limit;
  public ArrayList<Person> items;
  public long total;
  public long offset;
  public People() {
  }

  public People(JSONObject json) {
    // parse
    try {
      // An absent counter becomes Long.MIN_VALUE, and toJSON writes that value back unchanged.
      offset = json.optLong("offset", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      limit = json.optLong("limit", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      total = json.optLong("total", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      // Person.fromJSONArray returns an empty list for a missing array, so items is non-null after
      // a normal parse.
      items = Person.fromJSONArray(json.optJSONArray("items"));
    }
    catch (Exception e) {
    }
  }

  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      json.put("offset", offset);
      json.put("limit", limit);
      json.put("total", total);
      json.put("items", Person.toJSONArray(items));
    }
    catch (JSONException e) {
    }
    return json;
  }

  public static JSONArray toJSONArray(ArrayList<People> list) {
    JSONArray array = new JSONArray();
    if (list != null) {
      for (People object : list) {
        array.put(object.toJSON());
      }
    }
    return array;
  }

  public static ArrayList<People> fromJSONArray(JSONArray array) {
    ArrayList<People> list = new ArrayList<People>();
    if (array == null || array.length() < 1) {
      return list;
    }
    for (int i = 0, length = array.length(); i < length; i++) {
      JSONObject json = array.optJSONObject(i);
      if (json != null) {
        list.add(new People(json));
      }
    }
    return list;
  }

  public static People fromJSON(JSONObject json) {
    return new People(json);
  }
}
