/*
 * Background service for intents coming from notification taps. A tracking bundle, when present,
 * is dispatched first, and an intent marked empty stops there. Any other intent clears the
 * activity notification. A follow request also sends a follow event and starts a follow task for
 * that user.
 */
package com.cybetor.obvitro.plus.notifications;

import android.content.Context;
import android.content.Intent;

import com.cybetor.obvitro.plus.storage.UserStorage;
import com.cybetor.obvitro.plus.tasks.FollowTask;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.traktor.TraktorBundler;
import com.obvitro.util.CrashlyticsIntentService;

public class RichNotificationService extends CrashlyticsIntentService {

    private static final String KEY_EMPTY = "RichNotificationService.key.empty";
    private static final String KEY_FOLLOW_USER_ID = "RichNotificationService.key.followUserId";

    public static Intent createEmptyServiceIntent(Context context) {
        Intent intent = new Intent(context, RichNotificationService.class);
        intent.putExtra(KEY_EMPTY, true);
        return intent;
    }

    public static Intent createFollowUserIntent(Context context, String userId) {
        Intent intent = new Intent(context, RichNotificationService.class);
        intent.putExtra(KEY_FOLLOW_USER_ID, userId);
        return intent;
    }

    public RichNotificationService() {
        super("RichNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // if null do nothing
        if (intent == null) return;

        // Runs before the empty check, so tracking is sent for every intent that carries a bundle.
        if (intent.hasExtra("com.cybetor.obvitro.plus.utils.Track.Key.actionBundle")) {
            // dispatch to traktor
            TraktorBundler.unbundleAndDispatch(intent.getBundleExtra("com.cybetor.obvitro.plus.utils.Track.Key.actionBundle"));
        }

        // if 'empty' there is nothing else to do
        if (intent.hasExtra(KEY_EMPTY)) return;

        // clear the activity notification
        ActivityNotificationBuilder.clearNotificationSync();

        // if this was a follow then we should follow the
        // specified user
        if (intent.hasExtra(KEY_FOLLOW_USER_ID)) {
            String followUserId = intent.getStringExtra(KEY_FOLLOW_USER_ID);
            // The extra can be present with a null value, so the key alone does not guarantee a
            // user id.
            if (followUserId != null) {
                new Track.Event("follow").param("screen", "notification").send();
                new FollowTask(UserStorage.getInstance().get(followUserId), followUserId, true).start();
            }
        }

    }

}
