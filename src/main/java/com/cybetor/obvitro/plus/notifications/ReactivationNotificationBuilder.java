/*
 * Turns a server notification into an Android notification. build() picks the channel and large
 * icon by type, then chooses a big picture or big text style from the thumbnail and message. It
 * then chooses the tap target: a web page for market, a browser for other and blog posts, and for
 * page notifications a main screen route picked by item type. When no branch gives an intent it
 * falls back to an empty service intent, and whichever intent results is wrapped in a pending
 * intent. Images load through Picasso's blocking get(), so build() waits on each fetch.
 */
package com.cybetor.obvitro.plus.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.BrowserProxy;
import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.WebTokenActivity;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.router.RouterConstants;
import com.obvitro.traktor.Traktor;
import com.obvitro.traktor.TraktorBundler;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ReactivationNotificationBuilder {

    /**
     * Every build uses this one request code. With FLAG_CANCEL_CURRENT, each new pending intent
     * cancels the one made for the previous notification, so only the latest tap target stays
     * live.
     */
    private static final int REQ_CODE = 2688;
    private static final String TRACK_ACTION = "Entry App";
    public static final String TRACK_ID = "notificationId";

    private final Context context;

    public ReactivationNotificationBuilder(Context context) {
        this.context = context;
    }

    public Notification build(com.obvitro.sdk.Notification rich) {

        // Market notifications go to the "market" channel; every other type goes to
        // "community_updates".
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                isMarket(rich) ? "market" : "community_updates");
        builder.setSmallIcon(R.drawable.actionbar_icon);
        builder.setContentTitle(rich.title);
        builder.setContentText(rich.message);
        builder.setTicker(rich.title);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        // Market notifications always use a bundled icon. Others show the sender's photo only when
        // a user with a photo URL is present; otherwise no large icon is set.
        if (isMarket(rich)) {
            setMarketLargeIcon(builder, R.drawable.ic_notification_market);
        } else if (rich.user != null && rich.user.photoUrl != null) {
            setLargeIcon(builder, rich.user.photoUrl);
        }

        // A thumbnail URL takes priority over the message for the expanded style. The picture is
        // fetched only on API 16 and up and when canIntoInternetz() allows it. If the fetch throws
        // IOException, the style is still set and carries only the summary text.
        if (!TextUtils.isEmpty(rich.thumbUrl)) {
            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
            pictureStyle.setSummaryText(rich.message);
            if (Build.VERSION.SDK_INT >= 16 && UserAgreementFragment.canIntoInternetz()) {
                try {
                    pictureStyle.bigPicture(Picasso.get()
                            .load(rich.thumbUrl)
                            .tag(App.PICASSO_TAG)
                            .config(App.BITMAP_CONFIG)
                            .get());
                } catch (IOException e) {
                    Log.e(this, "Failed to bigPicture", e);
                }
            }
            builder.setStyle(pictureStyle);
        } else if (!TextUtils.isEmpty(rich.message)) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(rich.message);
            builder.setStyle(bigTextStyle);
        }

        // content intent
        Intent intent = null;

        // web link
        if (isMarket(rich)) {
            // The market branch opens the URL through WebTokenActivity and, unlike the other
            // branches, attaches no tracking bundle.
            if (!TextUtils.isEmpty(rich.url)) {
                intent = WebTokenActivity.getIntent(context, Uri.parse(rich.url));
            }
        }
        // url_type
        else if (isOther(rich) || isBlogPost(rich)) {
            // A missing URL leaves intent null here, which later selects the fallback service
            // intent.
            if (!TextUtils.isEmpty(rich.url)) {
                intent = BrowserProxy.createIntent(context, rich.url);
                intent.putExtra("com.cybetor.obvitro.plus.utils.Track.Key.actionBundle", TraktorBundler.bundle(getAction(rich)));
            }
        }
        // deeplink
        else if (isPage(rich)) {

            // Page notifications pick a route from itemType. isAlbum and isPhoto already require
            // the object to be present, so their inner checks only add the non-empty id test. An
            // unknown itemType leaves intent null.
            if (isCamera(rich)) {
                intent = getMainActivityBaseIntent(rich);
                intent.putExtras(Navigate.to("upload").build().route());
            } else if (isAlbum(rich)) {
                if (rich.album != null && !TextUtils.isEmpty(rich.album.id)) {
                    intent = getMainActivityBaseIntent(rich);
                    intent.putExtras(Navigate.to(RouterConstants.PATH_ALBUMPHOTOS(rich.album.id)).build().route());
                }
            } else if (isPhoto(rich)) {
                if (rich.photo != null && !TextUtils.isEmpty(rich.photo.id)) {
                    intent = getMainActivityBaseIntent(rich);
                    // Photo pages open the comments route, with the slideshow flag set from
                    // whether the device is a tablet.
                    intent.putExtras(Navigate.to(RouterConstants.PATH_COMMENTS(rich.photo.id))
                            .slideshow(DeviceInfo.get(App.the()).isTablet)
                            .build().route());
                }
            } else if (isMissions(rich)) {
                intent = getMainActivityBaseIntent(rich);
                intent.putExtras(Navigate.to("_missions").build().route());
            } else if (isMission(rich)) {
                if (rich.mission != null) {
                    intent = getMainActivityBaseIntent(rich);
                    // Like album and photo, a mission page without a mission object leaves intent null.
                    intent.putExtras(Navigate.to(RouterConstants.PATH_MISSION(rich.mission.id)).build().route());
                }
            } else if (isFriends(rich)) {
                intent = getMainActivityBaseIntent(rich);
                intent.putExtras(Navigate.to("home?tabPage=feed/follow").build().route());
            } else if (isDiscover(rich)) {
                intent = getMainActivityBaseIntent(rich);
                // Opens the home screen on the tab path built from the delegate's home page.
                intent.putExtras(Navigate.to("home?tabPage=" + RouterConstants.PATH_NEWHOME(com.obvitro.base.App.delegate().getHomePage()))
                        .build().route());
            } else if (isPopular(rich)) {
                intent = getMainActivityBaseIntent(rich);
                intent.putExtras(Navigate.to("popular").build().route());
            }
        }

        // fall back to an empty service intent
        if (intent == null) {
            // This intent carries only the empty flag and no tracking bundle, so the service
            // returns at once.
            intent = RichNotificationService.createEmptyServiceIntent(context);
        }

        // Added to whichever intent was chosen, including the fallback.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, REQ_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    /**
     * Each main screen route starts from this intent. It carries the bundled launch event under
     * the action bundle key that the service also reads.
     */
    private Intent getMainActivityBaseIntent(com.obvitro.sdk.Notification rich) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("com.cybetor.obvitro.plus.utils.Track.Key.actionBundle", TraktorBundler.bundle(getAction(rich)));
        return intent;
    }

    private static boolean isCamera(com.obvitro.sdk.Notification notification) {
        return "camera".equals(notification.itemType);
    }

    private static boolean isAlbum(com.obvitro.sdk.Notification notification) {
        // without the album item notification is not interesting
        return "album".equals(notification.itemType) && notification.album != null;
    }

    private static boolean isPhoto(com.obvitro.sdk.Notification notification) {
        // without the photo item notification is not interesting
        return "photo".equals(notification.itemType) && notification.photo != null;
    }

    private static boolean isMissions(com.obvitro.sdk.Notification notification) {
        return "missions".equals(notification.itemType);
    }

    private static boolean isMission(com.obvitro.sdk.Notification notification) {
        return "mission".equals(notification.itemType);
    }

    private static boolean isFriends(com.obvitro.sdk.Notification notification) {
        return "friends".equals(notification.itemType);
    }

    private static boolean isPopular(com.obvitro.sdk.Notification notification) {
        return "popular".equals(notification.itemType);
    }

    private static boolean isDiscover(com.obvitro.sdk.Notification notification) {
        return "discover".equals(notification.itemType);
    }

    /**
     * Unlike the item checks above, this check and the three below test the top-level type field.
     */
    private static boolean isOther(com.obvitro.sdk.Notification notification) {
        return "other".equals(notification.type);
    }

    private static boolean isBlogPost(com.obvitro.sdk.Notification notification) {
        return "blogPost".equals(notification.type);
    }

    private static boolean isPage(com.obvitro.sdk.Notification notification) {
        return "page".equals(notification.type);
    }

    private static boolean isMarket(com.obvitro.sdk.Notification notification) {
        return "market".equals(notification.type);
    }

    /**
     * Builds an app launch event marked as a system push. The notification type is attached only
     * when it is non-empty.
     */
    private Traktor.Event getAction(com.obvitro.sdk.Notification notification) {
        Traktor.app_launch b = (Traktor.app_launch) Traktor.app_launch.with().launch_type().system_push();
        if (!TextUtils.isEmpty(notification.type)) {
            b.notification_type().value(notification.type);
        }
        return b;
    }

    /**
     * Fetches the image resized to the platform large icon size and center-cropped. Any Throwable
     * is logged and the icon is left unset, so a failed load does not end the build.
     */
    private void setLargeIcon(NotificationCompat.Builder builder, String url) {
        if (url != null && UserAgreementFragment.canIntoInternetz()) {
            try {
                builder.setLargeIcon(Picasso.get()
                        .load(url)
                        .tag(App.PICASSO_TAG)
                        .resizeDimen(android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height)
                        .centerCrop()
                        .get());
            } catch (Throwable e) {
                Log.e(this, "Failed to setLargeIcon", e);
            }
        }
    }

    /**
     * Loads a bundled drawable, so unlike setLargeIcon it is not gated on canIntoInternetz(). A
     * failure is logged and leaves no icon.
     */
    private void setMarketLargeIcon(NotificationCompat.Builder builder, int resId) {
        try {
            builder.setLargeIcon(Picasso.get().load(resId).get());
        } catch (Throwable e) {
            Log.e(this, "Failed to setLargeIcon", e);
        }
    }
}
