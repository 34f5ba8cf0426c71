package com.obvitro.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obvitro.chips.Linkify;
import com.obvitro.storage.Storage;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Helpers around the API models: thumbnail URLs, derived fields and feed ids.
 */
public final class Utils {

    /**
     * Thumbnails are photoPath() + THUMB_BASE + file id + "/w/", "/h/" or "/sq/" + size in pixels.
     */
    public static final String PHOTO_PATH = "https://cdn.obvitro.com/";
    public static final String THUMB_BASE = "thumb/";
    /**
     * photoPath() is joined directly to THUMB_BASE, so the property value has to end in "/". File
     * id "f1" at width 640 gives photoPath() + "thumb/f1/w/640".
     */
    public static final String PHOTO_PATH_PROPERTY = "obvitro.cdn.host";

    /**
     * The image host: the system property "obvitro.cdn.host" when set, else PHOTO_PATH.
     */
    public static String photoPath() {
        String property = System.getProperty(PHOTO_PATH_PROPERTY);
        // The property is read on every call, and an empty value falls back to PHOTO_PATH.
        return TextUtils.isEmpty(property) ? PHOTO_PATH : property;
    }

    /**
     * String resources for "with", "at" and "in", set by the app.
     */
    public static int with;
    /**
     * These are resource ids and stay 0 until the app sets them.
     */
    public static int verb_at;
    public static int verb_in;

    private static Context context;

    private Utils() {
    }

    public static void init(Context context) {
        // The application context is kept when there is one, so this static field does not hold a
        // shorter-lived context such as an Activity.
        Utils.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context given to init, or null before it.
     */
    static Context context() {
        return context;
    }

    /**
     * Null when there is no file id.
     */
    public static String getThumbnailPathByWidth(int width, String fileId) {
        if (TextUtils.isEmpty(fileId)) return null;
        // The width is not checked; 0 or a negative number goes into the URL as is.
        return photoPath() + THUMB_BASE + fileId + "/w/" + width;
    }

    /**
     * Null when there is no file id.
     */
    public static String getThumbnailPathByHeight(int height, String fileId) {
        if (TextUtils.isEmpty(fileId)) return null;
        return photoPath() + THUMB_BASE + fileId + "/h/" + height;
    }

    /**
     * Square thumbnail of the file; without a file id the given thumbnail URL is used as is.
     */
    public static String getSquareThumbnail(int side, String thumbUrl, String fileId) {
        // thumbUrl is returned even when it is null.
        if (TextUtils.isEmpty(fileId)) return thumbUrl;
        return photoPath() + THUMB_BASE + fileId + "/sq/" + side;
    }

    public static String getSquareThumbnail(int side, User user) {
        if (user == null) return null;
        return getSquareThumbnail(side, user.thumbUrl, user.file_id);
    }

    /**
     * Last path segment of a URL, query left out, e.g. "photos" for ".../users/me/photos?limit=30".
     */
    public static String lastSegment(String url) {
        if (url == null) return null;
        // A URL with no path segments gives null.
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * Finds the mentions, tags and links of the photo's description.
     */
    public static void computeEntities(Photo photo) {
        if (photo == null) return;
        // A null description counts as "", so entities and entityfiedDescription are computed from
        // a non-null string.
        String description = photo.description == null ? "" : photo.description;
        photo.entities = Linkify.computeEntities(description);
        photo.entityfiedDescription = description;
    }

    /**
     * Reads the partner states of the photo from json; a photo without any gets an empty list.
     */
    public static void computePartners(Photo photo, JSONObject json) {
        if (photo == null) return;
        // Partner states already on the photo are kept; json is only read when there are none.
        if (photo.partnerStatus == null && json != null) {
            photo.partnerStatus = Partner.fromJSONArray(json.optJSONArray("partnerStatus"));
        }
        if (photo.partnerStatus == null) photo.partnerStatus = new ArrayList<>();
    }

    /**
     * Feed id of the item: type + id of what it holds, e.g. "photo123" (see FeedStorage.photoId);
     * a photo group is named by its user and date.
     */
    public static String feedItemId(FeedItem item) {
        // Type and payload must both match, or the item's own id is used. The prefixes keep photo
        // 123 and album 123 apart.
        if (FeedItem.TYPE_PHOTO.equals(item.type) && item.photo != null) {
            return "photo" + item.photo.id;
        }
        if (FeedItem.TYPE_ALBUM.equals(item.type) && item.album != null) {
            return "album" + item.album.id;
        }
        if (FeedItem.TYPE_PHOTO_GROUP.equals(item.type) && item.photoGroup != null) {
            // userId 7 with updated 1500 gives "photoGroup7_1500". Two groups of one user with the
            // same updated value share an id.
            return "photoGroup" + item.photoGroup.userId + "_" + item.photoGroup.updated;
        }
        return item.id;
    }

    /**
     * Ids of the single-photo feed items whose photo is already shown by a photo group of the
     * list.
     */
    public static ArrayList<String> dedupePhotoGroups(Storage.List list) {
        ArrayList<String> remove = new ArrayList<>();
        HashSet<String> grouped = new HashSet<>();
        // First pass collects every grouped photo id, so a single photo listed before its group is
        // also caught.
        for (Object datum : (Iterable) list) {
            if (datum instanceof FeedItem) {
                FeedItem item = (FeedItem) datum;
                if (item.photoGroup != null && item.photoGroup.photoIds != null) {
                    grouped.addAll(item.photoGroup.photoIds);
                }
            }
        }
        // Without groups there is nothing to remove, so the second pass is skipped.
        if (grouped.isEmpty()) return remove;
        for (Object datum : (Iterable) list) {
            if (datum instanceof FeedItem) {
                FeedItem item = (FeedItem) datum;
                if (FeedItem.TYPE_PHOTO.equals(item.type) && item.photo != null
                        && grouped.contains(item.photo.id)) {
                    // This is the item's stored id, not feedItemId(item). The list itself is not
                    // changed here.
                    remove.add(item.id);
                }
            }
        }
        return remove;
    }
}
