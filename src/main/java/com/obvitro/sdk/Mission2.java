/*
 * Holds a mission record in a second JSON layout and converts it to and from org.json. The
 * JSONObject constructor reads each key into a public field, toJSON writes the fields back under
 * the same keys, and the static helpers map arrays and lists element by element. DateParser turns
 * dates into millisecond longs, Photo builds backgroundImage, the three prize photo lists use
 * Photo's array helpers, and the do and dont string arrays become ArrayLists. The STATUS_
 * constants list status strings for comparison; the constructor stores status without checking it
 * against them.
 */
package com.obvitro.sdk;

import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Mission2 implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public static final String STATUS_SELECTING_WINNERS = "SELECTING_WINNERS";
    public static final String STATUS_COMPLETED = "COMPLETED";
    public static final String STATUS_RUNNING = "RUNNING";
    public static final String STATUS_IN_PREPARATION = "IN_PREPARATION";
    public static final String STATUS_READY_TO_LAUNCH = "READY_TO_LAUNCH";
    
    public Mission2() {
    }
    
    /**
     * Each key is read inside its own try block, so an exception on one leaves that field at its
     * Java default and the rest are still read; with a null object every field keeps its default.
     * String fields become "" when the key is missing or JSON null.
     */
    public Mission2( JSONObject object ) {
		try {
			id = object.isNull("id") ? "" : object.optString("id", "");
		} catch (Exception e) {}
		try {
			partnerName = object.isNull("partnerName") ? "" : object.optString("partnerName", "");
		} catch (Exception e) {}
		try {
			// startDate, endDate, createdAt and updatedAt all take this route: a missing key sends
			// "" to DateParser, and if it throws the field stays 0.
			startDate = DateParser.toMilliseconds("com.obvitro.sdk", object.optString("startDate", ""));
		} catch (Exception e) {}
		try {
			endDate = DateParser.toMilliseconds("com.obvitro.sdk", object.optString("endDate", ""));
		} catch (Exception e) {}
		try {
			status = object.isNull("status") ? "" : object.optString("status", "");
		} catch (Exception e) {}
		try {
			brandLogoUrl = object.isNull("brandLogoUrl") ? "" : object.optString("brandLogoUrl", "");
		} catch (Exception e) {}
		try {
			tosLink = object.isNull("tosLink") ? "" : object.optString("tosLink", "");
		} catch (Exception e) {}
		try {
			marketOnly = object.optBoolean("marketOnly", false);
		} catch (Exception e) {}
		try {
			sticky = object.optBoolean("sticky", false);
		} catch (Exception e) {}
		try {
			// position and previewable use Long.MIN_VALUE when the key is absent or not numeric,
			// which keeps 0 distinct as a real value.
			position = object.optLong("position", Long.MIN_VALUE);
		} catch (Exception e) {}
		try {
			previewable = object.optLong("previewable", Long.MIN_VALUE);
		} catch (Exception e) {}
		try {
			blogUrl = object.isNull("blogUrl") ? "" : object.optString("blogUrl", "");
		} catch (Exception e) {}
		try {
			samplePhotoLightboxId = object.isNull("samplePhotoLightboxId") ? "" : object.optString("samplePhotoLightboxId", "");
		} catch (Exception e) {}
		try {
			winnerPhotos = Photo.fromJSONArray(object.optJSONArray("winnerPhotos"));
		} catch (Exception e) {}
		try {
			runnerupPhotos = Photo.fromJSONArray(object.optJSONArray("runnerupPhotos"));
		} catch (Exception e) {}
		try {
			grandprizePhotos = Photo.fromJSONArray(object.optJSONArray("grandprizePhotos"));
		} catch (Exception e) {}
		try {
			backgroundImageId = object.isNull("backgroundImageId") ? "" : object.optString("backgroundImageId", "");
		} catch (Exception e) {}
		try {
			albumId = object.isNull("albumId") ? "" : object.optString("albumId", "");
		} catch (Exception e) {}
		try {
			missionTitle = object.isNull("missionTitle") ? "" : object.optString("missionTitle", "");
		} catch (Exception e) {}
		try {
			locale = object.isNull("locale") ? "" : object.optString("locale", "");
		} catch (Exception e) {}
		try {
			description = object.isNull("description") ? "" : object.optString("description", "");
		} catch (Exception e) {}
		try {
			prizeTitle = object.isNull("prizeTitle") ? "" : object.optString("prizeTitle", "");
		} catch (Exception e) {}
		try {
			prizeDescription = object.isNull("prizeDescription") ? "" : object.optString("prizeDescription", "");
		} catch (Exception e) {}
		try {
			backgroundImage = object.isNull("backgroundImage") ? null : new Photo(object.optJSONObject("backgroundImage"));
		} catch (Exception e) {}
		try {
			// The list is created before the array is looked up, so a missing or non-array "do"
			// key still yields an empty list rather than null. The loop condition checks the array
			// for null on every pass. The JSON key is "do" but the field is do_, because do is a
			// Java keyword.
			do_ = new ArrayList<String>();
	        JSONArray array = object.optJSONArray("do");
	        for( int i=0; (array != null && i<array.length()); i++ ) {
				do_.add(array.optString(i));
	        }
		} catch (Exception e) {}
		try {
			// Same pattern as do_: a missing "dont" key gives an empty list, and each element is
			// stored in optString's string form, so [1, "x"] becomes "1" and "x".
			dont = new ArrayList<String>();
	        JSONArray array = object.optJSONArray("dont");
	        for( int i=0; (array != null && i<array.length()); i++ ) {
				dont.add(array.optString(i));
	        }
		} catch (Exception e) {}
		try {
			createdAt = DateParser.toMilliseconds("com.obvitro.sdk", object.optString("createdAt", ""));
		} catch (Exception e) {}
		try {
			updatedAt = DateParser.toMilliseconds("com.obvitro.sdk", object.optString("updatedAt", ""));
		} catch (Exception e) {}
    }

    /**
     * org.json's put drops null values, so null strings and a null backgroundImage are left out;
     * do_ and dont are copied into new JSONArrays. Dates come out as millisecond longs rather than
     * the date strings first read. If a put throws JSONException, the remaining keys are skipped
     * and the partial object is returned.
     */
    public JSONObject toJSON() {
        JSONObject line = new JSONObject();
        try {
			line.put("id", id);
			line.put("partnerName", partnerName);
			line.put("startDate", startDate);
			line.put("endDate", endDate);
			line.put("status", status);
			line.put("brandLogoUrl", brandLogoUrl);
			line.put("tosLink", tosLink);
			line.put("marketOnly", marketOnly);
			line.put("sticky", sticky);
			line.put("position", position);
			line.put("previewable", previewable);
			line.put("blogUrl", blogUrl);
			line.put("samplePhotoLightboxId", samplePhotoLightboxId);
			line.put("winnerPhotos", Photo.toJSONArray(winnerPhotos));
			line.put("runnerupPhotos", Photo.toJSONArray(runnerupPhotos));
			line.put("grandprizePhotos", Photo.toJSONArray(grandprizePhotos));
			line.put("backgroundImageId", backgroundImageId);
			line.put("albumId", albumId);
			line.put("missionTitle", missionTitle);
			line.put("locale", locale);
			line.put("description", description);
			line.put("prizeTitle", prizeTitle);
			line.put("prizeDescription", prizeDescription);
			line.put("backgroundImage", (backgroundImage != null)?backgroundImage.toJSON():null);
			line.put("do", (do_ == null)? null : new JSONArray(do_));
			line.put("dont", (dont != null)? new JSONArray(dont) : null);
			line.put("createdAt", createdAt);
			line.put("updatedAt", updatedAt);
        } catch (JSONException e) { }
        return line;
    }
    
    /**
     * A null list gives an empty array; every element must be non-null, since toJSON is called on
     * each one.
     */
    public static JSONArray toJSONArray( ArrayList<Mission2> list ) {
    	JSONArray array = new JSONArray();
        if( list != null ) {
            for (Mission2 item : list)
                array.put(item.toJSON());
        }
    	return array;
    }
    
    /**
     * Entries that are not JSON objects are skipped, and a null or empty array gives an empty
     * list.
     */
    public static ArrayList<Mission2> fromJSONArray( JSONArray array ) {
    	ArrayList<Mission2> list = new ArrayList<>();
        if( array != null && array.length() >= 1 ) {
			int length = array.length();
			JSONObject child;
			for( int i=0; i<length; i++ ) {
	            child = array.optJSONObject(i);
	            if( child != null )
	            	list.add(new Mission2(child));
			}
        }
        return list;
    }
    
    public static Mission2 fromJSON( JSONObject object ) {
    	return new Mission2(object);
    }
    
    public String id;
    public String partnerName;
    public long startDate;
    public long endDate;
    public String status;
    public String brandLogoUrl;
    public String tosLink;
    public boolean marketOnly;
    public boolean sticky;
    public long position;
    public long previewable;
    public String blogUrl;
    public String samplePhotoLightboxId;
    public ArrayList<Photo> winnerPhotos;
    public ArrayList<Photo> runnerupPhotos;
    public ArrayList<Photo> grandprizePhotos;
    public String backgroundImageId;
    public String albumId;
    public String missionTitle;
    public String locale;
    public String description;
    public String prizeTitle;
    public String prizeDescription;
    public Photo backgroundImage;
    public ArrayList<String> do_;
    public ArrayList<String> dont;
    public long createdAt;
    public long updatedAt;

}
