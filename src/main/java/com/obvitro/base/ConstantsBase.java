/*
 * Adds to the inherited key set: bundle keys for the values passed between screens, activity
 * request codes, a shared tag object and a bitmap format. Keys from Constants stay reachable
 * through this class. Every field is static, so the class serves only as a namespace for these
 * values.
 */
package com.obvitro.base;

import android.graphics.Bitmap;

import com.obvitro.barebones.Constants;

public class ConstantsBase extends Constants {

    public static final String DISCOVER_PAGE_NAME = "DiscoverPageProvider.pageName";
    /**
     * Key for a FantasticFourDecorator param
     */
    public static final String KEY_IS_F4 = "FantasticFourDecorator.isF4";

    public static final String KEY_USER = "NavIntent.key.user";
    public static final String KEY_PHOTO = "NavIntent.key.photo";
    public static final String KEY_ALBUM = "NavIntent.key.album";
    public static final String KEY_MISSION = "NavIntent.key.mission";
    public static final String KEY_LAST_SCOPE = "NavIntent.key.lastScope";
    public static final String KEY_ALBUM_TYPE = "NavIntent.key.albumType";
    public static final String KEY_FEED_ITEM = "NavIntent.key.feedItem";
    public static final String KEY_POSITION = "NavIntent.key.position";
    public static final String KEY_BOOTSTRAP = "NavIntent.key.bootstrap";
    public static final String KEY_URL = "NavigationIntent.key.url";
    public static final String KEY_CTA = "NavigationIntent.key.CTA";
    public static final String KEY_CTA_IN_SITU = "NavigationIntent.key.CTA_IN_SITU";
    public static final String KEY_VIEW_HOLDER = "NavigationIntent.key.viewHolder";
    public static final String KEY_LIST_NAME = "NavigationIntent.key.listName";
    /**
     * Unlike its neighbours, this key uses a package-qualified prefix instead of the NavIntent or
     * NavigationIntent form.
     */
    public final static String KEY_TRACK_ACTION_BUNDLE = "com.cybetor.obvitro.plus.utils.Track.Key.actionBundle";
    public static final String KEY_ACTIVITY_CLASS = "NavigationIntent.key.activityClass";
    public static final String KEY_ACTIVITY_DECORATORS = "NavigationIntent.key.activityDecorators";
    public static final String KEY_NAVIGATION_INTENT_BUNDLE = "NavigationIntent.key.navigationIntentBundle";

    /**
     * Result request codes. They must differ from each other and from any other codes handled by
     * the same activity, or results get routed to the wrong handler.
     */
    public static final int REQUEST_CODE_UPLOAD = 66;
    public static final int REQUEST_CODE_CHANGE_EMAIL = 3321;
    public static final int REQUEST_CODE_VERIFICATION_SEND = 62540;

    /**
     * A bare Object compares only by identity, so every user of this single instance shares
     * exactly one tag value.
     */
    public static final Object PICASSO_TAG = new Object();

    /**
     * Not final, so it can be reassigned at runtime. ARGB_8888 stores four bytes per pixel.
     */
    public static Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public @Deprecated static final String BLOG_ARTICLES_HOLDER_ITEM_COUNT = "itemCount";

    // Flutter
    public static final String KEY_FLUTTER = "flutter";
    public static final String KEY_FLUTTER_PATH = "flutterPath";
}
