/*
 * Shows the Android notifications for a single upload task. The constructor loads a cropped
 * preview of the photo and, for confirmed tasks, posts the ongoing progress notification under the
 * fixed id ONGOING_NOTIFICATION. onProgress redraws it at most once per debounce window. onError
 * and onComplete remove it: an error may post a notification with retry and cancel actions, keyed
 * by a hash of the task's notificationId. Completion posts a notification with view and share
 * actions, keyed by a hash of the photo id. Each action intent carries its notification id under
 * KEY_NOTIFICATION_ID so cancel(Intent) can dismiss it later.
 */
package com.cybetor.obvitro.plus.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.navi.Navigate;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.Photo;
import com.obvitro.traktor.Traktor;
import com.obvitro.traktor.TraktorBundler;
import com.obvitro.upload.model.UDraftGroup;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UploadNotification
{

    /**
     * Fixed id for the one ongoing progress notification, shared by all tasks, so each new task
     * replaces the previous one.
     */
    public static final int ONGOING_NOTIFICATION = 3;
    public static final String KEY_NOTIFICATION_ID = "UploadNotification.key.notificationId";
    private static final int ONGOING_PI_MAIN = 1;
    private static final int ONGOING_PI_CANCEL = 2;

    private final UploadTask task;
    /**
     * Used as the timestamp of every progress update, so the shown time stays at the start of the
     * upload.
     */
    private final long startTime;

    private Bitmap photo = null;

    public UploadNotification(UploadTask task)
    {
        Log.d(this, "onStart. " + task.photo_filename);
        this.task = task;
        startTime = System.currentTimeMillis();

        // The preview is cropped to 450 by 225 density-independent pixels, converted to device
        // pixels.
        int size = Tools.dp2px(300+150);

        try {
            // Picasso's get() loads synchronously, so building this object waits for the image; on
            // any failure there is simply no big-picture style.
            photo = Picasso.get().load(new File(task.photo_filename)).tag(App.PICASSO_TAG).config(App.BITMAP_CONFIG).resize(size, size/2).centerCrop().get();
        } catch (Throwable ignored) {
            photo = null;
        }

        // Unconfirmed tasks still keep the preview, but nothing is posted until a later progress
        // call after confirmation.
        if ( !task.confirmed() )
        {
            return;
        }

        notifyRunning(0, task.queueSize, task.groupSize);
    }

    public void onProgress(UploadTask task, int progress)
    {
        if (!task.confirmed()) {
            return;
        }

        // Progress updates are gated by Debounce.d under a 400 ms window, so rapid updates do not
        // flood the notification manager.
        if( Debounce.d("upload_notification", 400) )
        {
            return;
        }

        Log.d(this, "onProgress " + progress);

        notifyRunning(progress, task.queueSize, task.groupSize);
    }

    public void onError(UploadTask task, Throwable e, boolean retrying)
    {
        // The exception may be null, as when the handler reports a missing network.
        Log.e(this, "onError", e);

        notifyError(retrying);
    }

    public void onComplete(UploadTask task, Photo photo)
    {
        Log.d(this, "onComplete");
        notifyComplete(task, photo);
    }

    private void notifyRunning(int progress, int queueSize, int groupSize)
    {
        Resources res = App.the().getResources();

        // For a group, the index is groupSize - queueSize + 1: groupSize 4 and queueSize 2 give "3
        // of 4".
        String title = !task.isSingleUpload() ? res.getString(R.string.notification_upload_uploading_i_of_n, String.valueOf(groupSize-queueSize+1), String.valueOf(groupSize))
                        : res.getString(R.string.notification_upload_uploading)+"\u2026";
        String content = App.the().getString(R.string.notification_upload_percent_complete, Integer.toString(progress));

        if( !task.isSingleUpload() )
        {
            int totalUploadsResult = 93;
            // Example: groupSize 4, queueSize 2, progress 50 gives (93*2 + 50) / (4*93) * 100 =
            // 236/372*100 ≈ 63.4, rounded to 63 percent.
            int relativeProgress = Math.round((float)(totalUploadsResult * (groupSize-queueSize) + progress)/(groupSize*totalUploadsResult)*100);
            content = App.the().getString(R.string.notification_upload_percent_complete, Integer.toString(relativeProgress));
        }

        NotificationCompat.Builder builder = getBaseBuilder(title, content, startTime);
        builder.setOngoing(true);
        if( !task.isSingleUpload() )
        {
            // The bar uses the same scale as the percentage above: the earlier example gives max
            // 372 and value 236.
            builder.setProgress(groupSize*93, 93*(groupSize-queueSize)+progress, false);
        }
        else
        {
            builder.setProgress(100, progress, false);
        }

        Intent intent;
        // For a single upload at 94 or more, the content intent is an empty Intent and the cancel
        // action below is left out.
        if (((progress < 94) && task.isSingleUpload()) || (!task.isSingleUpload()) )
        {
            intent = UploadNotificationActivity.getIntent( ONGOING_PI_MAIN, task.draftId, task.draftGroupId);
            intent.putExtra(KEY_NOTIFICATION_ID, ONGOING_NOTIFICATION);
        }
        else // progress >= 94% -> no action
        {
            intent = new Intent();
        }

        // The fixed request code with FLAG_UPDATE_CURRENT means every update replaces the extras
        // of the same PendingIntent.
        builder.setContentIntent(PendingIntent.getActivity(App.the(), ONGOING_PI_MAIN, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        if ((task.isSingleUpload() && (progress < 94)) || (!task.isSingleUpload()))
        {
            Intent cancelIntent = UploadService.cancelIntent(task.draftId, task.draftGroupId);
            cancelIntent.putExtra(KEY_NOTIFICATION_ID, ONGOING_NOTIFICATION);
            builder.addAction( R.drawable.notification_cancel, App.the().getString(R.string.action_cancel), PendingIntent.getService(App.the(), ONGOING_PI_CANCEL, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        // A RuntimeException from posting is ignored, so a failed progress update never interrupts
        // the upload.
        try
        {
            getManager().notify(ONGOING_NOTIFICATION, builder.build());
        }
        catch(RuntimeException e)
        {
        }
    }

    private void notifyComplete(UploadTask task, Photo photo)
    {
        // Only the last task of a queue (queueSize ≤ 1), or a task without a group, posts a
        // completion notification.
        if( !(task.groupSize <= 0 || task.queueSize <= 1) )
        {
            return;
        }

        String groupIds = null;
        if( task.groupSize > 1)
        {
            groupIds = TextUtils.join(",", UDraftGroup.Companion.photoIDs(task.draftGroupId));
        }

        // The default target is the comments of the uploaded photo; a group of more than one photo
        // instead opens its photo list.
        String path = RouterConstants.PATH_COMMENTS(photo.id);
        if( !TextUtils.isEmpty(groupIds) )
        {
            try
            {
                // If encoding were to fail, path keeps the comments path.
                path = RouterConstants.PATH_PHOTOS(task.draftGroupId, groupIds) + "?toolbarTitle=" + URLEncoder.encode(App.the().getString(R.string.new_photos), "UTF-8");
            }
            catch(UnsupportedEncodingException ignore) {}
        }

        getManager().cancel(ONGOING_NOTIFICATION);

        NotificationCompat.Builder builder = getBaseBuilder(App.the().getString(R.string.notification_upload_success), null, System.currentTimeMillis());
        builder.setOngoing(false);
        builder.setAutoCancel(true);


        // Keyed by the photo id, so each finished upload gets its own notification that the
        // ongoing one does not replace.
        int nId = (photo.id+"%").hashCode();

        Intent intent = new Intent(App.the(), MainActivity.class);
        intent.putExtra(KEY_NOTIFICATION_ID, nId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // will map user friendly intent path to our an existing activity plus an intent
        Bundle trackingData = TraktorBundler.bundle(Traktor.photo_details_view.with());
        intent.putExtras(Navigate.to(path).slideshow(DeviceInfo.get(App.the()).isTablet).addTrackBundle(trackingData).build().route());

        // The same PendingIntent serves as both the tap target and the View action.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(App.the(), photo.id.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(viewPendingIntent);
        builder.addAction(R.drawable.notification_view, App.the().getString(R.string.action_view), viewPendingIntent);

        if( task.isSingleUpload() )
        {
            Intent shareIntent = UploadNotificationActivity.getShareIntent(photo);
            shareIntent.putExtra(KEY_NOTIFICATION_ID, nId);
            // The "!" suffix gives a request code different from the view intent's, so the two
            // PendingIntents stay separate.
            PendingIntent sharePendingIntent = PendingIntent.getActivity(App.the(), (photo.id + "!").hashCode(), shareIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.notification_share, App.the().getString(R.string.action_share), sharePendingIntent);
        }

        getManager().notify(nId, builder.build());
    }

    private void notifyError(boolean retrying)
    {
        // The ongoing notification is removed for every error, including final ones that post
        // nothing else.
        getManager().cancel(ONGOING_NOTIFICATION);

        if( !retrying )
        {
            return;
        }

        if( !task.confirmed() )
        {
            return;
        }

        NotificationCompat.Builder builder = getBaseBuilder(App.the().getString(R.string.notification_upload_failed), null, System.currentTimeMillis());

        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setContentText(App.the().getString(R.string.notification_upload_failed_autoretry));

        // Same id that UploadHandler.onStart cancels when this task is tried again.
        int nId = (task.notificationId()+"%").hashCode();

        Intent intent = UploadNotificationActivity.getIntent(ONGOING_PI_CANCEL, task.draftId, task.draftGroupId);
        intent.putExtra(KEY_NOTIFICATION_ID, nId);

        builder.setContentIntent(PendingIntent.getActivity(App.the(), task.draftId.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE));

        Intent retryIntent = UploadService.retryIntent(task.draftId);
        retryIntent.putExtra(KEY_NOTIFICATION_ID, nId);

        // Retry and cancel use the draft id hash with "!" and "?" suffixes as request codes, so
        // the content, retry and cancel PendingIntents do not overwrite one another.
        PendingIntent servicePendingIntent = PendingIntent.getService(App.the(), (task.draftId+"!").hashCode(), retryIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(R.drawable.notification_retry, App.the().getString(R.string.action_retry), servicePendingIntent);

        Intent cancelIntent = UploadService.cancelIntent(task.draftId, task.draftGroupId);
        cancelIntent.putExtra(KEY_NOTIFICATION_ID, nId);
        builder.addAction(R.drawable.notification_cancel, App.the().getString(R.string.action_cancel), PendingIntent.getService(App.the(), (task.draftId + "?").hashCode(), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        getManager().notify(nId, builder.build());

    }

    private NotificationCompat.Builder getBaseBuilder(String title, String content, long when)
    {
        // Every notification goes to the "upload" channel, without vibration and alerting only
        // once per id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.the(), "upload");
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(title);
        if( !TextUtils.isEmpty(content) )
        {
            builder.setContentText(content);
        }
        builder.setTicker(title);
        builder.setWhen(when);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setVibrate(null);
        builder.setOnlyAlertOnce(true);

        // Adds the big-picture style only when the preview loaded, with the same title and content
        // as the collapsed view.
        if( photo != null )
        {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.setBigContentTitle(title);
            if( !TextUtils.isEmpty(content) )
            {
                style.setSummaryText(content);
            }
            builder.setStyle(style);
            style.bigPicture(photo);
        }

        return builder;
    }

    static NotificationManager getManager()
    {
        return (NotificationManager)App.the().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    UploadTask task()
    {
        return task;
    }

    public static void cancel(Intent intent)
    {
        // An intent without the extra yields 0, and then nothing is cancelled.
        int notificationId = intent.getIntExtra(UploadNotification.KEY_NOTIFICATION_ID, 0);
        if(notificationId != 0)
        {
            UploadNotification.getManager().cancel(notificationId);
        }
    }

    public static void cancelOngoing()
    {
        getManager().cancel(ONGOING_NOTIFICATION);
    }
}
