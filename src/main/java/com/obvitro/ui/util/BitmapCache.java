/*
 * Keeps one process-wide weak map from displayed bitmaps to string keys, so a bitmap shown in one
 * image view can be found again elsewhere by key. A caller stores an ImageView's current bitmap
 * under a key made from a photo, user, mission, blog post or plain string, and later gets it back
 * with the same object. Each typed cache builds its key by putting a resource string in front of
 * the object's id, or its url for blog posts. All instances share the one map, and an entry
 * disappears once nothing else holds its bitmap.
 */
package com.obvitro.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

import com.cybetor.obvitro.plus.drawables.LoHiResDrawable;
import com.obvitro.base.App;
import com.obvitro.features.base.R;
import com.obvitro.sdk.BlogPost;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BitmapCache<T> {
    /**
     * The prefixes are read from app resources while the class initialises, so App.the() must
     * already return a usable application before any member here is touched.
     */
    public static final String PHOTO_PREFIX = App.the().getResources().getString(R.string.transition_photo);
    public static final String AVATAR_PREFIX = App.the().getResources().getString(R.string.transition_avatar);
    public static final String MISSION_PREFIX = App.the().getResources().getString(R.string.transition_mission);
    public static final String BLOG_PREFIX = App.the().getResources().getString(R.string.transition_blog);

    /**
     * The typed caches are created on their first ofX call and reused afterwards.
     */
    private static BitmapCache<Photo> PHOTO;
    private static BitmapCache<User> USER;
    private static BitmapCache<Mission> MISSION;
    private static BitmapCache<BlogPost> BLOG;
    /**
     * Bitmaps are the weak keys and id strings are the values, so looking up by id scans every
     * entry.
     */
    private final static WeakHashMap<Bitmap, String> CACHE = new WeakHashMap<>(3);
    private static final BitmapCache<String> STRING = new StringCache();
    private final String prefix;

    public static BitmapCache<String> get() {
        return STRING;
    }

    public static BitmapCache<Photo> ofPhotos() {
        if (PHOTO == null) PHOTO = new PhotoCache();
        return PHOTO;
    }

    public static BitmapCache<User> ofUser() {
        if (USER == null) USER = new UserCache();
        return USER;
    }

    public static BitmapCache<Mission> ofMission() {
        if (MISSION == null) MISSION = new MissionCache();
        return MISSION;
    }

    public static BitmapCache<BlogPost> ofBlog() {
        if (BLOG == null) BLOG = new BlogCache();
        return BLOG;
    }

    private BitmapCache(String prefix) {
        this.prefix = prefix;

    }

    /**
     * Returns the computed key in every case, even when nothing was stored because the drawable
     * held no usable bitmap or the key was empty.
     */
    public String put(ImageView imageView, T object) {
        return internalPut(extract(imageView.getDrawable()), id(object));
    }

    /**
     * Deletes every entry with this key through the iterator, which avoids a
     * ConcurrentModificationException; id must not be null.
     */
    public void remove(String id) {
        for (Iterator<Map.Entry<Bitmap, String>> iterator = CACHE.entrySet().iterator(); iterator.hasNext(); ) {
            final Map.Entry<Bitmap, String> entry = iterator.next();
            if (id.equals(entry.getValue())) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns null when the key was never stored, was removed, or its bitmap has been collected.
     */
    public Bitmap get(T object) {
        return internalGet(id(object));
    }

    private String internalPut(Bitmap bitmap, String id) {
        // A null or recycled bitmap, or a null or empty key, is not stored.
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(id)) return id;

        // Drops the entry that holds this key, so putting bitmap B under "x" after bitmap A leaves
        // only B under "x"; the loop breaks at once because the map was changed during iteration.
        if (CACHE.containsValue(id))
            for (final Map.Entry<Bitmap, String> entry : CACHE.entrySet()) {
                if (id.equals(entry.getValue())) {
                    CACHE.remove(entry.getKey());
                    break;
                }
            }

        // If this bitmap already had a key, put replaces it, so a bitmap carries one key at a
        // time.
        CACHE.put(bitmap, id);

        return id;
    }

    private Bitmap internalGet(String id) {
        if (TextUtils.isEmpty(id)) return null;
        for (final Map.Entry<Bitmap, String> entry : CACHE.entrySet()) {
            if (id.equals(entry.getValue())) return entry.getKey();
        }
        return null;
    }

    /**
     * Builds the map key for an object; the typed caches never return an empty key for a non-null
     * object.
     */
    public abstract String id(T object);

    /**
     * Unwraps nested DrawableWrapper layers down to the innermost drawable; only BitmapDrawable
     * and LoHiResDrawable give a bitmap, and a recycled one counts as none.
     */
    private static Bitmap extract(Drawable drawable) {
        if (drawable == null) return null;

        while (drawable instanceof DrawableWrapper) {
            drawable = ((DrawableWrapper) drawable).getWrappedDrawable();
        }

        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof LoHiResDrawable) {
            bitmap = ((LoHiResDrawable) drawable).getBestBitmap();
        }

        if (bitmap == null) return null;

        return bitmap.isRecycled() ? null : bitmap;
    }

    private static class PhotoCache extends BitmapCache<Photo> {
        private PhotoCache() {
            super(PHOTO_PREFIX);
        }

        public String id(Photo object) {
            // The prefix keeps a photo and, say, a user with the same id from sharing a key, as
            // long as the two prefixes differ.
            return PHOTO_PREFIX + object.id;
        }
    }

    private static class UserCache extends BitmapCache<User> {
        private UserCache() {
            super(AVATAR_PREFIX);
        }

        public String id(User object) {
            return AVATAR_PREFIX + object.id;
        }
    }

    private static class MissionCache extends BitmapCache<Mission> {
        private MissionCache() {
            super(MISSION_PREFIX);
        }

        public String id(Mission object) {
            return MISSION_PREFIX + object.id;
        }
    }

    private static class BlogCache extends BitmapCache<BlogPost> {
        private BlogCache() {
            super(BLOG_PREFIX);
        }

        public String id(BlogPost object) {
            // Blog posts are keyed by their url, not an id.
            return BLOG_PREFIX + object.url;
        }
    }

    private static class StringCache extends BitmapCache<String> {
        private StringCache() {
            super("");
        }

        public String id(String object) {
            // The string is the key unchanged; a null or empty string makes put store nothing and
            // get return null.
            return object;
        }
    }
}
