/*
 * Turns a stored list of server notifications into one Android system notification, or into null
 * when nothing should be shown. build first strips null entries through a storage transaction. A
 * single item is then dispatched by its type string to a per-type builder, while several items are
 * scanned to pick an aggregate layout: all likes, all comments or mentions, all invites, or a
 * mixed inbox. Every layout starts from getBaseBuilder, optionally wrapped in a big-picture,
 * big-text or inbox style, and gets PendingIntents that open MainActivity with a Navigate route
 * and a Traktor tracking bundle. Request codes also serve as the tracked button position, and
 * static helpers cancel notification id 2547 and clear NotificationStorage.
 */
package com.cybetor.obvitro.plus.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.SubNav;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.storage.NotificationStorage;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.Album;
import com.obvitro.storage.Storage;
import com.obvitro.traktor.Traktor;
import com.obvitro.traktor.TraktorBundler;
import com.obvitro.ui.decorator.NewsDecorator;
import com.obvitro.utils.Threading;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Random;

/**
 * Holds no state beyond the Context, so an instance can be rebuilt freely. Images are fetched with
 * Picasso's blocking get(), which Picasso refuses on the main thread, so build and the per-type
 * builders must be called from a background thread.
 */
public class ActivityNotificationBuilder {

    /**
     * RemoteInput result key for the wearable reply action added in buildCommentMention. It is
     * public so code that receives the reply can look the typed text up under the same key.
     */
    public static final String KEY_VOICE_REPLY = "ActivityNotificationBuilder.key.voiceReply";
    /**
     * Used for string and resource lookups and as the owner of every PendingIntent created here.
     */
    private final Context context;

    /**
     * Request code for the click-on-the-single-notification-item intent
     */
    private static final int REQ_CODE = 3245;
    /**
     * Request code for the first button
     */
    private static final int REQ_CODE_B1 = 4298;

    /**
     * Request code for the second button
     */
    private static final int REQ_CODE_B2 = 7257;

    /**
     * Request code for the delete intent that getBaseBuilder attaches to every notification. It is
     * kept apart from the tap and button codes, and position never receives it.
     */
    private static final int REQ_CODE_DELETE = 1987;

    private static final String TRACK_ITEM_TYPE = "itemType";
    private static final String TRACK_TYPE = "newsType";
    public static final String TRACK_SCREEN = "entry_screen";
    private static final String TRACK_ACTION = "Entry App";
    private static final String TRACK_QUANTITY = "count";

    /**
     * Keeps the given Context for the whole lifetime of the builder.
     */
    public ActivityNotificationBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the list is empty after null removal, when a single item has an unhandled
     * type or the type "commentAfter", or when any Exception is thrown while building. Otherwise
     * it returns a built Notification. A single item goes to a type-specific builder, and several
     * items go to one aggregate layout chosen from the flags computed in the loop.
     */
    public Notification build(Storage<com.obvitro.sdk.Notification>.List list) {
        // remove nulls
        Storage<com.obvitro.sdk.Notification>.List transaction = list.transaction();
        // Walks backwards so that removing index i never shifts an entry that is still to be
        // visited. For [a, null, null], i=2 removes one null, i=1 removes the other, and i=0 keeps
        // a.
        for (int i = transaction.size() - 1; i >= 0; --i) {
            if (transaction.get(i) == null) {
                transaction.remove(i);
            }
        }
        // The count below is read after commit, so the removals made on the transaction are what
        // it sees.
        transaction.commit();

        final int notificationCount = list.size();
        // Returning here comes before reloadNews, so an empty list does not trigger a news reload.
        if (notificationCount == 0) {
            return null;
        }
        // Runs for every non-empty list, even when a later branch ends up returning null.
        NewsDecorator.reloadNews(true);
        // Missing fields such as a null photo or user raise exceptions inside the branches below;
        // the catch turns any of them into a logged error and a null result.
        try {
            if (list.size() == 1) {
                com.obvitro.sdk.Notification n = list.get(0);
                // Each type is compared with a constant's equals, so a null type matches nothing
                // and falls through to the final return null. "comment" and "commentMention" share
                // one builder, and "follow", "fbFriend" and "twFriend" share buildNewUser, which
                // chooses the button label by type.
                if ("like".equals(n.type))
                    return buildLike(n);
                if ("follow".equals(n.type))
                    return buildNewUser(n);
                if ("comment".equals(n.type))
                    return buildCommentMention(n);
                if ("commentMention".equals(n.type))
                    return buildCommentMention(n);
                if ("albumContributor".equals(n.type)) // the push that notifies your community updates
                    return buildContextual(n, "community_updates");
                if ("albumInvite".equals(n.type))
                    return buildInvite(n);
                if ("fbFriend".equals(n.type))
                    return buildNewUser(n);
                if ("twFriend".equals(n.type))
                    return buildNewUser(n);
                // This type is suppressed on purpose: nothing is posted for a lone item of it.
                if ("commentAfter".equals(n.type)) {
                    return null;
                }
                if ("taggedPerson".equals(n.type)) // tag my photo
                    return buildPhotoTag(n);
                if ("photoSold".equals(n.type) || "photoSoldGetty".equals(n.type)) // someone bought a photo on the marketplace
                    return buildRequestPayout(n);
            } else {
                // Each flag starts at 1 and is cleared to 0 by the first item that breaks it. It
                // stays 1 only if every item agrees. Three likes on the same photo keep
                // likesInAggregate and photoInAggregate at 1.
                int likesInAggregate = 1;
                // The type flags are mutually exclusive once the list has at least one item,
                // because one item cannot have two types. So at most one of likes, comments,
                // mentions and invites survives the loop.
                int commentsInAggregate = 1;
                int photoInAggregate = 1;
                int userInAggregate = 1;
                int mentionsInAggregate = 1;
                int invitesInAggregate = 1;
                // Chooses which item's name is shown in two of the like layouts, so the same list
                // can produce different text on different calls.
                Random rnd = new Random();
                String randomPhotoUrl = null;
                String randomUser = null;
                String groupingAlbumId = null;
                // The flags are only ever cleared inside this loop, never set back to 1, so a
                // single mismatching item decides the outcome.
                for (com.obvitro.sdk.Notification n : list) {
                    if (!"like".equals(n.type)) likesInAggregate = 0;
                    if (!"comment".equals(n.type)) commentsInAggregate = 0;
                    if (!"commentMention".equals(n.type)) mentionsInAggregate = 0;
                    if (!"albumInvite".equals(n.type)) invitesInAggregate = 0;

                    if (n.photo != null) {
                        // The first non-empty photo id becomes the reference. Any item with a
                        // different id, or with no photo, clears photoInAggregate.
                        if (TextUtils.isEmpty(randomPhotoUrl)) {
                            randomPhotoUrl = n.photo.id;
                        } else if (!randomPhotoUrl.equals(n.photo.id)) {
                            photoInAggregate = 0;
                        }
                    } else {
                        photoInAggregate = 0;
                    }

                    if (n.user != null) {
                        // Same rule as for photos, keyed on the user id. An item without a user
                        // clears userInAggregate.
                        if (TextUtils.isEmpty(randomUser)) {
                            randomUser = n.user.id;
                        } else if (!randomUser.equals(n.user.id)) {
                            userInAggregate = 0;
                        }
                    } else {
                        userInAggregate = 0;
                    }

                    if (n.album != null) {
                        if (groupingAlbumId == null) {
                            groupingAlbumId = n.album.id;
                        } else if (!groupingAlbumId.equals(n.album.id)) {

                        }
                    }
                }

                // Each branch below assigns the builder exactly once.
                NotificationCompat.Builder builder = null;

                // Likes are checked first; within likes, one shared photo wins over one shared
                // user, and the general like layout is the fallback.
                if (likesInAggregate != 0) { // agregate likes
                    if (photoInAggregate != 0) {
                        // Every item refers to the same photo here, so only the credited liker
                        // changes with the random pick. For 3 likes, the title receives "3" and
                        // the plural message receives that liker's name and "2" for the others.
                        com.obvitro.sdk.Notification n = list.get(rnd.nextInt(notificationCount));
                        String title = context.getString(R.string.notificationTitleAgr_MultLikeSinglePhoto, Integer.toString(notificationCount));
                        // With the eight-argument overload, the photo URL is the small large icon,
                        // a null big URL makes the expanded large icon fall back to the app icon
                        // resource, and the same photo URL becomes the big picture.
                        builder = getBaseBigPhotoBuild(
                                title,
                                context.getResources().getQuantityString(R.plurals.notificationMsgAgr_Plurals_MultLikeSinglePhoto, notificationCount - 1, n.getUsernameWithFallback(), Integer.toString(notificationCount - 1)),
                                n.photo.photoUrl, null, R.drawable.actionbar_icon, n.photo.photoUrl, notificationCount, "personal");

                        // The tap and the first button open the same photo but use REQ_CODE and
                        // REQ_CODE_B1. With FLAG_CANCEL_CURRENT, identical intents under one
                        // request code would replace each other, and the codes also give tracked
                        // positions 0 and 1.
                        builder.setContentIntent(getViewPhotoPendingIntent(
                                n.photo.id,
                                REQ_CODE,
                                n,
                                notificationCount));
                        builder.addAction(R.drawable.ic_notification_photo,
                                context.getString(R.string.notificationAction_viewPhoto),
                                getViewPhotoPendingIntent(
                                        n.photo.id,
                                        REQ_CODE_B1,
                                        n,
                                        notificationCount)
                        );

                    } else if (userInAggregate != 0) {
                        // All likes come from one user, so the first item supplies the name and
                        // the count fills the message.
                        com.obvitro.sdk.Notification n = list.get(0);
                        builder = getBaseBuilder(
                                context.getString(R.string.notificationTitleAgr_MultLikeSingleUser),
                                context.getString(R.string.notificationMsgAgr_MultLikeSingleUser, n.user.fullname, Integer.toString(notificationCount)),
                                notificationCount, "personal");

                        // The large icon is the first item's photo, even though the liked photos
                        // may differ between items.
                        setLargeIcon(builder, n.photo.photoUrl);

                        builder.setContentIntent(getViewNewsPendingIntent(
                                REQ_CODE,
                                n,
                                notificationCount));
                        // Opens the liker's profile; the tap itself goes to the news tab instead.
                        builder.addAction(R.drawable.ic_notification_profile,
                                context.getString(R.string.notificationAction_viewProfile),
                                getViewUserProfilePendingIntent(
                                        n.user.id,
                                        REQ_CODE_B1,
                                        n,
                                        notificationCount)
                        );

                    } else {
                        // Neither the photo nor the user is shared, so a random item's name is
                        // credited and the plural counts the remaining notificationCount - 1
                        // likes.
                        com.obvitro.sdk.Notification n = list.get(rnd.nextInt(notificationCount));
                        String title = context.getString(R.string.notificationTitleAgr_MultLike, Integer.toString(notificationCount));
                        builder = getBaseBuilder(
                                title,
                                context.getResources().getQuantityString(R.plurals.notificationMsgAgr_Plurals_MultLike, notificationCount - 1, n.getUsernameWithFallback(), Integer.toString(notificationCount - 1)),
                                notificationCount, "personal");
                        builder.setContentIntent(getViewNewsPendingIntent(
                                REQ_CODE,
                                n,
                                notificationCount));

                    }
                } else if (commentsInAggregate != 0 || mentionsInAggregate != 0) {
                    // Exactly one of the two flags can be set here, so the title is the mention
                    // text when every item is a mention and the comment text otherwise.
                    String title = mentionsInAggregate != 0 ? context.getString(R.string.notificationMsgAgr_MultMention, Integer.toString(notificationCount)) : context.getString(R.string.notificationMsgAgr_MultComment, Integer.toString(notificationCount));

                    // Each line is the highlighted author name followed by the comment text. After
                    // the loop, n holds the last item, which the content intent below uses.
                    String[] lines = new String[notificationCount];
                    com.obvitro.sdk.Notification n = null;
                    for (int i = 0; i < notificationCount; ++i) {
                        n = list.get(i);
                        lines[i] = com.obvitro.sdk.Notification.highlight(n.user.fullname) + " " + n.comment.message;
                    }
                    // The first comment's line becomes the collapsed text, and the inbox style
                    // shows at most the last six lines.
                    builder = getBaseInboxBuild(title, lines[0], lines, notificationCount, "personal");
                    // When every comment is on one photo, tapping opens that photo and it becomes
                    // the large icon; otherwise tapping opens the news tab.
                    if (photoInAggregate != 0) {
                        builder.setContentIntent(getViewPhotoPendingIntent(n.photo.id, REQ_CODE, n, notificationCount));
                        setLargeIcon(builder, n.photo.photoUrl);
                    } else {
                        builder.setContentIntent(getViewNewsPendingIntent(REQ_CODE, n, notificationCount));
                    }

                } else if (invitesInAggregate != 0) {
                    String title = context.getString(R.string.notificationTitleAgr_MultInvite);

                    String[] lines = new String[notificationCount];
                    // The collapsed text is the count-based invite message, while each expanded
                    // line is one invite's own message.
                    String l = context.getString(R.string.notificationMsgAgr_MultInvite, Integer.toString(notificationCount));
                    com.obvitro.sdk.Notification n = null;
                    for (int i = 0; i < notificationCount; ++i) {
                        n = list.get(i);
                        lines[i] = n.message;
                    }
                    builder = getBaseInboxBuild(title, l, lines, notificationCount, "personal");

                    // n is the last invite in the list, so its type is what the news intent
                    // tracks.
                    builder.setContentIntent(getViewNewsPendingIntent(REQ_CODE, n, notificationCount));
                } else {
                    // Fallback for lists that do not share a single type.
                    String title = context.getString(R.string.notificationTitleAgr_MultMix);

                    String[] lines = new String[notificationCount];
                    String l = context.getString(R.string.notificationMsgAgr_MultMix, Integer.toString(notificationCount));

                    for (int i = 0; i < notificationCount; ++i) {
                        com.obvitro.sdk.Notification n = list.get(i);
                        String identifier = n.getUsernameWithFallback();
                        // Marks the sender's name inside each line. With identifier "ann" and
                        // message "ann liked your photo", the name is highlighted in place. If the
                        // message lacks the name, the line becomes "ann: message". If there is no
                        // identifier, the raw message is used.
                        if (!TextUtils.isEmpty(identifier) && n.message.contains(identifier)) {
                            lines[i] = n.message.replace(identifier, com.obvitro.sdk.Notification.highlight(identifier));
                        } else if (!TextUtils.isEmpty(identifier)) {
                            lines[i] = com.obvitro.sdk.Notification.highlight(identifier) + ": " + n.message;
                        } else {
                            lines[i] = n.message;
                        }
                    }
                    builder = getBaseInboxBuild(title, l, lines, notificationCount, "personal");
                    // Passing null makes getViewNewsPendingIntent track the type as "mix".
                    builder.setContentIntent(getViewNewsPendingIntent(REQ_CODE, null, notificationCount));
                }

                // Sets the notification's number to the count of aggregated items.
                builder.setNumber(notificationCount);

                if (builder != null) {
                    return builder.build();
                }
            }
        } catch (Exception e) {
            // Logs the failure; execution then reaches the final return null.
            Log.e(this, "Failed to build notification. I bet it's some NullPointerShit", e);
        }

        return null;
    }

    /**
     * Uses the liker's avatar as the large icon and the liked photo as the big picture.
     * photoBigUrl is null and photoBigRes is 0, so no expanded large icon is set. The tap and the
     * first button open the photo, and the second button, REQ_CODE_B2 at position 2, opens the
     * liker's profile.
     */
    private Notification buildLike(com.obvitro.sdk.Notification n) {
        NotificationCompat.Builder builder = getBaseBigPhotoBuild(
                n.title,
                n.message,
                n.user.photoUrl, null, 0, n.photo.photoUrl, 1, "personal");
        builder.setContentIntent(getViewPhotoPendingIntent(
                n.photo.id,
                REQ_CODE,
                n,
                1));
        builder.addAction(R.drawable.ic_notification_photo,
                context.getString(R.string.notificationAction_viewPhoto),
                getViewPhotoPendingIntent(
                        n.photo.id,
                        REQ_CODE_B1,
                        n,
                        1)
        );

        builder.addAction(R.drawable.ic_notification_profile,
                context.getString(R.string.notificationAction_viewProfile),
                getViewUserProfilePendingIntent(
                        n.user.id,
                        REQ_CODE_B2,
                        n,
                        1)
        );

        return builder.build();
    }

    /**
     * Uses the inviter's avatar as the icon and the album cover thumbnail as the big picture; this
     * requires a non-null album and cover photo. The tap and the first button open the album, and
     * the second opens the upload picker with this album attached.
     */
    private Notification buildInvite(com.obvitro.sdk.Notification n) {
        NotificationCompat.Builder builder = getBaseBigPhotoBuild(
                n.title,
                n.message,
                n.user.photoUrl, null, 0, n.album.coverPhoto.thumbUrl, 1, "personal");
        builder.setContentIntent(getViewAlbumPendingIntent(
                n.album.id,
                REQ_CODE,
                n,
                1));
        builder.addAction(R.drawable.ic_notification_album,
                context.getString(R.string.notificationAction_viewAlbum),
                getViewAlbumPendingIntent(
                        n.album.id,
                        REQ_CODE_B1,
                        n,
                        1)
        );

        builder.addAction(R.drawable.ic_notification_photo,
                context.getString(R.string.notificationAction_addPhoto),
                getAddPhotoToAlbumPendingIntent(
                        n.album,
                        REQ_CODE_B2,
                        n,
                        1)
        );

        return builder.build();
    }

    /**
     * Same layout as buildLike, but with only the view-photo button and no profile button.
     */
    private Notification buildPhotoTag(com.obvitro.sdk.Notification n) {
        NotificationCompat.Builder builder = getBaseBigPhotoBuild(
                n.title,
                n.message,
                n.user.photoUrl, null, 0, n.photo.photoUrl, 1, "personal");
        builder.setContentIntent(getViewPhotoPendingIntent(
                n.photo.id,
                REQ_CODE,
                n,
                1));
        builder.addAction(R.drawable.ic_notification_photo,
                context.getString(R.string.notificationAction_viewPhoto),
                getViewPhotoPendingIntent(
                        n.photo.id,
                        REQ_CODE_B1,
                        n,
                        1)
        );

        return builder.build();
    }

    /**
     * The channel comes from the caller, so this layout can post outside the "personal" channel.
     * It needs user, photo and album all present, because it reads the photo for the picture and
     * the album for the second button.
     */
    private Notification buildContextual(com.obvitro.sdk.Notification n, String channel) {
        NotificationCompat.Builder builder = getBaseBigPhotoBuild(
                n.title,
                n.message,
                n.user.photoUrl, null, 0, n.photo.photoUrl, 1, channel);
        builder.setContentIntent(getViewPhotoPendingIntent(
                n.photo.id,
                REQ_CODE,
                n,
                1));
        builder.addAction(R.drawable.ic_notification_photo,
                context.getString(R.string.notificationAction_viewPhoto),
                getViewPhotoPendingIntent(
                        n.photo.id,
                        REQ_CODE_B1,
                        n,
                        1)
        );

        builder.addAction(R.drawable.ic_notification_album,
                context.getString(R.string.notificationAction_viewAlbum),
                getViewAlbumPendingIntent(
                        n.album.id,
                        REQ_CODE_B2,
                        n,
                        1)
        );

        return builder.build();
    }

    /**
     * Expanded text comes from extMessage, with the sender's avatar as the large icon. One
     * PendingIntent, pi, serves both the phone reply button and the wearable reply action, so both
     * open the comments screen prefilled for a reply to the sender.
     */
    private Notification buildCommentMention(com.obvitro.sdk.Notification n) {
        NotificationCompat.Builder builder = getBaseBigTextBuild(
                n.title,
                n.message,
                n.extMessage, n.user.photoUrl, 1, "personal");
        builder.setContentIntent(getViewPhotoPendingIntent(
                n.photo.id,
                REQ_CODE,
                n,
                1));
        builder.addAction(R.drawable.ic_notification_photo,
                context.getString(R.string.notificationAction_viewPhoto),
                getViewPhotoPendingIntent(
                        n.photo.id,
                        REQ_CODE_B1,
                        n,
                        1)
        );

        // The album id is optional here, so a comment on a photo without an album still gets a
        // reply intent.
        PendingIntent pi = getCommentReplyPendingIntent(
                n.photo.id,
                n.user.nickname,
                n.album != null ? n.album.id : null,
                REQ_CODE_B2,
                n,
                1);

        builder.addAction(R.drawable.ic_notification_reply,
                context.getString(R.string.notificationAction_reply),
                pi);

        // Voice or text input is attached only to the wearable action. On the phone, the reply
        // button just opens the comment screen with the keyboard shown.
        RemoteInput remoteInput = new RemoteInput.Builder(KEY_VOICE_REPLY)
                .setLabel(context.getString(R.string.notificationAction_reply))
                .build();
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_notification_reply, context.getString(R.string.notificationAction_reply), pi).addRemoteInput(remoteInput).build();
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .addAction(action);
        builder.extend(wearableExtender);

        return builder.build();
    }

    /**
     * Tapping opens the other user's profile. The follow button appears only when the user is not
     * already followed: "follow" items get the follow-back label, and the friend types get the
     * plain follow label. The profile button always uses REQ_CODE_B2.
     */
    private Notification buildNewUser(com.obvitro.sdk.Notification n) {
        NotificationCompat.Builder builder = getBaseBigTextBuild(
                n.title,
                n.message,
                n.extMessage,
                n.user.photoUrl, 1, "personal");
        builder.setContentIntent(getViewUserProfilePendingIntent(
                n.user.id,
                REQ_CODE,
                n,
                1));

        if (n.user != null) {
            if (!n.user.following) {
                if ("follow".equals(n.type))
                    builder.addAction(R.drawable.ic_notification_follow,
                            context.getString(R.string.notificationAction_followBack),
                            getFollowUserPendingIntent(
                                    n.user.id,
                                    REQ_CODE_B1,
                                    n,
                                    1)
                    );
                else
                    builder.addAction(R.drawable.ic_notification_follow,
                            context.getString(R.string.notificationAction_follow),
                            getFollowUserPendingIntent(
                                    n.user.id,
                                    REQ_CODE_B1,
                                    n,
                                    1)
                    );
            }
        }

        builder.addAction(R.drawable.ic_notification_profile,
                context.getString(R.string.notificationAction_viewProfile),
                getViewUserProfilePendingIntent(
                        n.user.id,
                        REQ_CODE_B2,
                        n,
                        1));

        return builder.build();
    }

    /**
     * Calls the nine-argument overload so the market icon resource serves as both the large icon
     * and the expanded large icon, while the sold photo is the big picture. It posts on the
     * "market" channel. The tap and the button both open the payout page; the "photoSoldGetty"
     * type switches the campaign value.
     */
    private Notification buildRequestPayout(com.obvitro.sdk.Notification n) {
        NotificationCompat.Builder builder = getBaseBigPhotoBuild(
                n.title,
                n.message,
                null, R.drawable.ic_notification_market, null, R.drawable.ic_notification_market, n.photo.photoUrl, 1, "market");
        builder.setContentIntent(getRequestPayoutPendingIntent(
                REQ_CODE,
                "photoSoldGetty".equals(n.type)));

        builder.addAction(R.drawable.ic_notification_payout,
                context.getString(R.string.newsitem_adapter_request_payout),
                getRequestPayoutPendingIntent(
                        REQ_CODE_B1,
                        "photoSoldGetty".equals(n.type)));

        return builder.build();
    }

    /*
     * PendingIntent creators
     */

    private PendingIntent getViewPhotoPendingIntent(
            String photoId, int requestCode, com.obvitro.sdk.Notification notification, int count) {
        // Marks the launch as a system push into photo details, with the formatted notification
        // type and the position derived from the request code (REQ_CODE gives 0, REQ_CODE_B1 gives
        // 1). A photo_details_view event is bundled along with it.
        Bundle baseBundle = TraktorBundler.bundle(Traktor.app_launch.with()
                .launch_type().system_push()
                .entry_screen().photo_details()
                .notification_type().value(formatNotificationType(notification.type))
                .notification_position(position(requestCode)),
                Traktor.photo_details_view.with());

        // The comments route opens as a slideshow on tablets, as reported by DeviceInfo.
        Navigate navigate = Navigate.to(RouterConstants.PATH_COMMENTS(photoId))
                .slideshow(DeviceInfo.get(App.the()).isTablet)
                .addTrackBundle(baseBundle)
                .build();

        Intent intent = getMainIntent(navigate);

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent that matches this one under the same
        // request code, so the new extras take effect instead of stale ones.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Tracks the entry screen as "own_profile" when the target is the signed-in user, and as
     * "profile" otherwise.
     */
    private PendingIntent getViewUserProfilePendingIntent(
            String userId, int requestCode, com.obvitro.sdk.Notification notification, int count) {
        String type = "profile";
        if (App.isSelf(userId)) {
            type = "own_profile";
        }

        Bundle baseBundle = TraktorBundler.bundle(Traktor.app_launch.with()
                .launch_type().system_push()
                .entry_screen().value(type)
                .notification_type().value(formatNotificationType(notification.type))
                .notification_position(position(requestCode)),
                Traktor.profile_view.with().source("notification"));

        // The user id goes through SubNav.normalizeUserId before it is put into the route path.
        Navigate navigate = Navigate.to(RouterConstants.PATH_USERPHOTOS(SubNav.normalizeUserId(userId)))
                .addTrackBundle(baseBundle)
                .build();

        Intent intent = getMainIntent(navigate);

        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getViewAlbumPendingIntent(
            String albumId, int requestCode, com.obvitro.sdk.Notification notification, int count) {
        // Unlike the photo and profile intents, this bundle carries only the app_launch event,
        // with no extra view event.
        Bundle baseBundle = TraktorBundler.bundle(Traktor.app_launch.with()
                .launch_type().system_push()
                .entry_screen().album()
                .notification_type().value(formatNotificationType(notification.type))
                .notification_position(position(requestCode)));

        Navigate navigate = Navigate.to(RouterConstants.PATH_ALBUMPHOTOS(albumId))
                .addTrackBundle(baseBundle)
                .build();

        Intent intent = getMainIntent(navigate);

        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getAddPhotoToAlbumPendingIntent(
            Album album, int requestCode, com.obvitro.sdk.Notification notification, int count) {
        Bundle baseBundle = TraktorBundler.bundle(Traktor.app_launch.with()
                .launch_type().system_push()
                .entry_screen().upload_photo_picker()
                .notification_type().value(formatNotificationType(notification.type))
                .notification_position(position(requestCode)));

        // Routes to the upload screen with the Album object attached, so the picker starts
        // targeted at that album.
        Navigate navigate = Navigate.to("upload")
                .addTrackBundle(baseBundle)
                .add(album).build();

        Intent intent = getMainIntent(navigate);

        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getCommentReplyPendingIntent(
            String photoId, String nickname, String optAlbumId, int requestCode, com.obvitro.sdk.Notification notification, int count) {
        // For nickname "bob", the comments path gains a replyTo parameter holding
        // SubNav.encode("@bob ") and showKeyboard=true, so the input opens prefilled.
        String commentsPath = RouterConstants.PATH_COMMENTS(photoId)
                + "?replyTo=" + SubNav.encode("@" + nickname + " ")
                + "&showKeyboard=true";

        Bundle baseBundle = TraktorBundler.bundle(Traktor.app_launch.with()
                .launch_type().system_push()
                .entry_screen().photo_details()
                .notification_type().value(formatNotificationType(notification.type))
                .notification_position(position(requestCode)),
                Traktor.photo_details_view.with());

        Navigate navigate = Navigate.to(commentsPath)
                .addTrackBundle(baseBundle)
                .build();

        Intent intent = getMainIntent(navigate);

        // FLAG_MUTABLE is required here because this PendingIntent backs a RemoteInput action, and
        // the system must write the reply results into its intent.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private PendingIntent getFollowUserPendingIntent(
            String userId, int requestCode, com.obvitro.sdk.Notification notification, int count) {
        // Targets RichNotificationService rather than MainActivity, so following happens without
        // opening the app. The tracking bundle travels under its own extra key.
        Intent intent = RichNotificationService.createFollowUserIntent(context, userId);
        intent.putExtra("com.cybetor.obvitro.plus.utils.Track.Key.actionBundle",
                TraktorBundler.bundle(Traktor.app_launch.with()
                        .launch_type().system_push()
                        .entry_screen().news()
                        .notification_type().value(formatNotificationType(notification.type))
                        .notification_position(Integer.valueOf(position(requestCode)))));
        // getService is used because the intent above addresses a service, not an activity.
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getViewNewsPendingIntent(int requestCode, com.obvitro.sdk.Notification optNotification, int count) {
        // A null notification comes from the mixed inbox, which tracks its type as "mix". No
        // position is added to this bundle.
        String type = optNotification == null ? "mix" : optNotification.type;
        String itemType = optNotification == null ? "null" : optNotification.itemType;

        Bundle baseBundle = TraktorBundler.bundle(Traktor.app_launch.with()
                .launch_type().system_push()
                .entry_screen().news()
                .notification_type().value(formatNotificationType(type)));

        // Opens the home screen on its news tab.
        Navigate navigate = Navigate.to("home?tabPage=_news")
                .addTrackBundle(baseBundle)
                .build();

        Intent intent = getMainIntent(navigate);

        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getRequestPayoutPendingIntent(int requestCode, boolean getty) {
        // Builds the payout address with utm query parameters, and the campaign value depends on
        // the getty flag. No tracking bundle is attached to this route.
        String url = Uri.parse("https://www.photoapp.example/market/sell/payout").buildUpon()
                .appendQueryParameter("utm_source", "inapp")
                .appendQueryParameter("utm_medium", "push")
                .appendQueryParameter("utm_campaign", getty ? "payout_getty" : "payout_obvitro")
                .build().toString();

        // The route opens the in-app webview on the built address.
        Navigate intent = Navigate.to("webview").addUrl(url).build();

        Intent mainIntent = getMainIntent(intent);

        return PendingIntent.getActivity(context, requestCode, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Attached as the delete intent of every notification through getBaseBuilder, so dismissing
     * starts RichNotificationService. Because the request code is fixed, all notifications share
     * one PendingIntent.
     */
    private PendingIntent getDismissNotificationsPendingIntent(int count) {
        Intent intent = new Intent(context, RichNotificationService.class);
        return PendingIntent.getService(context, REQ_CODE_DELETE, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /*
     * Utils
     */

    private Intent getMainIntent(Navigate navigate) {
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the
        // task, so the route is delivered to that instance instead of being stacked on top.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // inject properties into the intent
        intent.putExtras(navigate.route());
        return intent;
    }

    /**
     * Null-safe: returns the string "null" for a missing notification or item type.
     */
    private String itemType(com.obvitro.sdk.Notification n) {
        if (n == null || n.itemType == null) {
            return "null";
        }
        return n.itemType;
    }

    /**
     * Full form of the big-picture helper. The large icon uses the resource only when the URL is
     * empty and the resource is positive; otherwise it goes through the URL path, which does
     * nothing for null. The expanded large icon prefers the URL, when allowed, over the resource.
     * Image failures are logged and the notification is still built without that image.
     */
    private NotificationCompat.Builder getBaseBigPhotoBuild(String title, String text, String photoSmallUrl, int photoSmallRes, String photoBigUrl, int photoBigRes, String collapseImageUrl, int notificationCount, String channelId) {
        NotificationCompat.Builder builder = getBaseBuilder(title, text, notificationCount, channelId);
        if (TextUtils.isEmpty(photoSmallUrl) && photoSmallRes > 0)
            setLargeIcon(builder, photoSmallRes);
        else
            setLargeIcon(builder, photoSmallUrl);
        NotificationCompat.BigPictureStyle bpStyle = new NotificationCompat.BigPictureStyle();
        // The summary shown under the expanded picture is the same HTML-parsed text as the
        // collapsed content.
        bpStyle.setSummaryText(Html.fromHtml(text));

        // Big-picture styling needs API 16; below that, only the base builder and large icon
        // apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (photoBigUrl != null && UserAgreementFragment.canIntoInternetz()) {
                try {
                    // Loaded only when UserAgreementFragment.canIntoInternetz() is true; an
                    // OutOfMemoryError is caught alongside IOException so that a large bitmap
                    // cannot abort the whole build.
                    bpStyle.bigLargeIcon(Picasso.get().load(photoBigUrl).tag(App.PICASSO_TAG).get());
                } catch (IOException e) {
                    Log.e(this, "Failed to bigLargeIcon", e);
                } catch (OutOfMemoryError e) {
                    Log.e(this, "OutOfMemoryError. Failed to bigLargeIcon", e);
                }
            } else if (photoBigRes > 0)
                bpStyle.bigLargeIcon(BitmapFactory.decodeResource(context.getResources(), photoBigRes));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && UserAgreementFragment.canIntoInternetz()) {
            try {
                // The big picture always comes from collapseImageUrl and is decoded with
                // App.BITMAP_CONFIG. It is skipped when network loading is not allowed.
                bpStyle.bigPicture(Picasso.get().load(collapseImageUrl).tag(App.PICASSO_TAG).config(App.BITMAP_CONFIG).get());
            } catch (IOException e) {
                Log.e(this, "Failed to bigPicture", e);
            } catch (OutOfMemoryError e) {
                Log.e(this, "OutOfMemoryError. Failed to bigPicture", e);
            }
        }
        builder.setStyle(bpStyle);

        return builder;
    }

    /**
     * Passes 0 as the small resource, so callers of this overload always take the URL path for the
     * large icon.
     */
    private NotificationCompat.Builder getBaseBigPhotoBuild(String title, String text, String photoSmallUrl, String photoBigUrl, int photoBigRes, String collapseImageUrl, int notificationCount, String channelId) {
        return getBaseBigPhotoBuild(title, text, photoSmallUrl, 0, photoBigUrl, photoBigRes, collapseImageUrl, notificationCount, channelId);
    }

    /**
     * The collapsed text is text, and the expanded view shows bigText parsed as HTML.
     */
    private NotificationCompat.Builder getBaseBigTextBuild(String title, String text, String bigText, String photoUrl, int notificationCount, String channelId) {
        NotificationCompat.Builder builder = getBaseBuilder(title, text, notificationCount, channelId);
        setLargeIcon(builder, photoUrl);
        NotificationCompat.BigTextStyle btStyle = new NotificationCompat.BigTextStyle();
        btStyle.bigText(Html.fromHtml(bigText));
        builder.setStyle(btStyle);

        return builder;
    }

    /**
     * Adds at most the last six lines. With 9 lines, indexes 3 to 8 are shown and the summary
     * string is formatted with 3 for the hidden lines; with 6 or fewer, every line is shown and
     * the summary is empty.
     */
    private NotificationCompat.Builder getBaseInboxBuild(String title, String text, String[] lines, int notificationCount, String channelId) {
        NotificationCompat.Builder builder = getBaseBuilder(title, text, notificationCount, channelId);
        NotificationCompat.InboxStyle iStyle = new NotificationCompat.InboxStyle();

        int len = lines.length;
        for (int i = Math.max(0, len - 6); i < len; ++i) {
            iStyle.addLine(Html.fromHtml(lines[i]));
        }
        if (len > 6) {
            iStyle.setSummaryText(context.getString(R.string.notificationSummary, len - 6));
        } else {
            iStyle.setSummaryText("");
        }
        builder.setStyle(iStyle);

        return builder;
    }

    /**
     * An empty or null title falls back to the mixed-aggregate title for both the title and the
     * ticker. Every notification built here gets the current time, the shared dismiss intent and
     * lights-only defaults.
     */
    public NotificationCompat.Builder getBaseBuilder(String title, String text, int notificationCount, String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.actionbar_icon);
        builder.setContentTitle(TextUtils.isEmpty(title) ? context.getResources().getString(R.string.notificationTitleAgr_MultMix) : title);
        builder.setContentText(Html.fromHtml(text));
        builder.setTicker(TextUtils.isEmpty(title) ? context.getResources().getString(R.string.notificationTitleAgr_MultMix) : title);

        builder.setWhen(System.currentTimeMillis());

        builder.setDeleteIntent(getDismissNotificationsPendingIntent(notificationCount));

        // lights only, no vibration
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        // Clears any vibration pattern, so none is set alongside the lights-only defaults.
        builder.setVibrate(null);
        return builder;
    }

    /**
     * Loads the URL as a square bitmap, sized to the platform's large-icon width in both
     * directions and center-cropped. A null URL or no network permission leaves the icon unset,
     * and load failures are only logged.
     */
    @SuppressLint("InlinedApi")
    private void setLargeIcon(NotificationCompat.Builder builder, String url) {
        if (url != null && UserAgreementFragment.canIntoInternetz()) {
            try {
                builder.setLargeIcon(Picasso.get()
                        .load(url)
                        .tag(App.PICASSO_TAG)
                        .resizeDimen(android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_width)
                        .centerCrop()
                        .get());
            } catch (IOException e) {
                Log.e(this, "Failed to setLargeIcon", e);
            } catch (OutOfMemoryError e) {
                Log.e(this, "OutOfMemoryError. Failed to setLargeIcon", e);
            }
        }
    }

    /**
     * Decodes a drawable resource as the large icon; resource 0 or negative is ignored. Any
     * Throwable during decoding is logged rather than propagated.
     */
    @SuppressLint("InlinedApi")
    private void setLargeIcon(NotificationCompat.Builder builder, int res) {
        if (res > 0) {
            try {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), res));
            } catch (Throwable e) {
                Log.e(this, "Failed to setLargeIcon", e);
            }
        }
    }

    /**
     * Posts clearNotificationSync to the Threading.BG background queue and returns immediately.
     */
    public static void clearNotifications() {
        Threading.BG.post("Notifications, clearNotifications", new Runnable() {
            @Override
            public void run() {
                clearNotificationSync();
            }
        });
    }

    /**
     * Cancels notification id 2547 and empties the stored notification list, in that order and on
     * the calling thread.
     */
    public static void clearNotificationSync() {
        ((NotificationManager) App.the().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2547);
        NotificationStorage.clearNotifications();
    }

    /**
     * Maps the camelCase server types to the tracking names, for example "commentMention" to
     * "comment_mention", and passes every other value through unchanged. The type must be
     * non-null, because a switch on a null String throws NullPointerException.
     */
    private static String formatNotificationType(final String type) {
        String friendlyType;

        switch (type) {
            case "commentMention":
                friendlyType = "comment_mention";
                break;
            case "fbFriend":
                friendlyType = "fbfriend";
                break;
            case "twFriend":
                friendlyType = "twfriend";
                break;
            case "taggedPerson":
                friendlyType = "tagged_person";
                break;
            default:
                friendlyType = type;
                break;
        }

        return friendlyType;
    }

    /**
     * Converts a request code into the tracked slot: the tap gives 0, the first button 1 and the
     * second button 2, and any other code also gives 0.
     */
    private int position(int requestCode) {
        switch (requestCode) {
            case ActivityNotificationBuilder.REQ_CODE:
                return 0;
            case ActivityNotificationBuilder.REQ_CODE_B1:
                return 1;
            case ActivityNotificationBuilder.REQ_CODE_B2:
                return 2;

            default:
                return 0;
        }
    }
}
