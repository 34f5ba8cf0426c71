/*
 * Holds a release request form as forty text fields plus a list of photos, and converts it between
 * JSON and Java objects. The constructor copies each string key into the field of the same name,
 * turning a missing or JSON-null key into "". It hands the photos array to Photo's array reader.
 * toJSON writes the same keys back in declaration order and sends photos through Photo's array
 * writer. The static helpers map whole arrays element by element, so output order matches input
 * order.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and unvalidated; values such as status, gender or countryIso are kept as
 * whatever text arrived.
 */
public final class ReleaseRequest implements Serializable
{
   /**
    * Fixed serialization version; changing it makes instances serialized with the old value fail
    * to deserialize with InvalidClassException.
    */
   private static final long serialVersionUID = -2800020519567815353L;

   /**
    * id and uuid are both held as strings, so a numeric id in the JSON becomes its text form, e.g.
    * 42 becomes "42".
    */
   public String id;
   public String uuid;
   public String releaseType;
   public String status;
   public String firstName;
   public String lastName;
   public String email;
   public String message;
   /**
    * Kept as text with no date parsing, so whatever format the JSON uses is written back unchanged
    * by toJSON.
    */
   public String birthdate;
   public String gender;
   public String modelIdentity;
   /**
    * Like every other string, these become "" when absent, so after parsing an empty value cannot
    * be told apart from a missing key.
    */
   public String parentFirstName;
   public String parentLastName;
   public String secondParentFirstName;
   public String secondParentLastName;
   /**
    * Unprefixed address block. The owner and property groups below repeat the street1, street2,
    * city, state, countryIso and zip shape under their own key prefix.
    */
   public String street1;
   public String street2;
   public String city;
   public String state;
   public String countryIso;
   public String zip;
   public String phoneNumber;
   /**
    * Owner block: the address shape plus company, phone, names and email. Keys match the field
    * names exactly, e.g. "ownerCountryIso".
    */
   public String ownerStreet1;
   public String ownerStreet2;
   public String ownerCompany;
   public String ownerCity;
   public String ownerState;
   public String ownerCountryIso;
   public String ownerZip;
   public String ownerPhone;
   public String ownerFirstName;
   public String ownerLastName;
   public String ownerEmail;
   /**
    * Property block: a free-text description followed by the same six address keys with a
    * "property" prefix.
    */
   public String propertyDescription;
   public String propertyStreet1;
   public String propertyStreet2;
   public String propertyCity;
   public String propertyState;
   public String propertyCountryIso;
   public String propertyZip;
   /**
    * The only field that is not text; it is built and serialized through Photo's own array helpers
    * rather than by per-key code here.
    */
   public ArrayList<Photo> photos;

   /**
    * Leaves every field null. toJSON on such an instance omits all the string keys, because
    * putting null removes the key.
    */
   public ReleaseRequest()
   {
   }

   /**
    * Reads each key in its own try block, so an exception on one field leaves just that field null
    * and the remaining keys still load. If json itself is null, each call throws and is swallowed,
    * so every field stays null instead of becoming "".
    */
   public ReleaseRequest(JSONObject json)
   {
      try
      {
         // isNull is true both for an absent key and for JSON null, so either gives "". Any other
         // value, including a number or boolean, is converted to its text by optString.
         id = json.isNull("id") ? "" : json.optString("id", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         uuid = json.isNull("uuid") ? "" : json.optString("uuid", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         releaseType = json.isNull("releaseType") ? "" : json.optString("releaseType", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         status = json.isNull("status") ? "" : json.optString("status", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         firstName = json.isNull("firstName") ? "" : json.optString("firstName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         lastName = json.isNull("lastName") ? "" : json.optString("lastName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         email = json.isNull("email") ? "" : json.optString("email", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         message = json.isNull("message") ? "" : json.optString("message", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         birthdate = json.isNull("birthdate") ? "" : json.optString("birthdate", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         gender = json.isNull("gender") ? "" : json.optString("gender", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         modelIdentity = json.isNull("modelIdentity") ? "" : json.optString("modelIdentity", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         parentFirstName = json.isNull("parentFirstName") ? "" : json.optString("parentFirstName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         parentLastName = json.isNull("parentLastName") ? "" : json.optString("parentLastName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         secondParentFirstName = json.isNull("secondParentFirstName") ? "" : json.optString("secondParentFirstName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         secondParentLastName = json.isNull("secondParentLastName") ? "" : json.optString("secondParentLastName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         street1 = json.isNull("street1") ? "" : json.optString("street1", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         street2 = json.isNull("street2") ? "" : json.optString("street2", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         city = json.isNull("city") ? "" : json.optString("city", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         state = json.isNull("state") ? "" : json.optString("state", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         countryIso = json.isNull("countryIso") ? "" : json.optString("countryIso", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         zip = json.isNull("zip") ? "" : json.optString("zip", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         phoneNumber = json.isNull("phoneNumber") ? "" : json.optString("phoneNumber", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerStreet1 = json.isNull("ownerStreet1") ? "" : json.optString("ownerStreet1", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerStreet2 = json.isNull("ownerStreet2") ? "" : json.optString("ownerStreet2", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerCompany = json.isNull("ownerCompany") ? "" : json.optString("ownerCompany", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerCity = json.isNull("ownerCity") ? "" : json.optString("ownerCity", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerState = json.isNull("ownerState") ? "" : json.optString("ownerState", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerCountryIso = json.isNull("ownerCountryIso") ? "" : json.optString("ownerCountryIso", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerZip = json.isNull("ownerZip") ? "" : json.optString("ownerZip", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerPhone = json.isNull("ownerPhone") ? "" : json.optString("ownerPhone", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerFirstName = json.isNull("ownerFirstName") ? "" : json.optString("ownerFirstName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerLastName = json.isNull("ownerLastName") ? "" : json.optString("ownerLastName", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         ownerEmail = json.isNull("ownerEmail") ? "" : json.optString("ownerEmail", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         propertyDescription = json.isNull("propertyDescription") ? "" : json.optString("propertyDescription", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         propertyStreet1 = json.isNull("propertyStreet1") ? "" : json.optString("propertyStreet1", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         propertyStreet2 = json.isNull("propertyStreet2") ? "" : json.optString("propertyStreet2", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         propertyCity = json.isNull("propertyCity") ? "" : json.optString("propertyCity", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         propertyState = json.isNull("propertyState") ? "" : json.optString("propertyState", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         propertyCountryIso = json.isNull("propertyCountryIso") ? "" : json.optString("propertyCountryIso", "");
      }
      catch(Exception ignored)
      {
      }

      try
      {
         propertyZip = json.isNull("propertyZip") ? "" : json.optString("propertyZip", "");
      }
      catch(Exception ignored)
      {
      }

      // optJSONArray yields null when the key is missing or is not an array, and that null is
      // passed straight to Photo.fromJSONArray. An exception there leaves photos null.
      try
      {
         photos = Photo.fromJSONArray(json.optJSONArray("photos"));
      }
      catch(Exception ignored)
      {
      }
   }

   /**
    * All puts share one try block, so a JSONException from any of them stops the remaining keys
    * and returns the object filled so far. Null fields are left out because put with null removes
    * the key, while "" fields are written as empty strings.
    */
   public JSONObject toJSON()
   {
      JSONObject json = new JSONObject();

      try
      {
         json.put("id", this.id);
         json.put("uuid", this.uuid);
         json.put("releaseType", this.releaseType);
         json.put("status", this.status);
         json.put("firstName", this.firstName);
         json.put("lastName", this.lastName);
         json.put("email", this.email);
         json.put("message", this.message);
         json.put("birthdate", this.birthdate);
         json.put("gender", this.gender);
         json.put("modelIdentity", this.modelIdentity);
         json.put("parentFirstName", this.parentFirstName);
         json.put("parentLastName", this.parentLastName);
         json.put("secondParentFirstName", this.secondParentFirstName);
         json.put("secondParentLastName", this.secondParentLastName);
         json.put("street1", this.street1);
         json.put("street2", this.street2);
         json.put("city", this.city);
         json.put("state", this.state);
         json.put("countryIso", this.countryIso);
         json.put("zip", this.zip);
         json.put("phoneNumber", this.phoneNumber);
         json.put("ownerStreet1", this.ownerStreet1);
         json.put("ownerStreet2", this.ownerStreet2);
         json.put("ownerCompany", this.ownerCompany);
         json.put("ownerCity", this.ownerCity);
         json.put("ownerState", this.ownerState);
         json.put("ownerCountryIso", this.ownerCountryIso);
         json.put("ownerZip", this.ownerZip);
         json.put("ownerPhone", this.ownerPhone);
         json.put("ownerFirstName", this.ownerFirstName);
         json.put("ownerLastName", this.ownerLastName);
         json.put("ownerEmail", this.ownerEmail);
         json.put("propertyDescription", this.propertyDescription);
         json.put("propertyStreet1", this.propertyStreet1);
         json.put("propertyStreet2", this.propertyStreet2);
         json.put("propertyCity", this.propertyCity);
         json.put("propertyState", this.propertyState);
         json.put("propertyCountryIso", this.propertyCountryIso);
         json.put("propertyZip", this.propertyZip);
         // Put last, after all text keys, so a JSONException from this step still returns an
         // object holding every text field.
         json.put("photos", Photo.toJSONArray(this.photos));
      }
      catch (JSONException ignored)
      {
      }

      return json;
   }

   /**
    * Returns an empty array for a null list; each element is serialized with toJSON in list order.
    */
   public static JSONArray toJSONArray(ArrayList<ReleaseRequest> releases)
   {
      JSONArray jsonArray = new JSONArray();
      if(releases != null)
         for (ReleaseRequest release : releases)
            jsonArray.put(release.toJSON());
      return jsonArray;
   }

   /**
    * Always returns a list, empty for a null or zero-length array, so callers need no null check.
    */
   public static ArrayList<ReleaseRequest> fromJSONArray(JSONArray jsonArray)
   {
      ArrayList<ReleaseRequest> releases = new ArrayList<ReleaseRequest>();

      if(jsonArray == null || jsonArray.length() < 1)
         return releases;

      int length = jsonArray.length();
      
      for(int i = 0; i < length; i++)
      {
         // Entries that are not JSON objects come back as null and are dropped, so [ {…}, "x", {…}
         // ] gives a two-element list.
         JSONObject jsonObject = jsonArray.optJSONObject(i);
         
         if(jsonObject != null)
            releases.add(new ReleaseRequest(jsonObject));
      }
      
      return releases;
   }

   /**
    * Thin factory over the JSON constructor; a null argument yields an instance whose fields are
    * all null.
    */
   public static ReleaseRequest fromJSON(JSONObject json)
   {
      return new ReleaseRequest(json);
   }
}
