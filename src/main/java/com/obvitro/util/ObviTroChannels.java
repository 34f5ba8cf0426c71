/*
 * Registers the app's notification channels with the system on Android 8.0 and later. initChannels
 * builds four channels (personal, market, upload and community updates), each with a localized
 * name and description read from App resources and its own importance. It then submits each one to
 * the NotificationManager.
 */
package com.obvitro.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.StringRes;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;

import java.util.Arrays;
import java.util.List;

@TargetApi(Build.VERSION_CODES.O)
public class ObviTroChannels {
    /**
     * Channel ids used to post notifications. The system keeps channels by id, so renaming a
     * constant creates a separate channel rather than changing the old one.
     */
    public static final String PERSONAL = "personal";
    public static final String MARKET = "market";
    public static final String UPLOAD = "upload";
    public static final String COMMUNITY_UPDATES = "community_updates";
    public static final String ROLL = "roll_ongoing_channel";

    /**
     * Can run on every start: creating a channel whose id already exists updates its name and
     * description instead of adding a second one.
     */
    public static void initChannels() {
        NotificationManager notificationManager = (NotificationManager) App.the().getSystemService(Context.NOTIFICATION_SERVICE);
        // Market is the only channel at IMPORTANCE_HIGH. Upload and community updates are LOW, so
        // they post without sound.
        List<NotificationChannel> channels = Arrays.asList(
                createChannel(
                        PERSONAL,
                        R.string.personal,
                        R.string.personal_description,
                        NotificationManager.IMPORTANCE_DEFAULT
                ),
                createChannel(
                        MARKET,
                        R.string.obvitro_market,
                        R.string.market_channel_description,
                        NotificationManager.IMPORTANCE_HIGH
                ),
                createChannel(
                        UPLOAD,
                        R.string.upload,
                        R.string.upload_channel_description,
                        NotificationManager.IMPORTANCE_LOW
                ),
                createChannel(
                        COMMUNITY_UPDATES,
                        R.string.community_updates,
                        R.string.community_channel_description,
                        NotificationManager.IMPORTANCE_LOW
                )
        );

        // Save the notification channels
        for (NotificationChannel channel : channels)
            notificationManager.createNotificationChannel(channel);
    }

    private static NotificationChannel createChannel(String id, @StringRes int nameRes, @StringRes int descRes, int importance){
        Resources resources = App.the().getResources();
        String name = resources.getString(nameRes);
        String description = resources.getString(descRes);

        // The name is read from resources at call time, so it follows the current locale whenever
        // initChannels runs again.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);

        return channel;
    }
}
