/*
 * Maps a contact's full name, nickname, service id and type, thumbnail URL, linked user and file
 * id between a JSON object and plain fields. The constructor fills each field in its own try, so
 * one failing key leaves the others intact. Missing or JSON-null string keys become "", and a
 * missing user stays null. toJSON writes the same seven keys back and delegates the nested user to
 * User.toJSON. fromJSONArray and toJSONArray apply these two steps to each element of a list.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Contact implements Serializable {

  private static final long serialVersionUID = -2800020519567815353L;
  public String fullname;
  public String nickname;
  public String serviceId;
  public String serviceType;
  public String thumbUrl;
  public User user;
  public String file_id;

  /**
   * Empty constructor <br>
   * 
   * Make empty object
   */
  public Contact() {
  }

  /**
   * Neat deserializer
   * 
   * @param json
   */
  public Contact(JSONObject json) {
    try {
      // isNull is true for a missing key and for an explicit JSON null, so either way the field
      // becomes "" rather than null.
      this.fullname = json.isNull("fullname") ? "" : json.optString("fullname", "");
    } catch (Exception e) {};
    try {
      this.nickname = json.isNull("nickname") ? "" : json.optString("nickname", "");
    } catch (Exception e) {};
    try {
      this.serviceId = json.isNull("serviceId") ? "" : json.optString("serviceId", "");
    } catch (Exception e) {};
    try {
      this.serviceType = json.isNull("serviceType") ? "" : json.optString("serviceType", "");
    } catch (Exception e) {};
    try {
      this.thumbUrl = json.isNull("thumbUrl") ? "" : json.optString("thumbUrl", "");
    } catch (Exception e) {};
    try {
      // A missing or null "user" key leaves user null; otherwise a User is built from the nested
      // object.
      this.user = json.isNull("user") ? null : new User(json.optJSONObject("user"));
    } catch (Exception e) {};
    try {
      this.file_id = json.isNull("file_id") ? "" : json.optString("file_id", "");
    } catch (Exception e) {};
  }

  /**
   * Serialize {@link Contact} to JSON format
   * 
   * @return JSONObject representation of {@link Contact}
   */
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      // A null string field is passed to put as null, which removes that key, so fields left null
      // by the empty constructor are missing from the output.
      json.put("fullname", fullname);
      json.put("nickname", nickname);
      json.put("serviceId", serviceId);
      json.put("serviceType", serviceType);
      json.put("thumbUrl", thumbUrl);
      // A null user drops the "user" key; otherwise the nested object comes from User.toJSON.
      json.put("user", user != null ? user.toJSON() : null);
      json.put("file_id", file_id);
    } catch (JSONException e) {
    }
    return json;
  }

  /**
   * Serialize {@link ArrayList<Contact>} to JSONArray format
   * 
   * @return JSONArray representation of {@link ArrayList<Contact>}
   */
  public static JSONArray toJSONArray(ArrayList<Contact> d) {
    JSONArray json = new JSONArray();
    // A null list gives an empty array. Elements must not be null, because toJSON is called on
    // each one.
    if (d != null) {
      Iterator<Contact> it = d.iterator();
      while (it.hasNext()) {
        Contact data = it.next();
        json.put(data.toJSON());
      }
    }
    return json;
  }

  /**
   * Deserialize {@link Contact}
   * 
   * @return {@link ArrayList<Contact>}
   */
  public static ArrayList<Contact> fromJSONArray(JSONArray json) {
    ArrayList<Contact> d = new ArrayList<Contact>();
    // A null or empty array returns an empty list, never null.
    if (json == null || json.length() < 1) {
      return d;
    }
    for (int i = 0, len = json.length(); i < len; i++) {
      // Non-object elements give null here and are skipped: [obj, "x", obj] yields two contacts.
      JSONObject o = json.optJSONObject(i);
      if (o != null) {
        d.add(new Contact(o));
      }
    }
    return d;
  }

  /**
   * Deserialize {@link Contact}
   * 
   * @return {@link Contact}
   */
  public static Contact fromJSON(JSONObject json) {
    return new Contact(json);
  }

}
