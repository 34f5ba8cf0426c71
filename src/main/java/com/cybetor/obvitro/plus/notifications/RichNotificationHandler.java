/*
 * Parses the JSON under the "json" key of push extras into a notification and shows it either as a
 * reactivation notification or as an activity notification. Each activity notification is appended
 * to stored notifications, and the whole stored list is rebuilt into one notification. Each kind
 * is posted under its own fixed id. A new notification therefore replaces the previous one of its
 * kind, while the two kinds can show side by side.
 */
package com.cybetor.obvitro.plus.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.cybetor.obvitro.plus.storage.NotificationStorage;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.sdk.Notification;
import com.obvitro.storage.Storage;

import org.json.JSONObject;

public class RichNotificationHandler {

    public static final int NOTIFICATION_ACTIVITY_ID = 2547;
    public static final int NOTIFICATION__REACTIVATION_ID = 9703;
    private static final String RICH_NOTIFICATION = "json";
    /**
     * Notification types listed here are dropped before storage, with nothing stored or posted.
     */
    private static final String[] NOT_USED = {
        "commentAfter"
    };

    private final Bundle extras;
    private final Context context;
    private Storage<com.obvitro.sdk.Notification>.List list;


    public RichNotificationHandler(Context context, Bundle extras) {
        this.context = context;
        this.extras = extras;
    }

    public void buildAndNotify() {
        final String data = extras.getString(RICH_NOTIFICATION);
        // Any exception while parsing or routing is swallowed, so malformed data produces no
        // notification.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);

                com.obvitro.sdk.Notification notification = new com.obvitro.sdk.Notification(json);

                if (notification.isReactivationNotification()) {
                    reactivationNotification(notification);
                } else {
                    activityNotification(notification);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void reactivationNotification(com.obvitro.sdk.Notification notification) {
        android.app.Notification rn = new ReactivationNotificationBuilder(context).build(notification);
        if (rn != null) {
            Log.d(this, "Reactivation notification build successfully");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                notificationManager.notify(NOTIFICATION__REACTIVATION_ID, rn);
            } catch (Exception ignored) {
            }
        } else {
            Log.w(this, "Failed to build reactivation notification");
        }
    }

    private void activityNotification(com.obvitro.sdk.Notification notification) {
        for (String not : NOT_USED) {
            if (not.equals(notification.type)) {
                return;
            }
        }

        list = NotificationStorage.getNotifications();

        // Parsing runs before the add, so the stored entry keeps the parsed title and message.
        notification.parseTitleAndMessage(context.getResources());

        list.add(notification);

        // Saved synchronously, so storage holds the new entry before anything is built or posted.
        list.saveSync();

        android.app.Notification n = new ActivityNotificationBuilder(context).build(list);

        if (n != null) {
            Log.d(this, "Activity notification build successfully");
            try {
                NotificationManagerCompat.from(context).notify(NOTIFICATION_ACTIVITY_ID, n);
            } catch (Exception ignored) {
            }
        } else {
            Log.w(this, "Failed to build activity notification");
            ActivityNotificationBuilder.clearNotificationSync();
        }
    }
}
