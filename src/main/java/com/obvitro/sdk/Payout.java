/*
 * Holds one payout record and converts it to and from org.json objects. The JSON constructor reads
 * each field in its own try block, so a field that fails to parse keeps its Java default while the
 * others are still filled. fromJSON and fromJSONArray both end in that constructor, and toJSON and
 * toJSONArray write the same keys back. Missing numbers become sentinel values rather than zero.
 */
package com.obvitro.sdk;

import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Payout implements Serializable {
  private static final long serialVersionUID = -2800020519567815353L;
  /**
   * These are the values expected in status. A payload without a status key leaves Long.MIN_VALUE
   * there, which matches none of them.
   */
  public static final int STATUS_PENDING = 1;
  public static final int STATUS_REQUESTED = 2;
  public static final int STATUS_PROCESSING = 3;
  public static final int STATUS_PAID = 4;
  public static final int STATUS_FAILED = 5;
  public double amount;
  public String currency;
  public String id;
  public long status;
  public String userId;
  public long updatedAt;
  public String payoutreceiptUrl;
  public String paypalAddress;
  public long createdAt;
  public Payout() {
  }

  public Payout(JSONObject json) {
    // parse
    try {
      // isNull is true both for an absent key and for a JSON null, so either case gives an empty
      // string rather than null. The same pattern repeats for each text field.
      id = json.isNull("id") ? "" : json.optString("id", "");
    }
    catch (Exception e) {
    }
    try {
      userId = json.isNull("userId") ? "" : json.optString("userId", "");
    }
    catch (Exception e) {
    }
    try {
      currency = json.isNull("currency") ? "" : json.optString("currency", "");
    }
    catch (Exception e) {
    }
    try {
      // Long.MIN_VALUE marks a status that is missing or not numeric, keeping it apart from any
      // real code.
      status = json.optLong("status", Long.MIN_VALUE);
    }
    catch (Exception e) {
    }
    try {
      createdAt = DateParser.toMilliseconds("com.obvitro.sdk", json.optString("createdAt", ""));
    }
    catch (Exception e) {
    }
    try {
      updatedAt = DateParser.toMilliseconds("com.obvitro.sdk", json.optString("updatedAt", ""));
    }
    catch (Exception e) {
    }
    try {
      amount = json.optDouble("amount", Double.NaN);
    }
    catch (Exception e) {
    }
    try {
      paypalAddress = json.isNull("paypalAddress") ? "" : json.optString("paypalAddress", "");
    }
    catch (Exception e) {
    }
    try {
      payoutreceiptUrl = json.isNull("payoutreceiptUrl") ? "" : json.optString("payoutreceiptUrl", "");
    }
    catch (Exception e) {
    }
  }

  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    try {
      json.put("id", id);
      json.put("userId", userId);
      json.put("currency", currency);
      json.put("status", status);
      json.put("createdAt", createdAt);
      json.put("updatedAt", updatedAt);
      // A missing amount is NaN after parsing. Putting null removes the key, so the output leaves
      // out amount, and parsing it again gives NaN once more.
      json.put("amount", Double.isNaN(amount) ? null : amount);
      json.put("paypalAddress", paypalAddress);
      json.put("payoutreceiptUrl", payoutreceiptUrl);
    }
    catch (JSONException e) {
    }
    return json;
  }

  public static JSONArray toJSONArray(ArrayList<Payout> list) {
    JSONArray array = new JSONArray();
    if (list != null) {
      for (Payout object : list) {
        array.put(object.toJSON());
      }
    }
    return array;
  }

  public static ArrayList<Payout> fromJSONArray(JSONArray array) {
    ArrayList<Payout> list = new ArrayList<Payout>();
    // Null or empty input gives an empty list, never null. Entries that are not objects, such as a
    // bare number, are skipped, so [{...}, 5] yields one Payout.
    if (array == null || array.length() < 1) {
      return list;
    }
    for (int i = 0, length = array.length(); i < length; i++) {
      JSONObject json = array.optJSONObject(i);
      if (json != null) {
        list.add(new Payout(json));
      }
    }
    return list;
  }

  public static Payout fromJSON(JSONObject json) {
    return new Payout(json);
  }
}
