/*
 * Holds one news feed entry parsed from a JSON object and writes it back as JSON. The JSON
 * constructor reads each field in its own try block, so a bad or missing value leaves just that
 * field at its default and parsing goes on. Explicit nulls and missing keys become "" for strings
 * and null for nested objects. toJSON writes the same keys back. The static helpers convert lists
 * to arrays and back, and fromJSON and fromJSONArray both build entries through the JSON
 * constructor.
 */
package com.obvitro.sdk;

import com.obvitro.mjolnir.DateParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class News implements Serializable {
	/**
	 * Possible newsType values; parsing keeps whatever string the JSON holds without checking it
	 * against these.
	 */
	public static final String TYPE_LIKE="like";
	public static final String TYPE_COMMENT="comment";
	public static final String TYPE_MENTION ="commentMention";

    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_INVITE = "albumInvite";
    public static final String TYPE_BLOG_POST ="blogPost";
    public static final String TYPE_MARKET ="market";
    public static final String TYPE_OTHER ="other";

    public static final String TYPE_ALBUM_CONTRIBUTOR ="albumContributor";
    public static final String TYPE_FOLLOW_FB = "fbFriend";
    public static final String TYPE_FOLLOW_TW = "twFriend";
    public static final String TYPE_PHOTO_TAG="taggedPerson";
	public static final String TYPE_GETTY_APPROVED="gettyApproval";
	public static final String TYPE_PHOTO_SOLD_GETTY="photoSoldGetty";
	public static final String TYPE_PHOTO_SOLD ="photoSold";
    public static final String TYPE_PAGE = "page";

	@Deprecated
	public static final String TYPE_COMMENT_AFTER="commentAfter";

	@Deprecated
	public static final String TYPE_SOLD="sold";
	
	
    /**
     * Possible itemType values; like the type constants, the constructor does not check the parsed
     * string against them.
     */
    public static final String ITEM_TYPE_ALBUM = "album";
    public static final String ITEM_TYPE_CAMERA = "camera";
    public static final String ITEM_TYPE_DISCOVER = "discover";
    public static final String ITEM_TYPE_FRIENDS = "friends";
    public static final String ITEM_TYPE_MISSION = "mission";
    public static final String ITEM_TYPE_PHOTO = "photo";
    public static final String ITEM_TYPE_PROFILE = "profile";
    public static final String ITEM_TYPE_USER = "user";
    public static final String ITEM_TYPE_URL = "url";
    public static final String ITEM_TYPE_FIND_FRIENDS= "findfriends";

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public Aggregation aggregation;
	public Comment comment;
	public User user;
	public Album album;
    public Photo photo;
	public String body;
	public String title;
	public String cta;
	public String url;
	public String thumbUrl;
	public String newsType;
	public boolean seen;
	public long updated;

    public ArrayList<String> ids;

    public String itemType;
    public Mission mission;


	/**
	 * Leaves every field at its Java default, so ids is null and hasAggregation returns false
	 * until ids is set.
	 */
	public News() {}

	public News(JSONObject j) {
		
		// isNull is true for both a missing key and an explicit JSON null, so either case yields
		// "" rather than the text of a null value.
		try{ id = j.isNull("id") ? "" : j.optString("id", ""); } catch (Exception e) {}

        try {
            // ids is created before the array is read, so after this constructor it is an empty
            // list, not null, when the JSON has no ids array.
            ids = new ArrayList<>();
            JSONArray jarr = j.optJSONArray("ids");
            // A missing or non-array ids value leaves jarr null and the loop body never runs;
            // entries that are not strings are added as their text form by optString.
            for(int t = 0 ; jarr != null && t < jarr.length() ; t++)
                ids.add(jarr.optString(t));
        } catch (Exception e) {}

        // Each nested object is built only when its key holds a non-null value; if building it
        // throws, the catch leaves the field null.
        try{ aggregation = j.isNull("aggregation") ? null : new Aggregation(j.optJSONObject("aggregation")); } catch (Exception e) {}
		try{ comment = j.isNull("comment") ? null : new Comment(j.optJSONObject("comment")); } catch (Exception e) {}
		try{ user = j.isNull("user") ? null : new User(j.optJSONObject("user")); } catch (Exception e) {}
		try{ album = j.isNull("album") ? null : new Album(j.optJSONObject("album")); } catch (Exception e) {}
        try{ photo = j.isNull("photo") ? null : new Photo(j.optJSONObject("photo")); } catch (Exception e) {}
		try{ body = j.isNull("body") ? "" : j.optString("body", ""); } catch (Exception e) {}
		try{ title = j.isNull("title") ? "" : j.optString("title", ""); } catch (Exception e) {}
		try{ cta = j.isNull("cta") ? "" : j.optString("cta", ""); } catch (Exception e) {}
		try{ url = j.isNull("url") ? "" : j.optString("url", ""); } catch (Exception e) {}
		try{ thumbUrl = j.isNull("thumbUrl") ? "" : j.optString("thumbUrl", ""); } catch (Exception e) {}
		try{ newsType = j.isNull("newsType") ? "" : j.optString("newsType", ""); } catch (Exception e) {}
		// A missing or unparseable seen value becomes false.
		try{ seen = j.optBoolean("seen", false); } catch (Exception e) {}
		// If DateParser throws, the catch leaves updated at its default of 0.
		try{ updated = DateParser.toMilliseconds("com.obvitro.sdk", j.optString("updated", "")); } catch (Exception e) {}
        try{ itemType = j.isNull("itemType") ? "" : j.optString("itemType", ""); } catch (Exception e) {}
        try{ mission = j.isNull("mission") ? null : new Mission(j.optJSONObject("mission")); } catch (Exception e) {}
	}
	
	public JSONObject toJSON() {
		// put with a null value removes the key, so null nested objects, a null ids list and null
		// strings are left out of the output rather than written as JSON null.
		JSONObject j = new JSONObject();
		
		// All puts share one try, so if one throws, the keys after it are missing from the
		// returned object.
		try {
			j.put("id", id);
            j.put("ids", ids == null ? null : new JSONArray(ids));
			j.put("aggregation", aggregation != null ? aggregation.toJSON() : null);
			j.put("comment", comment != null ? comment.toJSON() : null);
			j.put("user", user != null ? user.toJSON() : null);
			j.put("album", album != null ? album.toJSON() : null);
            j.put("photo", photo != null ? photo.toJSON() : null);
			j.put("body", body);
			j.put("title", title);
			j.put("cta", cta);
			j.put("url", url);
			j.put("thumbUrl", thumbUrl);
			j.put("newsType", newsType);
			j.put("seen", seen);
			j.put("updated", updated);
            j.put("itemType", itemType);
            j.put("mission", mission != null ? mission.toJSON() : null);
		} catch(JSONException e) {}
		
		return j;
	}
	
	/**
	 * A null list gives an empty array; elements are written in list order.
	 */
	public static JSONArray toJSONArray(ArrayList<News> list) {
		JSONArray arr = new JSONArray();
		if (list != null) {
			
			for(Iterator<News> j = list.iterator() ; j.hasNext() ; )
				arr.put(j.next().toJSON());
			
		}
		return arr;
	}
	
	public boolean hasAggregation() {
		// True only when ids has at least one entry and aggregation was parsed; an empty ids list
		// or a null aggregation gives false.
		return ids != null && ids.size()>0 && aggregation != null;
	}
	
	public static ArrayList<News> fromJSONArray(JSONArray array) {
		ArrayList<News> items = new ArrayList<News>();
		
		// Null or empty input returns a new empty list, so callers never get null.
		if (array == null || array.length() < 1) {
			return items;
		}
		
		int s = array.length();
		for(int i = 0 ; i < s ; i++) {
			// optJSONObject returns null for entries that are not objects, so those are skipped
			// and the result can be shorter than the array: [object, 5, object] yields two items.
			JSONObject c = array.optJSONObject(i);
			if(c != null)
				items.add(new News(c));
		}
		
		return items;
	}
	
	/**
	 * Same as calling the JSON constructor directly; no extra checks are made.
	 */
	public static News fromJSON(JSONObject j) {
		News result = new News(j);
		
		return result;
	}
	
}
