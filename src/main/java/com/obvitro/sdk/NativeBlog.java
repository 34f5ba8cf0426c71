/*
 * Parses a blog article summary from an org.json object into public fields and exposes a numeric
 * identity for a list adapter through id(). Parsing runs only one way; the class has no
 * serialisation back to JSON. Each field is read in its own try block that catches Throwable, so a
 * bad or missing value leaves that field at its initial value and reading continues.
 */
package com.obvitro.sdk;

import com.obvitro.ui.decorator.ListAdapterDecorator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeBlog implements ListAdapterDecorator.Identifiable, Serializable {

    private static final long serialVersionUID = 6032821245259306709L;

    public String id;
    public String title;
    public String category;
    public String imageUrl;
    public String fileId;
    public String publishedAt;
    public String slugParent;
    public String language;
    public long publishedAtEpoch;
    public boolean draft;
    public int readingTime;
    /**
     * -1 marks an unknown read count, both after the no-argument constructor and when the key is
     * absent or JSON null.
     */
    public int readCount = -1;
    public List<String> authors;
    public List<String> tags;

    public NativeBlog() {
    }

    public NativeBlog(JSONObject object) {
        try {
            id = (object.isNull("id")) ? "" : object.optString("id", "");
        } catch (Throwable e) {
        }
        try {
            title = (object.isNull("title")) ? "" : object.optString("title", "");
        } catch (Throwable e) {
        }
        try {
            category = (object.isNull("category")) ? "" : object.optString("category", "");
        } catch (Throwable e) {
        }
        try {
            imageUrl = (object.isNull("imageUrl")) ? "" : object.optString("imageUrl", "");
        } catch (Throwable e) {
        }
        try {
            fileId = (object.isNull("fileId")) ? "" : object.optString("fileId", "");
        } catch (Throwable e) {
        }
        try {
            publishedAt = (object.isNull("publishedAt")) ? "" : object.optString("publishedAt", "");
        } catch (Throwable e) {
        }
        try {
            slugParent = (object.isNull("slugParent")) ? "" : object.optString("slugParent", "");
        } catch (Throwable e) {
        }
        try {
            language = (object.isNull("language")) ? "" : object.optString("language", "");
        } catch (Throwable e) {
        }
        try {
            publishedAtEpoch = object.isNull("publishedAtEpoch") ? 0 : object.optLong("publishedAtEpoch", 0);
        } catch (Throwable e) {
        }
        try {
            draft = object.isNull("id") ? false : object.optBoolean("draft", false);
        } catch (Throwable e) {
        }
        try {
            readingTime = (object.isNull("readingTime")) ? 0 : object.optInt("readingTime", 0);
        } catch (Throwable e) {
        }
        try {
            readCount = (object.isNull("readCount")) ? -1 : object.optInt("readCount", -1);
        } catch (Throwable e) {
        }
        // authors stays null when the key is absent, JSON null or not an array, because
        // getJSONArray then throws and the block is abandoned. Otherwise each element is stored
        // through toString, so a JSON null element becomes "null". Tags below are read the same
        // way.
        try {
            final JSONArray articleAuthorsArray = object.isNull("authors")
                    ? null
                    : object.getJSONArray("authors");

            if (articleAuthorsArray != null) {
                authors = new ArrayList<>();

                for (int i = 0; i < articleAuthorsArray.length(); i++) {
                    authors.add(articleAuthorsArray.get(i).toString());
                }
            }
        } catch (Throwable e) {
        }
        try {
            final JSONArray articleTagsArray = object.isNull("tags")
                    ? null
                    : object.getJSONArray("tags");

            if (articleTagsArray != null) {
                tags = new ArrayList<>();

                for (int i = 0; i < articleTagsArray.length(); i++) {
                    tags.add(articleTagsArray.get(i).toString());
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The value comes from the string id's hashCode, so distinct ids can share a value. An empty
     * id gives 0, and a hash of Integer.MIN_VALUE stays negative because Math.abs cannot negate
     * it. A null id, as after the no-argument constructor, makes hashCode throw.
     */
    @Override
    public long id() {
        return Math.abs(id.hashCode());
    }

    public static NativeBlog fromJSON(JSONObject object) {
        return new NativeBlog(object);
    }
}
