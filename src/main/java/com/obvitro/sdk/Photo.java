/*
 * Models one photo with its owner, counters, location, nested collections (comments, likers,
 * people, albums, releases, partner status) and market data, and converts it to and from org.json
 * objects. The JSON constructor reads each field in its own try block and builds nested objects
 * through their own JSON constructors. Only then does it call Utils.computeEntities and
 * Utils.computePartners on the finished photo. toJSON writes the same keys back and drops keys
 * whose value is null or NaN; entities and entityfiedDescription are not written. Equality and
 * hashing follow id.
 */
package com.obvitro.sdk;

import com.obvitro.chips.Linkify;
import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Photo implements Serializable {
  private static final long serialVersionUID = -2800020519567815353L;
  public People people;
  public long totalLikes;
  public long totalComments;
  public long totalPeople;
  public long height;
  public long updated;
  public String webUrl;
  public double latitude;
  public OpenEdit openEdit;
  public Users likers;
  public String file_id;
  public String photoUrl;
  public Albums albums;
  public long width;
  public String description;
  public boolean liked;
  public Comments comments;
  public boolean submittedToMarket;
  public String thumbUrl;
  public String id;
  public String filter;
  public boolean blacklisted;
  public User user;
  public double longitude;
  public MarketItem market;
  public Releases releases;
  public ArrayList<Partner> partnerStatus;

  /**
   * Created during construction, so it is non-null before Utils.computeEntities runs on this
   * photo. Neither it nor entityfiedDescription is written by toJSON.
   */
  public Linkify.Entities entities = new Linkify.Entities();
  public String entityfiedDescription;

  public Photo() {
  }

  public Photo(JSONObject json) {
    // parse
    try {
      id = json.isNull("id") ? "" : json.optString("id", "");
    }
    catch (Exception e) {
    }
    try {
      thumbUrl = json.isNull("thumbUrl") ? "" : json.optString("thumbUrl", "");
    }
    catch (Exception e) {
    }
    try {
      photoUrl = json.isNull("photoUrl") ? "" : json.optString("photoUrl", "");
    }
    catch (Exception e) {
    }
    try {
      webUrl = json.isNull("webUrl") ? "" : json.optString("webUrl", "");
    }
    catch (Exception e) {
    }
    try {
      // A missing dimension becomes Long.MIN_VALUE, not 0, which affects getAspectRatio.
      width = json.optLong("width", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      height = json.optLong("height", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      updated = DateParser.toMilliseconds("com.obvitro.sdk", json.optString("updated", ""));
    }
    catch (Exception e) {
    }
    try {
      // An absent or null user key leaves user null. Otherwise the nested object comes from the
      // User constructor, and the same rule holds for comments, likers, people, albums, openEdit,
      // market and releases.
      user = json.isNull("user") ? null : new User(json.optJSONObject("user"));
    }
    catch (Exception e) {
    }
    try {
      // NaN marks missing coordinates, and toJSON then leaves out latitude and longitude.
      latitude = json.optDouble("latitude", Double.NaN);
    }
    catch (Exception e) {
    }
    try {
      longitude = json.optDouble("longitude", Double.NaN);
    }
    catch (Exception e) {
    }
    try {
      totalLikes = json.optLong("totalLikes", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      totalPeople = json.optLong("totalPeople", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      totalComments = json.optLong("totalComments", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      description = json.isNull("description") ? "" : json.optString("description", "");
    }
    catch (Exception e) {
    }
    try {
      filter = json.isNull("filter") ? "" : json.optString("filter", "");
    }
    catch (Exception e) {
    }
    try {
      comments = json.isNull("comments") ? null : new Comments(json.optJSONObject("comments"));
    }
    catch (Exception e) {
    }
    try {
      likers = json.isNull("likers") ? null : new Users(json.optJSONObject("likers"));
    }
    catch (Exception e) {
    }
    try {
      people = json.isNull("people") ? null : new People(json.optJSONObject("people"));
    }
    catch (Exception e) {
    }
    try {
      albums = json.isNull("albums") ? null : new Albums(json.optJSONObject("albums"));
    }
    catch (Exception e) {
    }
    try {
      liked = json.optBoolean("liked", false);
    }
    catch (Exception e) {
    }
    try {
      blacklisted = json.optBoolean("blacklisted", false);
    }
    catch (Exception e) {
    }
    try {
      openEdit = json.isNull("openEdit") ? null : new OpenEdit(json.optJSONObject("openEdit"));
    }
    catch (Exception e) {
    }
    try {
      submittedToMarket = json.optBoolean("submittedToMarket", false);
    }
    catch (Exception e) {
    }
    try {
      file_id = json.isNull("file_id") ? "" : json.optString("file_id", "");
    }
    catch (Exception e) {
    }

    try {
      market = json.isNull("market") ? null : new MarketItem(json.optJSONObject("market"));
    }
    catch (Exception e) {
    }

    try {
      releases = json.isNull("releases") ? null : new Releases(json.optJSONObject("releases"));
    }
    catch (Exception e) {
    }

    try {
      // partnerStatus is read here, and the raw json is passed again to Utils.computePartners
      // below.
      partnerStatus = Partner.fromJSONArray(json.optJSONArray("partnerStatus"));
    }
    catch (Exception e) {
    }

    // These calls sit outside any try block and run after every field is assigned, so they receive
    // the fully parsed photo. The partner step also gets the raw JSON.
    Utils.computeEntities(this);
    Utils.computePartners(this, json);
  }

  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      json.put("id", id);
      json.put("thumbUrl", thumbUrl);
      json.put("photoUrl", photoUrl);
      json.put("webUrl", webUrl);
      json.put("width", width);
      json.put("height", height);
      json.put("updated", updated);
      // JSONObject.put with a null value removes the key. An absent user, nested collection or NaN
      // coordinate is therefore left out of the output, and parsing it back gives null or NaN
      // again.
      json.put("user", user != null ? user.toJSON() : null);
      json.put("latitude", Double.isNaN(latitude) ? null : latitude);
      json.put("longitude", Double.isNaN(longitude) ? null : longitude);
      json.put("totalLikes", totalLikes);
      json.put("totalPeople", totalPeople);
      json.put("totalComments", totalComments);
      json.put("description", description);
      json.put("filter", filter);
      json.put("comments", comments != null ? comments.toJSON() : null);
      json.put("likers", likers != null ? likers.toJSON() : null);
      json.put("people", people != null ? people.toJSON() : null);
      json.put("albums", albums != null ? albums.toJSON() : null);
      json.put("liked", liked);
      json.put("blacklisted", blacklisted);
      json.put("openEdit", openEdit != null ? openEdit.toJSON() : null);
      json.put("submittedToMarket", submittedToMarket);
      json.put("file_id", file_id);
      json.put("market", market != null ? market.toJSON() : null);
      json.put("releases", releases != null ? releases.toJSON() : null);
      json.put("partnerStatus", Partner.toJSONArray(partnerStatus));
    }
    catch (JSONException e) {
    }
    return json;
  }

  public static JSONArray toJSONArray(ArrayList<Photo> list) {
    JSONArray array = new JSONArray();
    if (list != null) {
      for (Photo object : list) {
        array.put(object.toJSON());
      }
    }
    return array;
  }

  public float getAspectRatio() {
    // Returns width over height as a float, or 0 when height is 0. For 1600 by 1200 it gives about
    // 1.333. If both dimensions were missing, Long.MIN_VALUE divided by itself gives 1.0.
    return height == 0 ? 0f : width / (float) height;
  }

  @Override
  public boolean equals(Object o) {
    // Photos compare by id, where two null ids are equal. Non-Photo objects fall
    // back to identity.
    return (o instanceof Photo)
        ? (id == null ? ((Photo) o).id == null : id.equals(((Photo) o).id))
        : super.equals(o);
  }

  @Override
  public int hashCode() {
    // Matches equals: equal ids give equal hashes, and a null id hashes to 0, just as two null ids
    // compare equal.
    return id == null ? 0 : id.hashCode();
  }

  public static ArrayList<Photo> fromJSONArray(JSONArray array) {
    ArrayList<Photo> list = new ArrayList<Photo>();
    if (array == null || array.length() < 1) {
      return list;
    }
    for (int i = 0, length = array.length(); i < length; i++) {
      // Non-object entries give null here and are skipped, so the list can be shorter than the
      // array.
      JSONObject json = array.optJSONObject(i);
      if (json != null) {
        list.add(new Photo(json));
      }
    }
    return list;
  }

  public static Photo fromJSON(JSONObject json) {
    return new Photo(json);
  }
}
