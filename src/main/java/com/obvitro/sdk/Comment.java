/*
 * Models one comment, with its photo id, text, author, update time and mentioned users, and
 * converts it to and from JSON. Nested user objects are handed to User, and the update time text
 * is handed to DateParser. Identity rests on the id alone: equals and hashCode look only at it, so
 * hash-based collections treat two comments with the same non-empty id as one.
 */
package com.obvitro.sdk;

import android.text.TextUtils;

import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Comment implements Serializable {

  private static final long serialVersionUID = -2800020519567815353L;
  public String id;
  public String photoId;
  public String message;
  public String extendedMessage;
  public User user;
  public long updated;
  public ArrayList<User> mentionedUsers;

  /**
   * Empty constructor <br>
   * 
   * Make empty object
   */
  public Comment() {
  }

  /**
   * Neat deserializer
   * 
   * @param json
   */
  public Comment(JSONObject json) {
    try {
      this.id = json.isNull("id") ? "" : json.optString("id", "");
    } catch (Exception e) {};
    try {
      this.photoId = json.isNull("photoId") ? "" : json.optString("photoId", "");
    } catch (Exception e) {};
    try {
      this.message = json.isNull("message") ? "" : json.optString("message", "");
    } catch (Exception e) {};
    try {
      this.extendedMessage = json.isNull("extendedMessage") ? "" : json.optString("extendedMessage", "");
    } catch (Exception e) {};
    try {
      // A missing or null "user" key leaves user null; otherwise a User is built from the nested
      // object.
      this.user = json.isNull("user") ? null : new User(json.optJSONObject("user"));
    } catch (Exception e) {};
    try {
      // The "updated" text is turned into a millisecond long by DateParser, and a missing key
      // passes "". If the call throws, updated stays 0.
      this.updated = DateParser.toMilliseconds("com.obvitro.sdk", json.optString("updated", ""));
    } catch (Exception e) {};
    try {
      // The mentioned users array goes to User.fromJSONArray as is, even when the key is missing
      // and optJSONArray gives null.
      this.mentionedUsers = User.fromJSONArray(json.optJSONArray("mentionedUsers"));
    } catch (Exception e) {};
  }

  /**
   * Serialize {@link Comment} to JSON format
   * 
   * @return JSONObject representation of {@link Comment}
   */
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      json.put("id", id);
      json.put("photoId", photoId);
      json.put("message", message);
      json.put("extendedMessage", extendedMessage);
      // A null user is passed to put as null, which drops the "user" key from the output.
      json.put("user", user != null ? user.toJSON() : null);
      // updated is written as the stored long, not as the text form the constructor reads.
      json.put("updated", updated);
      json.put("mentionedUsers", User.toJSONArray(mentionedUsers));
    } catch (JSONException e) {
    }
    return json;
  }

  /**
   * Serialize {@link ArrayList<Comment>} to JSONArray format
   * 
   * @return JSONArray representation of {@link ArrayList<Comment>}
   */
  public static JSONArray toJSONArray(ArrayList<Comment> d) {
    JSONArray json = new JSONArray();
    if (d != null) {
      Iterator<Comment> it = d.iterator();
      while (it.hasNext()) {
        Comment data = it.next();
        json.put(data.toJSON());
      }
    }
    return json;
  }

  /**
   * equals and hashCode are both based on the comment id.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof Comment)) {
      return false;
    }

    // A comment with a null or empty id equals nothing, not even itself: ids "" and "" give false,
    // while "c1" and "c1" give true.
    if (TextUtils.isEmpty(id)) {
      return false;
    }

    Comment other = (Comment) obj;
    if (TextUtils.isEmpty(other.id)) {
      return false;
    }

    return id.equals(other.id);
  }

  @Override
  public int hashCode() {
    // Equal comments share a non-empty id and so share this hash. A null id hashes to 0.
    return id == null ? 0 : id.hashCode();
  }

  /**
   * Deserialize {@link Comment}
   * 
   * @return {@link ArrayList<Comment>}
   */
  public static ArrayList<Comment> fromJSONArray(JSONArray json) {
    ArrayList<Comment> d = new ArrayList<Comment>();
    if (json == null || json.length() < 1) {
      return d;
    }
    // Elements that are not objects give null from optJSONObject and are skipped, so [obj, 3]
    // yields one comment.
    for (int i = 0, len = json.length(); i < len; i++) {
      JSONObject o = json.optJSONObject(i);
      if (o != null) {
        d.add(new Comment(o));
      }
    }
    return d;
  }

  /**
   * Deserialize {@link Comment}
   * 
   * @return {@link Comment}
   */
  public static Comment fromJSON(JSONObject json) {
    return new Comment(json);
  }

}
