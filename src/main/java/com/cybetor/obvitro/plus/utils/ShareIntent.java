/*
 * Each share method picks a subject from the model and a link taken from its web url, or built on
 * WEB when that url is empty. It passes both to text, which fills in the intent the caller gave
 * and returns that same intent.
 */
package com.cybetor.obvitro.plus.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvitro.sdk.Album;
import com.obvitro.sdk.Lightbox;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;

/**
 * Fills an ACTION_SEND intent with the text (a title and the web link) for sharing a user,
 * album, photo, mission or collection.
 */
public class ShareIntent {

    static final String WEB = "https://www.obvitro.com";

    private ShareIntent() {
    }

    private static Intent text(Intent intent, String subject, String link) {
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(subject)) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String text = TextUtils.isEmpty(subject) ? link : subject + " " + link;
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private static String orElse(String url, String fallback) {
        return TextUtils.isEmpty(url) ? fallback : url;
    }

    public static Intent shareUser(Context context, Intent intent, User user) {
        String name = !TextUtils.isEmpty(user.fullname) ? user.fullname : user.nickname;
        return text(intent, name, orElse(user.webUrl, WEB + "/" + user.nickname));
    }

    public static Intent shareAlbum(Context context, Intent intent, Album album) {
        return text(intent, album.name, orElse(album.webUrl, WEB + "/album/" + album.id));
    }

    /**
     * The caption, when given, replaces the photo's own title.
     */
    public static Intent sharePhoto(Context context, Intent intent, Photo photo, String caption) {
        String subject = !TextUtils.isEmpty(caption) ? caption : photo.description;
        return text(intent, subject, orElse(photo.webUrl, WEB + "/photo/" + photo.id));
    }

    public static Intent shareMission(Intent intent, Mission mission) {
        return text(intent, mission.title, orElse(mission.url, WEB + "/missions/" + mission.id));
    }

    public static Intent shareCollection(Intent intent, Lightbox lightbox) {
        // Collections always link to the built lightboxes path, and no web url of the lightbox is
        // read.
        return text(intent, lightbox.name, WEB + "/lightboxes/" + lightbox.id);
    }
}
