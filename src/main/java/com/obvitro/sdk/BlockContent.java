/*
 * Describes one content block: a type string, an id, and a data object whose class depends on
 * type, plus an extra list for user blocks. The constructor reads type first and then uses it to
 * choose the parser for data, and id() turns the string id into the long that
 * ListAdapterDecorator.Identifiable asks for.
 */
package com.obvitro.sdk;

import com.obvitro.ui.decorator.ListAdapterDecorator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockContent implements ListAdapterDecorator.Identifiable, Serializable {
    private static final long serialVersionUID = 6031813245259306709L;

    public static final String TYPE_NONE = "NONE";
    public static final String TYPE_ANY = "ANY";
    public static final String TYPE_USER = "USER";
    public static final String TYPE_MISSION = "MISSION";
    public static final String TYPE_ALBUM = "ALBUM";
    public static final String TYPE_BLOG = "BLOG";
    public static final String TYPE_PHOTO = "PHOTO";
    public static final String TYPE_LIGHTBOX = "LIGHTBOX";

    public String type;
    public String extraType;
    public String id;
    public Serializable data;

    @SuppressWarnings( "unchecked" )
    public List<? extends Serializable> extra;

    public BlockContent() {
    }

    /**
     * Each step catches any Throwable, so a bad field leaves that field unset and parsing goes on.
     * A missing or null type becomes "", which matches no case below and leaves data null.
     */
    public BlockContent(JSONObject jsonObject) {
        try {
            type = jsonObject.isNull("type") ? "" : jsonObject.optString("type", "");
        } catch ( Throwable t ) {
        }
        try {
            extraType = jsonObject.isNull("extraType") ? "" : jsonObject.optString("extraType", "");
        } catch ( Throwable t ) {
        }
        try {
            id = jsonObject.isNull("id") ? "" : jsonObject.optString("id", "");
        } catch ( Throwable t ) {
        }
        try {
            // Only USER fills extra, from the "extra" array as photos; NONE, ANY and unknown types
            // leave data and extra null. If data is present but not an object, getJSONObject
            // throws and data stays null.
            switch ( type ) {
                case TYPE_LIGHTBOX:
                    data = Lightbox.fromJSON(jsonObject.isNull("data") ? null : jsonObject.getJSONObject("data"));
                    break;
                case TYPE_USER:
                    data = User.fromJSON(jsonObject.isNull("data") ? null : jsonObject.getJSONObject("data"));
                    extra = Photo.fromJSONArray(jsonObject.isNull("extra") ? null : jsonObject.getJSONArray("extra"));
                    break;
                case TYPE_MISSION:
                    data = Mission2.fromJSON(jsonObject.isNull("data") ? null : jsonObject.getJSONObject("data"));
                    break;
                case TYPE_ALBUM:
                    data = Album.fromJSON(jsonObject.isNull("data") ? null : jsonObject.getJSONObject("data"));
                    break;
                case TYPE_PHOTO:
                    data = Photo.fromJSON(jsonObject.isNull("data") ? null : jsonObject.getJSONObject("data"));
                    break;
                case TYPE_BLOG:
                    data = NativeBlog.fromJSON(jsonObject.isNull("data") ? null : jsonObject.getJSONObject("data"));
                    break;
            }
        } catch ( Throwable t ) {
        }
    }

    /**
     * Folds the string id into a long through the absolute value of its hash; for example id ""
     * gives 0.
     */
    @Override
    public long id() {
        return Math.abs(id.hashCode());
    }

    /**
     * Entries that aren't JSON objects make getJSONObject throw and are skipped, so the list can
     * be shorter than src.
     */
    public static List<BlockContent> fromJSON( JSONArray src ) {
        List<BlockContent> list = new ArrayList<>();

        for ( int i = 0; i < src.length(); ++i ) {
            try {
                list.add(new BlockContent(src.getJSONObject(i)));
            } catch ( JSONException e ) {
                /* we fail gracefully */
            }
        }

        return list;
    }
}
