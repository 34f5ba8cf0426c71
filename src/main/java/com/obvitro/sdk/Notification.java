/*
 * Turns a notification JSON object into typed fields and then into display text. The constructor
 * reads the ids, the type and the nested user, photo, comment, album and mission objects. For four
 * types (page, other, blogPost, market) it also takes title, message, url and thumbnail straight
 * from the JSON. For every other type the display fields stay null until parseTitleAndMessage runs
 * with Android resources and builds them from localized strings and the sender's name, so the
 * constructor must come first.
 */
package com.obvitro.sdk;

import android.content.res.Resources;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;

import java.io.Serializable;

import org.json.JSONObject;

public class Notification implements Serializable {
    /**
     * Values of the newsType key; the constructor and parseTitleAndMessage compare type against
     * these to choose where the display text comes from.
     */
    public static final String TYPE_LIKE = "like";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_MENTION = "commentMention";
    public static final String TYPE_SOLD_GETTY = "photoSoldGetty";
    public static final String TYPE_SOLD_OBVITRO = "photoSold";
    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_FOLLOW_FB = "fbFriend";
    public static final String TYPE_FOLLOW_TW = "twFriend";
    public static final String TYPE_INVITE = "albumInvite";
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_BLOG_POST = "blogPost";
    public static final String TYPE_MARKET = "market";
    public static final String TYPE_OTHER = "other";

    public static final String TYPE_PAGE_PROFILE = "profile";
    public static final String TYPE_PAGE_ALBUM = "album";
    public static final String TYPE_PAGE_DISCOVER = "discover";
    public static final String TYPE_PAGE_FRIENDS = "friends";
    public static final String TYPE_PAGE_PHOTO = "photo";
    public static final String TYPE_PAGE_MISSION = "mission";
    public static final String TYPE_PAGE_CAMERA = "camera";
    public static final String TYPE_PAGE_MISSIONS = "missions";
    public static final String TYPE_PAGE_POPULAR = "popular";
    public static final String TYPE_ALBUM_CONTRIBUTOR = "albumContributor";
    public static final String TYPE_PHOTO_TAG = "taggedPerson";

	@Deprecated
	public static final String TYPE_COMMENT_AFTER="commentAfter";

	//
	//	JSON keys
	//
	public static final String KEY_TYPE = "newsType";
	public static final String KEY_ITEM_TYPE = "itemType";
	private static final String KEY_ID = "id";
	private static final String KEY_COMMENT = "comment";
	private static final String KEY_PHOTO = "photo";
	private static final String KEY_USER = "user";
	private static final String KEY_ALBUM = "album";
	private static final String KEY_MISSION = "mission";
	private static final String KEY_TITLE = "title";
	private static final String KEY_MSG = "body";
	private static final String KEY_URL = "url";
	private static final String KEY_THUMB_URL = "thumbUrl";

	//
	//	Parsed fields
	//
	final private static long serialVersionUID = 1403261730309353095L;
	public String id;
    public String type;
    public User user;
    public Photo photo;
    public Comment comment;
    public Album album;
    public Mission mission;

    public String itemType;

    /**
     * Set once in the constructor; true means title, message, url and thumbUrl came from the JSON
     * instead of from resources.
     */
    private boolean isReactivation;

	//
	//	Display fields
	//
    public String title;
    public String message;
    public String url;
    public String thumbUrl;
    /**
     * Longer display text: the comment body for comment notifications, otherwise the same as
     * message once parseTitleAndMessage has run.
     */
    public String extMessage;
	
	public Notification() {}
	
	public Notification(JSONObject json) {
        // id and itemType default to null when missing, unlike type, which gets "" from the
        // one-argument optString.
        id = json.optString(KEY_ID, null);
        type = json.optString(KEY_TYPE);

        // optJSONObject gives null for a missing or non-object value, so each nested field is set
        // only when a real object is present.
        JSONObject jsonUser = json.optJSONObject(KEY_USER);
        if (jsonUser != null) user = User.fromJSON(jsonUser);

        JSONObject jsonPhoto = json.optJSONObject(KEY_PHOTO);
        if (jsonPhoto != null) photo = Photo.fromJSON(jsonPhoto);

        JSONObject jsonComment = json.optJSONObject(KEY_COMMENT);
        if (jsonComment != null) comment = Comment.fromJSON(jsonComment);

        JSONObject jsonAlbum = json.optJSONObject(KEY_ALBUM);
        if (jsonAlbum != null) album = Album.fromJSON(jsonAlbum);

        JSONObject jsonMission = json.optJSONObject(KEY_MISSION);
        if (jsonMission != null) mission = Mission.fromJSON(jsonMission);

        itemType = json.optString(KEY_ITEM_TYPE, null);

        // these types carry their own title and message
        isReactivation = TYPE_PAGE.equals(type) || TYPE_OTHER.equals(type)
                || TYPE_BLOG_POST.equals(type) || TYPE_MARKET.equals(type);
        // title, message and url can each end up null when their keys are missing.
        if (isReactivation) {
            title = json.optString(KEY_TITLE, null);
            message = json.optString(KEY_MSG, null);
            url = json.optString(KEY_URL, null);
            // Thumbnail order: the photo's URL, then the album cover's thumbnail, then the JSON
            // thumbUrl. A market notice with no photo and an album whose cover has a thumbUrl uses
            // that cover thumbnail even if the JSON carries its own.
            if (photo != null && !TextUtils.isEmpty(photo.photoUrl)) {
                thumbUrl = photo.photoUrl;
            } else if (album != null && album.coverPhoto != null && !TextUtils.isEmpty(album.coverPhoto.thumbUrl)) {
                thumbUrl = album.coverPhoto.thumbUrl;
            } else {
                thumbUrl = json.optString(KEY_THUMB_URL, null);
            }
        }
	}

    public boolean isReactivationNotification() {
        return isReactivation;
    }

	/**
	 * Fills title, message and extMessage from type. Types not matched here, including the four
	 * reactivation types, keep whatever title and message the constructor set. Every branch that
	 * needs a comment or album sets message to "" when it is missing instead of leaving it null.
	 */
	public void parseTitleAndMessage(Resources res) {
        if (TYPE_LIKE.equals(type)) {
			title = res.getString(R.string.notificationTitle_like);
			// The sender's name fills the placeholder in the localized string; with no user it is
			// "".
			message = res.getString(R.string.notificationMsg_like, getUsernameWithFallback());
		} else if (Notification.TYPE_FOLLOW.equals(type)) {
			title = res.getString(R.string.notificationTitle_follow);
			message = res.getString(R.string.notificationMsg_follow, getUsernameWithFallback());
		} else if (Notification.TYPE_COMMENT.equals(type)){
			title = getUsernameWithFallback();
			if (comment != null) {
				message = res.getString(R.string.notificationMsg_comment, getUsernameWithFallback());
                // Only this branch sets extMessage on its own, keeping the full comment text apart
                // from the short message.
                extMessage = comment.message;

            } else message = "";
		} else if (Notification.TYPE_MENTION.equals(type)){
			title = res.getString(R.string.notificationTitle_commentMention);
			if (comment != null) {
				// The formatted text is followed by a space and the comment in double quotes: a
				// comment of nice ends the message with "nice".
				message = highlight(res.getString(R.string.notificationMsg_commentMention,
						getUsernameWithFallback())) + " \"" + comment.message + "\"" ;
			} else message = "";
		
		
		} else if (TYPE_ALBUM_CONTRIBUTOR.equals(type)) {
            title = res.getString(R.string.notificationTitle_albumContributor);
            if (album != null)
                message = res.getString(R.string.notificationMsg_albumContributor,
                        getUsernameWithFallback(), highlight(album.name));
            else message = "";
		} else if (TYPE_INVITE.equals(type)) {
            title = res.getString(R.string.notificationTitle_albumInvite);
            if (album != null)
                message = res.getString(R.string.notificationMsg_albumInvite,
                        getUsernameWithFallback(), highlight(album.name));
            else message = "";
		} else if (TYPE_FOLLOW_FB.equals(type)) {
            title = res.getString(R.string.notificationTitle_fbFriend);
            message = res.getString(R.string.notificationMsg_fbFriend, getUsernameWithFallback());
		} else if (TYPE_FOLLOW_TW.equals(type)) {
            title = res.getString(R.string.notificationTitle_twFriend);
            message = res.getString(R.string.notificationMsg_twFriend, getUsernameWithFallback());
		} else if (TYPE_COMMENT_AFTER.equals(type)){
			// Like the other comment branches, this one falls back to "" when there is no comment.
			title = getUsernameWithFallback();
			message = comment != null ? comment.message : "";
        } else if (TYPE_PHOTO_TAG.equals(type)) {
            title = res.getString(R.string.notificationTitle_taggedPerson);
            message = res.getString(R.string.notificationMsg_taggedPerson, getUsernameWithFallback());
		} else if (TYPE_SOLD_GETTY.equals(type) || TYPE_SOLD_OBVITRO.equals(type)) {
            // Sold notices ignore res and the sender; parsePayout supplies their text.
            parsePayout(this);
		}

        // Runs after every branch, so extMessage falls back to message; an extMessage already set,
        // for instance by an earlier call, is kept.
        if (extMessage == null) extMessage = message;
	}

    /**
     * Returns its argument unchanged.
     */
    public static String highlight(String message) {
        return message;
    }

    private static void parsePayout(Notification item) {
		// Uses the resources from App.the(), not the Resources passed to parseTitleAndMessage.
		Resources res = App.the().getResources();
		item.title = res.getString(R.string.obvitro_market);
		// Quantity 1 selects the form the plural resource defines for one.
		item.message = res.getQuantityString(R.plurals.newsitem_adapter_getty_sold, 1);
	}

    public String getUsernameWithFallback() {
		String username;
		if(user != null) {
			// Prefers fullname and falls back to nickname when fullname is null or empty; nickname
			// is returned as is, so the result can be null. fullname "" with nickname "ana" gives
			// "ana".
			username = TextUtils.isEmpty(user.fullname) ? user.nickname : user.fullname;
		} else {
			username = "";
		}

		return username;
	}
}
