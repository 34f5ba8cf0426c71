/*
 * Holds a photo's edit settings: a version string, flags for crop, rotation and perspective, and a
 * list of transformations, parsed from and written to JSON under the same keys. The transformation
 * list is read and written through the array helpers of Transformation, and the static helpers
 * here convert lists of edits the same way.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpenEdit implements Serializable {
	private static final long serialVersionUID = -2800020519567815353L;
	
	public String version;
	public boolean cropped;
	public boolean rotated;
	public boolean perspective;
	public ArrayList<Transformation> transformations;
	
	public OpenEdit() {}
	
	public OpenEdit(JSONObject j) {
		
		// A missing or null version becomes ""; the three flags default to false when missing or
		// unparseable.
		try{ version = j.isNull("version") ? "" : j.optString("version", ""); } catch (Exception e) {}
		try{ cropped = j.optBoolean("cropped", false); } catch (Exception e) {}
		try{ rotated = j.optBoolean("rotated", false); } catch (Exception e) {}
		try{ perspective = j.optBoolean("perspective", false); } catch (Exception e) {}
		// If Transformation.fromJSONArray throws, the catch leaves transformations null.
		try{ transformations = Transformation.fromJSONArray(j.optJSONArray("transformations")); } catch (Exception e) {}
	}
	
	public JSONObject toJSON() {
		JSONObject j = new JSONObject();
		
		try {
			j.put("version", version);
			j.put("cropped", cropped);
			j.put("rotated", rotated);
			j.put("perspective", perspective);
			// Each field is written under the key it was read from, so a parsed object can be read
			// back by the JSON constructor.
			j.put("transformations", Transformation.toJSONArray(transformations));
		} catch(JSONException e) {}
		
		return j;
	}
	
	public static JSONArray toJSONArray(ArrayList<OpenEdit> list) {
		JSONArray arr = new JSONArray();
		if (list != null) {
			
			for(Iterator<OpenEdit> j = list.iterator() ; j.hasNext() ; )
				arr.put(j.next().toJSON());
			
		}
		return arr;
	}
	
	public static ArrayList<OpenEdit> fromJSONArray(JSONArray array) {
		ArrayList<OpenEdit> items = new ArrayList<OpenEdit>();
		
		if (array == null || array.length() < 1) {
			return items;
		}
		
		int s = array.length();
		for(int i = 0 ; i < s ; i++) {
			// Non-object entries are skipped, so the list can be shorter than the array.
			JSONObject c = array.optJSONObject(i);
			if(c != null)
				items.add(new OpenEdit(c));
		}
		
		return items;
	}
	
	public static OpenEdit fromJSON(JSONObject j) {
		return new OpenEdit(j);
	}
	
}
