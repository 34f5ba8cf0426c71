/*
 * Maps a market user record between org.json objects and public fields. The JSONObject constructor
 * reads each key into a field, toJSON writes the fields back under the same keys, and the static
 * array helpers apply these steps to every element of a list. All fields except user are strings;
 * user holds a nested object that User builds and serialises. Instances keep no other state, so
 * callers may set fields directly before calling toJSON.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MarketUser implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    
    
    public MarketUser() {
    }
    
    /**
     * Each key is read in its own try block, so a failure on one leaves only that field at its
     * Java default and parsing goes on with the next. A missing key and a JSON null both give ""
     * through isNull, and optString returns non-string values in their string form. A null object
     * makes every block throw and be caught, so all fields stay null.
     */
    public MarketUser( JSONObject object ) {
		try {
			id = object.isNull("id") ? "" : object.optString("id", "");
		} catch (Exception e) {}
		try {
			firstName = object.isNull("firstName") ? "" : object.optString("firstName", "");
		} catch (Exception e) {}
		try {
			lastName = object.isNull("lastName") ? "" : object.optString("lastName", "");
		} catch (Exception e) {}
		try {
			street1 = object.isNull("street1") ? "" : object.optString("street1", "");
		} catch (Exception e) {}
		try {
			street2 = object.isNull("street2") ? "" : object.optString("street2", "");
		} catch (Exception e) {}
		try {
			city = object.isNull("city") ? "" : object.optString("city", "");
		} catch (Exception e) {}
		try {
			state = object.isNull("state") ? "" : object.optString("state", "");
		} catch (Exception e) {}
		try {
			zip = object.isNull("zip") ? "" : object.optString("zip", "");
		} catch (Exception e) {}
		try {
			countryIso = object.isNull("countryIso") ? "" : object.optString("countryIso", "");
		} catch (Exception e) {}
		try {
			phone = object.isNull("phone") ? "" : object.optString("phone", "");
		} catch (Exception e) {}
		try {
			email = object.isNull("email") ? "" : object.optString("email", "");
		} catch (Exception e) {}
		try {
			birthday = object.isNull("birthday") ? "" : object.optString("birthday", "");
		} catch (Exception e) {}
		try {
			verified = object.isNull("verified") ? "" : object.optString("verified", "");
		} catch (Exception e) {}
		try {
			accountType = object.isNull("accountType") ? "" : object.optString("accountType", "");
		} catch (Exception e) {}
		try {
			taxId = object.isNull("taxId") ? "" : object.optString("taxId", "");
		} catch (Exception e) {}
		try {
			company = object.isNull("company") ? "" : object.optString("company", "");
		} catch (Exception e) {}
		try {
			// user stays null when the key is absent or JSON null; a value that is not an object
			// reaches User's constructor as the null that optJSONObject returns.
			user = object.isNull("user") ? null : new User(object.optJSONObject("user"));
		} catch (Exception e) {}
    }

    /**
     * org.json's put drops a key whose value is null, so fields left null, as on a
     * default-constructed instance, are absent from the output rather than written as JSON null.
     * If a put throws, the remaining keys are skipped and the partly filled object is returned.
     */
    public JSONObject toJSON() {
        JSONObject line = new JSONObject();
        try {
			line.put("id", id);
			line.put("firstName", firstName);
			line.put("lastName", lastName);
			line.put("street1", street1);
			line.put("street2", street2);
			line.put("city", city);
			line.put("state", state);
			line.put("zip", zip);
			line.put("countryIso", countryIso);
			line.put("phone", phone);
			line.put("email", email);
			line.put("birthday", birthday);
			line.put("verified", verified);
			line.put("accountType", accountType);
			line.put("taxId", taxId);
			line.put("company", company);
			line.put("user", (user != null)?user.toJSON():null);
        } catch (JSONException e) { }
        return line;
    }
    
    /**
     * A null list gives an empty array; every element must be non-null, since toJSON is called on
     * each one.
     */
    public static JSONArray toJSONArray( ArrayList<MarketUser> list ) {
    	JSONArray array = new JSONArray();
        if( list != null ) {
            for (MarketUser item : list)
                array.put(item.toJSON());
        }
    	return array;
    }
    
    /**
     * Entries that are not JSON objects are skipped, so an array holding two objects and a number
     * yields two users; a null or empty array yields an empty list.
     */
    public static ArrayList<MarketUser> fromJSONArray( JSONArray array ) {
    	ArrayList<MarketUser> list = new ArrayList<MarketUser>();
        if( array != null && array.length() >= 1 ) {
			int length = array.length();
			JSONObject child;
			for( int i=0; i<length; i++ ) {
	            child = array.optJSONObject(i);
	            if( child != null )
	            	list.add(new MarketUser(child));
			}
        }
        return list;
    }
    
    public static MarketUser fromJSON( JSONObject object ) {
    	return new MarketUser(object);
    }
    
    public String id;
    public String firstName;
    public String lastName;
    public String street1;
    public String street2;
    public String city;
    public String state;
    public String zip;
    public String countryIso;
    public String phone;
    public String email;
    public String birthday;
    public String verified;
    public String accountType;
    public String taxId;
    public String company;
    public User user;

}
