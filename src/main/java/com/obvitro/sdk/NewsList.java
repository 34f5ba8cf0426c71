/*
 * Holds one page of news: two counters, the ids of the newest and oldest entries, and the News
 * items, parsed from and written back to JSON under the same keys. Items go through
 * News.fromJSONArray and News.toJSONArray, so each entry follows the parsing rules of News.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsList implements Serializable {
	private static final long serialVersionUID = -2800020519567815353L;
	
	public long unseen;
    public long total;

	public String newestId;
	public String oldestId;
	
	public ArrayList<News> items;
	
	public NewsList() {}
	
	public NewsList(JSONObject j) {

        // Long.MIN_VALUE marks a count that was missing or not a number, so 0 stays a real count;
        // toJSON writes the marker back unchanged.
        try{ unseen = j.optLong("unseen", Long.MIN_VALUE); } catch (Exception e) {}
        try{ total = j.optLong("total", Long.MIN_VALUE); } catch (Exception e) {}

        try{ newestId = j.isNull("newestId") ? "" : j.optString("newestId", ""); } catch (Exception e) {}
		try{ oldestId = j.isNull("oldestId") ? "" : j.optString("oldestId", ""); } catch (Exception e) {}
		// News.fromJSONArray returns an empty list for a missing or empty items array, so items is
		// not null after this constructor.
		try{ items = News.fromJSONArray(j.optJSONArray("items")); } catch (Exception e) {}
	}
	
	public JSONObject toJSON() {
		JSONObject j = new JSONObject();
		
		try {
            j.put("unseen", unseen);
            j.put("total", total);
			j.put("newestId", newestId);
			j.put("oldestId", oldestId);
			// A null items list is written as an empty array rather than dropped.
			j.put("items", News.toJSONArray(items));
		} catch(JSONException e) {}
		
		return j;
	}
	
	public static JSONArray toJSONArray(ArrayList<NewsList> list) {
		JSONArray arr = new JSONArray();
		if (list != null) {
			
			for(Iterator<NewsList> j = list.iterator() ; j.hasNext() ; )
				arr.put(j.next().toJSON());
			
		}
		return arr;
	}
	
	public static ArrayList<NewsList> fromJSONArray(JSONArray array) {
		ArrayList<NewsList> items = new ArrayList<NewsList>();
		
		if (array == null || array.length() < 1) {
			return items;
		}
		
		int s = array.length();
		for(int i = 0 ; i < s ; i++) {
			JSONObject c = array.optJSONObject(i);
			if(c != null)
				items.add(new NewsList(c));
		}
		
		return items;
	}
	
	public static NewsList fromJSON(JSONObject j) {
		return new NewsList(j);
	}
	
}
