/*
 * Blog tap event whose data can be a Photo, User, NativeBlog or other object, with typed accessors
 * that return null when the data is of another type.
 */
package com.obvitro.events;

import android.view.View;

import com.obvitro.sdk.NativeBlog;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;

public class OnTapNativeBlog extends OnTap<Object> {

    public static final int ACTION_PHOTO = 0x01;
    public static final int ACTION_USER = 0x02;
    public static final int ACTION_BLOG_POST = 0x03;
    public static final int ACTION_POSTS = 0x04;
    public static final int ACTION_TAG = 0x05;
    public static final int ACTION_IMPRESS = 0x06;
    public static final int ACTION_LOAD = 0x07;
    public static final int ACTION_FAIL = 0x08;
    public static final int ACTION_READ = 0x09;

    public OnTapNativeBlog(Object data, View view, int action) {
        super(data, view, action);
    }

    public Photo photo() {
        return t instanceof Photo ? (Photo)t : null;
    }

    public User user() {
        return t instanceof User ? (User)t : null;
    }

    public NativeBlog post() {
        return t instanceof NativeBlog ? (NativeBlog)t : null;
    }

    /**
     * For a NativeBlog this is its id; any other non-null data gives its string form, and null
     * gives null.
     */
    public String slug() {
        return t instanceof NativeBlog ? ((NativeBlog)t).id : (t != null ? t.toString() : null);
    }

    public String category() {
        return t instanceof NativeBlog ? ((NativeBlog)t).category : null;
    }

    /**
     * Unlike the other accessors it does no type or null check, so the data must be non-null.
     */
    public String tag() {
        return t.toString();
    }
}
