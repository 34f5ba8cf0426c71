package com.obvitro.mjolnir;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks the part of a response that holds the data, following a dotted path such as
 * "photos.items". Subclasses override jsonArray or jsonObject to read extra values on the way.
 */
public class PathDeclutter implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String path;

    /**
     * Without a path the response itself is the data.
     */
    public PathDeclutter() {
        this(null);
    }

    public PathDeclutter(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns null when a step of the path is missing or is not of the expected type.
     */
    public JSONArray jsonArray(JSONObject json) {
        if (json == null) return null;
        // An empty path gives no steps.
        String[] steps = steps();
        // Without a path there is no array; top-level arrays are handled before the declutter is
        // called.
        if (steps.length == 0) return null;
        // All steps but the last must be objects, and the last names the array: "photos.items"
        // walks "photos", then reads "items".
        JSONObject parent = walk(json, steps, steps.length - 1);
        return parent == null ? null : parent.optJSONArray(steps[steps.length - 1]);
    }

    /**
     * Returns null when a step of the path is missing or is not an object.
     */
    public JSONObject jsonObject(JSONObject json) {
        if (json == null) return null;
        String[] steps = steps();
        // With no path, zero steps are walked and json itself is returned.
        return walk(json, steps, steps.length);
    }

    private String[] steps() {
        if (path == null || path.length() == 0) return new String[0];
        // Split on a literal dot, so a key that itself contains a dot cannot be addressed.
        return path.split("\\.");
    }

    private static JSONObject walk(JSONObject json, String[] steps, int count) {
        JSONObject current = json;
        // Stops at the first missing or non-object step, giving null.
        for (int i = 0; i < count && current != null; i++) {
            current = current.optJSONObject(steps[i]);
        }
        return current;
    }
}
