/*
 * Represents one person linked to a service, read from and written to org.json objects, with
 * identity based on serviceId. The JSON constructor fills the text and flag fields one try block
 * at a time, then derives fullnameASCII from fullname. toJSON does not write that derived value,
 * so it is rebuilt on each parse. toString and handle build display and key strings from the
 * parsed fields.
 */
package com.obvitro.sdk;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Person implements Serializable {
  private static final long serialVersionUID = -2800020519567815353L;
  public String serviceType;
  public String fullname;
  public String serviceId;
  public String nickname;
  public boolean facebook;
  public boolean twitter;
  public String file_id;
  public String thumbUrl;

  // JUST A BIT OF LOCAL CACHE ACTION...
  public String fullnameASCII;

  public Person() {
  }

  public Person(JSONObject json) {
    // parse
    try {
      nickname = json.isNull("nickname") ? "" : json.optString("nickname", "");
    }
    catch (Exception e) {
    }
    try {
      fullname = json.isNull("fullname") ? "" : json.optString("fullname", "");
    }
    catch (Exception e) {
    }
    try {
      thumbUrl = json.isNull("thumbUrl") ? "" : json.optString("thumbUrl", "");
    }
    catch (Exception e) {
    }
    try {
      serviceType = json.isNull("serviceType") ? "" : json.optString("serviceType", "");
    }
    catch (Exception e) {
    }
    try {
      serviceId = json.isNull("serviceId") ? "" : json.optString("serviceId", "");
    }
    catch (Exception e) {
    }
    try {
      facebook = json.optBoolean("facebook", false);
    }
    catch (Exception e) {
    }
    try {
      twitter = json.optBoolean("twitter", false);
    }
    catch (Exception e) {
    }
    try {
      file_id = json.isNull("file_id") ? "" : json.optString("file_id", "");
    }
    catch (Exception e) {
    }

    // Runs after every field is read, because it depends on fullname. Lowercasing is applied to
    // the flattened text, so the stored form is always lowercase.
    if (!TextUtils.isEmpty(fullname)) {
      // compute ascii string
      fullnameASCII = FlattenToASCII.removeDiacritic(fullname);
      fullnameASCII = fullnameASCII.toLowerCase();
    }
  }

  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      json.put("nickname", nickname);
      json.put("fullname", fullname);
      json.put("thumbUrl", thumbUrl);
      json.put("serviceType", serviceType);
      json.put("serviceId", serviceId);
      json.put("facebook", facebook);
      json.put("twitter", twitter);
      json.put("file_id", file_id);
    }
    catch (JSONException e) {
    }
    return json;
  }

  public static JSONArray toJSONArray(ArrayList<Person> list) {
    JSONArray array = new JSONArray();
    if (list != null) {
      for (Person object : list) {
        array.put(object.toJSON());
      }
    }
    return array;
  }

  @Override
  public boolean equals(Object o) {
    // A Person with an empty or null serviceId equals nothing, not even itself. Two people are
    // equal only when both carry the same non-empty serviceId.
    if (o == null || !(o instanceof Person) || TextUtils.isEmpty(serviceId)) {
      return false;
    } else {
      Person other = (Person) o;
      return !TextUtils.isEmpty(other.serviceId) && serviceId.equals(other.serviceId);
    }
  }

  @Override
  public int hashCode() {
    // Equal people share a serviceId and so share this hash. A null serviceId hashes to 0.
    return serviceId == null ? 0 : serviceId.hashCode();
  }

  @Override
  public String toString() {
    if (!TextUtils.isEmpty(fullname)) {
      return fullname;
    } else if (!TextUtils.isEmpty(nickname)) {
      return nickname;
    } else {
      return "";
    }
  }

  /**
   * serviceType must be non-null. The handle part is fullname for obvitro and facebook, nickname
   * for twitter, and empty otherwise. For example, twitter with id 42 and nickname bob gives
   * twitter:42:bob, while an unknown type gives type:id: with nothing after the last colon.
   */
  public String handle() {
    String handle = "";
    if (serviceType.equals("obvitro")
        || serviceType.equals("facebook")) {
      handle = fullname;
    } else if (serviceType.equals("twitter")) {
      handle = nickname;
    }
    return serviceType + ":" + serviceId + ":" + handle;
  }

  public static ArrayList<Person> fromJSONArray(JSONArray array) {
    ArrayList<Person> list = new ArrayList<Person>();
    if (array == null || array.length() < 1) {
      return list;
    }
    for (int i = 0, length = array.length(); i < length; i++) {
      JSONObject json = array.optJSONObject(i);
      if (json != null) {
        list.add(new Person(json));
      }
    }
    return list;
  }

  public static Person fromJSON(JSONObject json) {
    return new Person(json);
  }
}
