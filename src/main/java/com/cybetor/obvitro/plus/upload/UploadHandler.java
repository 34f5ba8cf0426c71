/*
 * Drives the upload queue one task at a time: next() takes the next task from UploadStorage and,
 * when the network is up, runs it in handleExecution. A failure is sorted by handleError into a
 * short retry, a longer wait, or a drop of the draft. Waits go through
 * UploadService.waitForBetterTimes, and a long wait also sets willStop so that further next()
 * calls return false. Progress, error and completion callbacks share one cached UploadNotification
 * and the last progress value. Retries and failures add key/value breadcrumbs to Crashlytics and
 * report a wrapping exception through Log.crash.
 */
package com.cybetor.obvitro.plus.upload;

import android.text.TextUtils;
import android.widget.Toast;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.etc.ObvitroAppSettings;
import com.cybetor.obvitro.plus.tasks.ObviTroTask;
import com.cybetor.obvitro.plus.utils.BlackBox;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.extensions.XRealmKt;
import com.obvitro.mjolnir.Mjolnir;
import com.obvitro.sdk.Photo;
import com.obvitro.upload.transaction.UploadRetryCountTransaction;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.exceptions.RealmError;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class UploadHandler
{
    private static final String TRACK_UPLOAD_END = "Upload End";
    private static final String TRACK_UPLOAD_RETRY = "Upload Retry";
    private static final String TRACK_UPLOAD_FAIL = "Upload Fail";
    /**
     * Delay in milliseconds (20 s) used when handleError returns SOON and when there is no
     * network.
     */
    private static final long RETRY_POLICY = 1000 * 20;

    public final static long ONE_MINUTE = 1000 * 60;
    public static final long SOON = 0;
    private int progress = 0;
    /**
     * Once set by waitForBetterTimes, next() returns false without touching storage.
     */
    boolean willStop;

    private UploadNotification uploadNotification;
    /**
     * The task being run, or null; handleExecution uses it to allow only one task at a time.
     */
    private UploadTask currentTask;
    /**
     * Cancels the running task first if it belongs to this draft, then removes the draft from
     * storage so it is not picked up again.
     */
    void cancel(String draftId)
    {
        cancelIfCurrent(draftId);
        // delete from db
        int rowsDeleted = UploadStorage.INSTANCE.deleteDraft(draftId);
        Log.d(this, "removed " + rowsDeleted + " entries from storage");
    }

    public void cancelIfCurrent(String draftId) {
        Log.d(this, "cancelIfCurrent "+ draftId);
        if (currentTask != null && draftId.equals(String.valueOf(currentTask.draftId))) {
            currentTask.cancel();
        }
    }

    /**
     * Returns true only when a task was handed to handleExecution; an empty queue, a storage error
     * or a missing network all return false.
     */
    public boolean next() {
        Log.d(this, "next()");
        if( willStop )
        {
            return false;
        }

        UploadTask task = null;
        try {
            task = UploadStorage.INSTANCE.resolveNextTask();
        } catch (RealmError e) {
            // The toast is gated by Debounce.d with a 15-minute window, while the failure is
            // logged on every call.
            if (!Debounce.d("UploadHandler.realmError", TimeUnit.MINUTES.toMillis(15))) {
                Toast.makeText(App.the(), e.getMessage() + "", Toast.LENGTH_LONG).show();
            }
            logUploadFailure(null, e);
            return false;
        }

        if(task != null) {
            if (UploadService.isNetworkConnected(App.the())) {
                handleExecution(task);
                return true;
            } else {
                // Without a network the task is not run; it shows a retrying error and schedules
                // another attempt in RETRY_POLICY.
                waitForNetworkConnected(task);
            }
        }
        return false;
    }

    private void handleExecution(UploadTask task) {
        // A task already in progress makes this call do nothing, so tasks never overlap.
        if( currentTask != null )
        {
            return;
        }

        try
        {
            currentTask = task;
            currentTask.run(this);
        }
        catch(UploadTask.UnsufficientDataException ueid)
        {
        }
        catch(IllegalStateException e)
        {
            // Drops the draft; the user is told only when the task was confirmed and the exception
            // is not a CancelledUploadException.
            UploadStorage.INSTANCE.deleteDraft(task.draftId);
            if (task.confirmed() && !(e instanceof UploadTask.CancelledUploadException)) {
                onError(task, e, false);
            }
        }
        catch (Exception ex)
        {
            // Example: a Mjolnir with code 408 gives SOON (0), which becomes 20000 ms and is
            // counted as a retry; a code in RETRY_LATER_CODES gives 60000 ms; any other error
            // gives -1.
            long waitTime = handleError(ex);

            if (waitTime == 0)
            {
                waitTime = RETRY_POLICY;
                trackUploadRetry(task, ex);
            }

            if( waitTime > 0 )
            {
                // This sets willStop and returns before currentTask is cleared below.
                waitForBetterTimes(waitTime, task);
                if (task.confirmed()) {
                    onError(task, ex, true);
                }
                return;
            }
            else if( waitTime < 0 )
            {
                // A negative wait means give up: log the failure, delete the draft, and show a
                // final error only if confirmed.
                logUploadFailure(task, ex);
                UploadStorage.INSTANCE.deleteDraft(task.draftId);
                if (task.confirmed()) {
                    onError(task, ex, false);
                }
            }
        }

        // Reached after success, an UnsufficientDataException, an IllegalStateException or a
        // dropped draft.
        currentTask = null;
    }

    /**
     * Writes breadcrumbs, reports an UploadRetryException, then raises retryCount in memory and
     * runs UploadRetryCountTransaction for the draft; any failure in here is ignored.
     */
    private void trackUploadRetry(UploadTask task, Exception ex) {
        try {
            log("upload retry", true);
            log("progress", String.valueOf(progress));
            if (task != null) {
                log("task.isProfile", task.is_profile);
                log("task.serverFilename", task.server_filename);
                log("task.confirmed", task.confirmed());
                log("task.id", task.draftId);
                log("task.haveResult", !TextUtils.isEmpty(task.result));
            }
            if (ex instanceof Mjolnir) {
                log("Mjolnir.errorCode", String.valueOf(((Mjolnir) ex).errorCode));
            }

            UploadRetryException exception = new UploadRetryException(ex);
            Log.crash("UploadHandler", exception);

            if (task != null) {
                task.retryCount = task.retryCount + 1;
                XRealmKt.executeForUpload(new UploadRetryCountTransaction(task.draftId), false);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A null task, as with the RealmError in next(), skips the task breadcrumbs and the end
     * tracking.
     */
    private void logUploadFailure(UploadTask task, Throwable e) {
        if (task != null) {
            log("task.isProfile", task.is_profile);
            log("task.serverFilename", task.server_filename);
            log("task.confirmed", task.confirmed());
            log("task.id", task.draftId);
            log("task.haveResult", !TextUtils.isEmpty(task.result));
        }
        if (e instanceof Mjolnir) {
            log("Mjolnir.errorCode", String.valueOf(((Mjolnir) e).errorCode));
        }
        if (task != null) {
            try {
                TRACK_UPLOAD_END(task, false);
            } catch (Throwable ignored) {
                // just in case
            }
        }

        UploadException exception = new UploadException(e);
        Log.crash("UploadHandler", exception);
    }

    private void log(String key, boolean value) {
        log(key, String.valueOf(value));
    }

    private void log(String key, String value) {
        // Breadcrumbs are skipped in debug builds and before Crashlytics has been set up.
        if (ObvitroAppSettings.DEBUG || !BlackBox.craslyticsInitialized) {
            return;
        }
        String message = key + " = " + value;
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Handle different server exceptions the different way
     * @return 0 to retry after 20s, >0 to wait until better connection has given and do it again, <0 to cancel
     */
    private long handleError(Exception e)
    {
        if (e instanceof Mjolnir)
        {
            Mjolnir mjolnir = (Mjolnir) e;
            switch (mjolnir.errorCode)
            {
                case 408:
                    return SOON;
                default:
                    // Other Mjolnir codes fall through to the IOException check and then to -1.
                    if (ObviTroTask.RETRY_LATER_CODES.contains(mjolnir.errorCode))
                    {
                        return ONE_MINUTE;
                    }
            }
        }

        if (e instanceof IOException)
        {
            return SOON;
        }

        // In debug builds an unhandled error is also passed to Advice before the upload is
        // dropped.
        if(ObvitroAppSettings.DEBUG)
            Advice.AcidCat().throwsUp(e);

        return -1;
    }

    private void waitForNetworkConnected(UploadTask currentTask)
    {
        onError(currentTask, null, true);
        UploadService.waitForBetterTimes(RETRY_POLICY);
    }

    /**
     * Besides scheduling the wait, it sets willStop, which stops next() for the life of this
     * handler.
     */
    private void waitForBetterTimes(long time, UploadTask currentTask)
    {
        willStop = true;
        onError(currentTask, null, true);
        UploadService.waitForBetterTimes(time);

    }

    /**
     * Marks the draft confirmed and redraws its progress, since UploadNotification shows nothing
     * for unconfirmed tasks; with no running task it redraws only if the cached notification is
     * for this draft.
     */
    void confirmUpload(String draftId)
    {
        UploadTask.forceConfirmed(draftId);
        if( currentTask == null )
        {
            if( uploadNotification == null )
            {
                return;
            }

            UploadTask task = uploadNotification.task();
            if( TextUtils.equals(task.draftId, draftId) ){
                onProgress(task, progress);
            }
        }
        else
        {
            onProgress(currentTask, progress);
        }
    }

    /**
     * Reuses the cached notification while the task's notificationId matches; otherwise it resets
     * progress to 0 and builds a new one, whose constructor may post the first progress
     * notification.
     */
    private UploadNotification uploadNotification(UploadTask task)
    {
        if( uploadNotification == null || !TextUtils.equals(task.notificationId(), uploadNotification.task().notificationId()) )
        {
            progress = 0;
            uploadNotification = new UploadNotification(task);
            return uploadNotification;
        }

        return uploadNotification;
    }

    public void onStart(UploadTask ut)
    {
        try {
            // Clears any earlier retry notification for this task, which notifyError posts under
            // this same hashed id.
            UploadNotification.getManager().cancel( (ut.notificationId()+"%").hashCode() );
            uploadNotification(ut);
        } catch (Throwable ignored) {
        }
    }

    public void onProgress(UploadTask task, int progress)
    {
        try {
            uploadNotification(task).onProgress(task, progress);
        } catch (Throwable ignored) {
        }
        // Kept even when the notification call fails, so confirmUpload can redraw the latest
        // value.
        this.progress = progress;
    }

    public void onError(UploadTask task, Throwable e, boolean retrying)
    {
        try {
            uploadNotification(task).onError(task, e, retrying);
        } catch (Throwable ignored) {
        }
        // Dropping the cache makes the next callback for any task build a fresh notification.
        uploadNotification = null;
    }

    public void onComplete(UploadTask task, Photo photo)
    {
        try {
            uploadNotification(task).onComplete(task, photo);
            TRACK_UPLOAD_END(task, true);
        } catch (Throwable e) {
        }
        uploadNotification = null;
    }


    static void TRACK_UPLOAD_END(UploadTask uploadTask, boolean success) {
        try {
            if (success)
            {
                int retries = uploadTask.retryCount;

            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Gives "Mjolnir:" plus the error code for a Mjolnir, and the simple class name for anything
     * else.
     */
    private static final String prettyError(Throwable exception)
    {
        String name = exception.getClass().getSimpleName();
        if( exception instanceof Mjolnir )
        {
            return "Mjolnir:"+((Mjolnir)exception).errorCode;
        }
        return name;
    }
}
