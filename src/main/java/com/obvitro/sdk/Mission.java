/*
 * Holds one mission record and converts it to and from org.json. The JSONObject constructor fills
 * the public fields key by key, toJSON writes them back under the same keys, and the static
 * helpers map lists and arrays element by element. DateParser turns dates into millisecond longs,
 * Photo and Album build the nested headerPhoto and album objects, and the four photo lists go
 * through Photo's array helpers in both directions. The STATUS_ constants give string values for
 * comparison with status; the constructor stores status as received without checking it against
 * them.
 */
package com.obvitro.sdk;

import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Mission implements Serializable {

    private static final long serialVersionUID = -2800020519567815353L;

    public static final String STATUS_COMPLETED = "COMPLETED";
    public static final String STATUS_EXPIRED = "EXPIRED";
    public static final String STATUS_OPEN = "OPEN";
    
    public Mission() {
    }
    
    /**
     * Each key is parsed in its own try block, so a bad value leaves only that field at its Java
     * default (null, 0 or false) and the remaining keys are still read. String fields use "" both
     * for a missing key and for a JSON null.
     */
    public Mission( JSONObject object ) {
		try {
			id = object.isNull("id") ? "" : object.optString("id", "");
		} catch (Exception e) {}
		try {
			title = object.isNull("title") ? "" : object.optString("title", "");
		} catch (Exception e) {}
		try {
			partnerName = object.isNull("partnerName") ? "" : object.optString("partnerName", "");
		} catch (Exception e) {}
		try {
			// A missing startdate passes "" to DateParser and its result is stored. If DateParser
			// throws, startdate stays 0. Deadline below follows the same path.
			startdate = DateParser.toMilliseconds("com.obvitro.sdk", object.optString("startdate", ""));
		} catch (Exception e) {}
		try {
			deadline = DateParser.toMilliseconds("com.obvitro.sdk", object.optString("deadline", ""));
		} catch (Exception e) {}
		try {
			prize = object.isNull("prize") ? "" : object.optString("prize", "");
		} catch (Exception e) {}
		try {
			prizeCaption = object.isNull("prizeCaption") ? "" : object.optString("prizeCaption", "");
		} catch (Exception e) {}
		try {
			terms = object.isNull("terms") ? "" : object.optString("terms", "");
		} catch (Exception e) {}
		try {
			brief = object.isNull("brief") ? "" : object.optString("brief", "");
		} catch (Exception e) {}
		try {
			description = object.isNull("description") ? "" : object.optString("description", "");
		} catch (Exception e) {}
		try {
			recap = object.isNull("recap") ? "" : object.optString("recap", "");
		} catch (Exception e) {}
		try {
			url = object.isNull("url") ? "" : object.optString("url", "");
		} catch (Exception e) {}
		try {
			thumbUrl = object.isNull("thumbUrl") ? "" : object.optString("thumbUrl", "");
		} catch (Exception e) {}
		try {
			// headerPhoto and album stay null for an absent or JSON null key, and toJSON checks
			// for that null before serialising them.
			headerPhoto = object.isNull("headerPhoto") ? null : new Photo(object.optJSONObject("headerPhoto"));
		} catch (Exception e) {}
		try {
			album = object.isNull("album") ? null : new Album(object.optJSONObject("album"));
		} catch (Exception e) {}
		try {
			marketPhotos = object.optBoolean("marketPhotos", false);
		} catch (Exception e) {}
		try {
			completed = object.optBoolean("completed", false);
		} catch (Exception e) {}
		try {
			stickyMission = object.optBoolean("stickyMission", false);
		} catch (Exception e) {}
		try {
			filename = object.isNull("filename") ? "" : object.optString("filename", "");
		} catch (Exception e) {}
		try {
			// Long.MIN_VALUE marks a position that is absent or not numeric, so 0 remains a real
			// position; toJSON writes the marker back unchanged.
			position = object.optLong("position", Long.MIN_VALUE);
		} catch (Exception e) {}
		try {
			status = object.isNull("status") ? "" : object.optString("status", "");
		} catch (Exception e) {}
		try {
			samplePhotos = Photo.fromJSONArray(object.optJSONArray("samplePhotos"));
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
    }

    /**
     * Dates are written as millisecond longs, not the original date strings. Feeding this output
     * back into the constructor therefore hands DateParser the number's text, for example
     * "1500000000000", rather than the form first received. org.json's put drops null strings and
     * null nested objects. A JSONException skips the remaining keys and returns the partial
     * object.
     */
    public JSONObject toJSON() {
        JSONObject line = new JSONObject();
        try {
			line.put("id", id);
			line.put("title", title);
			line.put("partnerName", partnerName);
			line.put("startdate", startdate);
			line.put("deadline", deadline);
			line.put("prize", prize);
			line.put("prizeCaption", prizeCaption);
			line.put("terms", terms);
			line.put("brief", brief);
			line.put("description", description);
			line.put("recap", recap);
			line.put("url", url);
			line.put("thumbUrl", thumbUrl);
			line.put("headerPhoto", (headerPhoto != null)?headerPhoto.toJSON():null);
			line.put("album", (album != null)?album.toJSON():null);
			line.put("marketPhotos", marketPhotos);
			line.put("completed", completed);
			line.put("stickyMission", stickyMission);
			line.put("filename", filename);
			line.put("position", position);
			line.put("status", status);
			line.put("samplePhotos", Photo.toJSONArray(samplePhotos));
			line.put("winnerPhotos", Photo.toJSONArray(winnerPhotos));
			line.put("runnerupPhotos", Photo.toJSONArray(runnerupPhotos));
			line.put("grandprizePhotos", Photo.toJSONArray(grandprizePhotos));
        } catch (JSONException e) { }
        return line;
    }
    
    /**
     * A null list gives an empty array; every element must be non-null, since toJSON is called on
     * each one.
     */
    public static JSONArray toJSONArray( ArrayList<Mission> list ) {
    	JSONArray array = new JSONArray();
        if( list != null ) {
            for (Mission item : list)
                array.put(item.toJSON());
        }
    	return array;
    }
    
    /**
     * Non-object entries are skipped, so an array holding two objects and a number yields two
     * missions; a null or empty array yields an empty list.
     */
    public static ArrayList<Mission> fromJSONArray( JSONArray array ) {
    	ArrayList<Mission> list = new ArrayList<Mission>();
        if( array != null && array.length() >= 1 ) {
			int length = array.length();
			JSONObject child;
			for( int i=0; i<length; i++ ) {
	            child = array.optJSONObject(i);
	            if( child != null )
	            	list.add(new Mission(child));
			}
        }
        return list;
    }
    
    public static Mission fromJSON( JSONObject object ) {
    	return new Mission(object);
    }
    
    public String id;
    public String title;
    public String partnerName;
    public long startdate;
    public long deadline;
    public String prize;
    public String prizeCaption;
    public String terms;
    public String brief;
    public String description;
    public String recap;
    public String url;
    public String thumbUrl;
    public Photo headerPhoto;
    public Album album;
    public boolean marketPhotos;
    public boolean completed;
    public boolean stickyMission;
    public String filename;
    public long position;
    public String status;
    public ArrayList<Photo> samplePhotos;
    public ArrayList<Photo> winnerPhotos;
    public ArrayList<Photo> runnerupPhotos;
    public ArrayList<Photo> grandprizePhotos;

}
