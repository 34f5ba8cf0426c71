/*
 * Turns a push message bundle into a system notification through three calls. with checks the
 * payload version, parses the news item and, for a nearby action, fills the path with the current
 * location. build configures the notification and its tap intent for a given context, and
 * notification posts it. with throws for an unsupported version, a missing location or a bad
 * payload, so no handler exists for such messages.
 */
package com.obvitro.ui.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.WebRequest;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.router.NewsIconPlugin;
import com.obvitro.router.Router;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.News2;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class NewsPushHandler {

    public static final int VERSION = 2;
    public static final int NOTIFICATION_ID = 9704;
    public static final String THIS_IS_NOT_WHAT_AGREED_UPON = "https://www.photoapp.example/open";
    public static final String THIS_IS_WHAT_AGREED_UPON = "photoapp://open";
    private static final int REQ_CODE = 2689;

    public News2 news;
    Context context;

    NotificationCompat.Builder notificationBuilder;

    public static NewsPushHandler with(Bundle bundle) throws Exception {
        Object temp = bundle.get("version");
        // A missing version, or one of another type, stays at Integer.MAX_VALUE and is rejected as
        // too new; "2" or 2 passes, while 3 throws.
        int _version = Integer.MAX_VALUE;
        if( temp instanceof String ) _version = Integer.parseInt(temp.toString().trim());
        else if( temp instanceof Number ) _version = ((Number) temp).intValue();
        if( _version > VERSION ) {
            throw new IllegalStateException("future unsupported version of news");
        }

        News2 news = News2.fromJSON(new JSONObject(bundle.getString("payload")));
        Uri uri = Uri.parse(news.action);
        // Only the path is compared, so any scheme or host with the path /nearby is rewritten to
        // the PATH_NEARBY form, carrying latitude and longitude as decimal strings.
        if( "/nearby".equals(uri.getPath()) ) {
            Location location = App.the().getFusedLocationProvider().getLocation();
            if( location != null ) {
                news.action = uri.buildUpon()
                        .path(RouterConstants.PATH_NEARBY(Double.toString(location.getLatitude()), Double.toString(location.getLongitude())))
                        .build().toString();
            }
            else {
                throw new IllegalStateException("photoapp://open/nearby was sent but no location was available");
            }
        }

        NewsPushHandler result = new NewsPushHandler();
        result.news = news;
        return result;
    }

    public NewsPushHandler build(Context context) {
        this.context = context;

        // Posts on the "community_updates" channel; auto-cancel removes the notification when it
        // is tapped.
        notificationBuilder = new NotificationCompat.Builder(context, "community_updates");
        notificationBuilder.setSmallIcon(R.drawable.actionbar_icon);
        notificationBuilder.setContentTitle(news.headline);
        notificationBuilder.setContentText(news.text);
        notificationBuilder.setTicker(news.headline);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);

        int res = 0;
        Uri uri = null;
        // Any failure here, such as a malformed action or a path the Router has no output for,
        // leaves res at 0 and uri possibly null, and the notification is still built.
        try {
            // in case they send the old agreed upon and not the newly agreed upon
            if( news.action.startsWith(THIS_IS_NOT_WHAT_AGREED_UPON) ) news.action = news.action.replace(THIS_IS_NOT_WHAT_AGREED_UPON, THIS_IS_WHAT_AGREED_UPON);
            uri = Uri.parse(news.action);
            res = Router.from(App.the()).outputFor(uri.getPath()).getInt(NewsIconPlugin.KEY_RES_ID, 0);
        } catch(Exception ex) {
            // ignore
        }
        setLargeIcon(notificationBuilder, res, context);

        Intent notificationIntent = new Intent(context, WebRequest.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.setData(uri);
        notificationIntent.putExtra("WebRequest.key.isPush", true);
        // A fixed request code with FLAG_CANCEL_CURRENT replaces the pending intent of any earlier
        // push, so only the latest tap target stays live.
        PendingIntent pendingNotificationIntent =
                PendingIntent.getActivity(context, REQ_CODE, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setContentIntent(pendingNotificationIntent);

        return this;
    }

    public void notification() {
        // news is set only by with and notificationBuilder only by build, so calling this before
        // build just logs a warning.
        if( notificationBuilder == null || news == null ) {
            Log.w(this, "Failed to build reactivation notification");
            return;
        }

        Log.d(this, "Reactivation notification build successfully");

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The fixed NOTIFICATION_ID makes each new push replace the one already shown.
            nm.notify(NOTIFICATION_ID, notificationBuilder.build());
        } catch(Exception ex) {
            // ignore
        }
    }

    private static void setLargeIcon(NotificationCompat.Builder builder, int res, Context context) {
        try {
            // Picasso's get() loads the bitmap synchronously on the calling thread. Any failure is
            // logged, and the notification goes out without a large icon.
            builder.setLargeIcon(Picasso.get().load(res).get());
        } catch (Throwable t) {
            Log.e(NewsPushHandler.class, "Failed to setLargeIcon", t);
        }
    }

}
