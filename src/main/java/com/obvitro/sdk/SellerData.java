/*
 * Holds one seller record parsed from a JSON object and writes it back out. The JSONObject
 * constructor copies each key into the public field of the same name, toJSON puts every field back
 * under that key, and the static helpers run whole JSONArrays and ArrayLists through those two
 * per-object steps. String fields turn both an absent key and an explicit JSON null into "", while
 * verified falls back to false. Every field is read in its own try block, so one unreadable key
 * never stops the rest from loading.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SellerData implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    // Constructors
    public SellerData() {

    }

    /**
     * Each key is read on its own. With a null json, isNull throws NullPointerException in every
     * block and each catch swallows it, so the result has all strings null and verified false,
     * just like the no-argument constructor. optString turns non-string values into text, so an id
     * sent as the number 42 is stored as "42".
     */
    public SellerData(JSONObject json) {
        try {
            // isNull is true both for a missing key and for JSON null, so {} and {"accepted_tos":
            // null} both store "" rather than null.
            this.accepted_tos = json.isNull("accepted_tos") ? "" : json.optString("accepted_tos", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.account_type = json.isNull("account_type") ? "" : json.optString("account_type", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.birthday = json.isNull("birthday") ? "" : json.optString("birthday", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.city = json.isNull("city") ? "" : json.optString("city", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.company = json.isNull("company") ? "" : json.optString("company", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.country_iso = json.isNull("country_iso") ? "" : json.optString("country_iso", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.created_at = json.isNull("created_at") ? "" : json.optString("created_at", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.email = json.isNull("email") ? "" : json.optString("email", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.first_name = json.isNull("first_name") ? "" : json.optString("first_name", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.id = json.isNull("id") ? "" : json.optString("id", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.last_name = json.isNull("last_name") ? "" : json.optString("last_name", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.paypal_account_id = json.isNull("paypal_account_id") ? "" : json.optString("paypal_account_id", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.phone = json.isNull("phone") ? "" : json.optString("phone", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.state = json.isNull("state") ? "" : json.optString("state", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.street1 = json.isNull("street1") ? "" : json.optString("street1", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.street2 = json.isNull("street2") ? "" : json.optString("street2", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.tax_id = json.isNull("tax_id") ? "" : json.optString("tax_id", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.updated_at = json.isNull("updated_at") ? "" : json.optString("updated_at", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.user_id = json.isNull("user_id") ? "" : json.optString("user_id", "");
        } catch (Exception e) {
            // not parsed
        }
        try {
            // optBoolean gives false for a missing key, for JSON null, and for a value it cannot
            // read as a boolean, such as the number 1. A stored false therefore cannot be told
            // apart from absent data.
            this.verified = json.optBoolean("verified", false);
        } catch (Exception e) {
            // not parsed
        }
        try {
            this.zip = json.isNull("zip") ? "" : json.optString("zip", "");
        } catch (Exception e) {
            // not parsed
        }
    }

    /**
     * These public mutable fields match the JSON keys one to one. They stay null until the JSON
     * constructor or a caller fills them.
     */
    public String accepted_tos;
    public String account_type;
    public String birthday;
    public String city;
    public String company;
    public String country_iso;
    public String created_at;
    public String email;
    public String first_name;
    public String id;
    public String last_name;
    public String paypal_account_id;
    public String phone;
    public String state;
    public String street1;
    public String street2;
    public String tax_id;
    public String updated_at;
    public String user_id;
    public boolean verified;
    public String zip;

    /**
     * A new object is built on every call. A null String field makes put remove the key instead of
     * storing JSON null, so an instance from the no-argument constructor serialises with only
     * verified present. Fields parsed as "" are written out as empty strings.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        // All puts share one try block, so a JSONException on any key skips every later key and
        // the partly filled object is still returned.
        try {
            json.put("accepted_tos", this.accepted_tos);
            json.put("account_type", this.account_type);
            json.put("birthday", this.birthday);
            json.put("city", this.city);
            json.put("company", this.company);
            json.put("country_iso", this.country_iso);
            json.put("created_at", this.created_at);
            json.put("email", this.email);
            json.put("first_name", this.first_name);
            json.put("id", this.id);
            json.put("last_name", this.last_name);
            json.put("paypal_account_id", this.paypal_account_id);
            json.put("phone", this.phone);
            json.put("state", this.state);
            json.put("street1", this.street1);
            json.put("street2", this.street2);
            json.put("tax_id", this.tax_id);
            json.put("updated_at", this.updated_at);
            json.put("user_id", this.user_id);
            json.put("verified", this.verified);
            json.put("zip", this.zip);
        } catch (JSONException e) {
            // Could not properly serialize
        }

        return json;
    }

    /**
     * A null list gives an empty JSONArray. Otherwise the elements are converted in list order.
     */
    public static JSONArray toJSONArray(ArrayList<SellerData> sellerDatas) {
        JSONArray arr = new JSONArray();

        if (sellerDatas != null) {
            for (SellerData p: sellerDatas) {
                arr.put(p.toJSON());
            }
        }

        return arr;
    }

    /**
     * Entries that are not JSON objects, including JSON null, are skipped, so the list can be
     * shorter than the array. For example, [{...}, 5, {...}] gives two SellerData objects, kept in
     * array order.
     */
    public static ArrayList<SellerData> fromJSONArray(JSONArray json) {
        ArrayList<SellerData> sellerDatas = new ArrayList<SellerData>();

        if (json == null || json.length() < 1) {
            return sellerDatas;
        }

        int l = json.length();
        for (int i = 0; i < l; i++) {
            JSONObject sellerDataJson = json.optJSONObject(i);

            if (sellerDataJson != null) {
                sellerDatas.add(new SellerData(sellerDataJson));
            }
        }

        return sellerDatas;
    }

    /**
     * Gives the same result as the constructor, including all-null strings for a null argument.
     */
    public static SellerData fromJSON(JSONObject json) {
        return new SellerData(json);
    }

}
