/*
 * Holds a headline, action and text parsed from JSON and writes them back under the same keys; the
 * list helpers convert arrays and lists through the JSON constructor.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class News2 implements Serializable {
	private static final long serialVersionUID = -2800020519567815353L;
	
	public String headline;
	public String action;
	public String text;
	
	public News2() {}
	
	public News2(JSONObject j) {
		
		// A missing key or explicit JSON null gives "", so after this constructor none of the
		// three fields is null.
		try{ headline = j.isNull("headline") ? "" : j.optString("headline", ""); } catch (Exception e) {}
		try{ action = j.isNull("action") ? "" : j.optString("action", ""); } catch (Exception e) {}
		try{ text = j.isNull("text") ? "" : j.optString("text", ""); } catch (Exception e) {}
	}
	
	public JSONObject toJSON() {
		// Fields left null by the default constructor are dropped from the output, since put with
		// null removes the key.
		JSONObject j = new JSONObject();
		
		try {
			j.put("headline", headline);
			j.put("action", action);
			j.put("text", text);
		} catch(JSONException e) {}
		
		return j;
	}
	
	public static JSONArray toJSONArray(ArrayList<News2> list) {
		JSONArray arr = new JSONArray();
		if (list != null) {
			
			for(Iterator<News2> j = list.iterator() ; j.hasNext() ; )
				arr.put(j.next().toJSON());
			
		}
		return arr;
	}
	
	public static ArrayList<News2> fromJSONArray(JSONArray array) {
		ArrayList<News2> items = new ArrayList<News2>();
		
		if (array == null || array.length() < 1) {
			return items;
		}
		
		int s = array.length();
		for(int i = 0 ; i < s ; i++) {
			// Entries that are not JSON objects are skipped, so the list can be shorter than the
			// array.
			JSONObject c = array.optJSONObject(i);
			if(c != null)
				items.add(new News2(c));
		}
		
		return items;
	}
	
	public static News2 fromJSON(JSONObject j) {
		return new News2(j);
	}
	
}
