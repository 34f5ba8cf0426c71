/*
 * Groups photos under one user with an update time, a sample of full Photo objects and a list of
 * photo ids, and converts the group to and from org.json objects. Sample photos go through
 * Photo.fromJSONArray and Photo.toJSONArray, and each field is parsed in its own try block, so one
 * failing field leaves the others intact.
 */
package com.obvitro.sdk;

import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoGroup implements Serializable {
  private static final long serialVersionUID = -2800020519567815353L;
  public long updated;
  public ArrayList<Photo> sample;
  public String userId;
  public ArrayList<String> photoIds;
  public PhotoGroup() {
  }

  public PhotoGroup(JSONObject json) {
    // parse
    try {
      sample = Photo.fromJSONArray(json.optJSONArray("sample"));
    }
    catch (Exception e) {
    }
    try {
      // The list is created before the array is read, so a missing photoIds key gives an empty
      // list rather than null.
      photoIds = new ArrayList<String>();
      JSONArray array = json.optJSONArray("photoIds");
      for (int i = 0; array != null && i < array.length(); i++) {
        // optString turns each element into its string form, so numeric ids arrive as strings.
        photoIds.add(array.optString(i));
      }
    }
    catch (Exception e) {
    }
    try {
      updated = DateParser.toMilliseconds("com.obvitro.sdk", json.optString("updated", ""));
    }
    catch (Exception e) {
    }
    try {
      userId = json.isNull("userId") ? "" : json.optString("userId", "");
    }
    catch (Exception e) {
    }
  }

  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      json.put("sample", Photo.toJSONArray(sample));
      // A null list writes a null value, which removes the key. Otherwise the ids are wrapped in a
      // new JSONArray.
      json.put("photoIds", photoIds == null ? null : new JSONArray(photoIds));
      json.put("updated", updated);
      json.put("userId", userId);
    }
    catch (JSONException e) {
    }
    return json;
  }

  public static JSONArray toJSONArray(ArrayList<PhotoGroup> list) {
    JSONArray array = new JSONArray();
    if (list != null) {
      for (PhotoGroup object : list) {
        array.put(object.toJSON());
      }
    }
    return array;
  }

  public static ArrayList<PhotoGroup> fromJSONArray(JSONArray array) {
    ArrayList<PhotoGroup> list = new ArrayList<PhotoGroup>();
    if (array == null || array.length() < 1) {
      return list;
    }
    for (int i = 0, length = array.length(); i < length; i++) {
      JSONObject json = array.optJSONObject(i);
      if (json != null) {
        list.add(new PhotoGroup(json));
      }
    }
    return list;
  }

  public static PhotoGroup fromJSON(JSONObject json) {
    return new PhotoGroup(json);
  }
}
