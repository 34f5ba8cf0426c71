/*
 * Runs pending uploads in a background loop and reschedules itself through WorkManager when a run
 * fails. check() starts run() either posted to the BG thread or inline on the caller. run()
 * returns early unless the user agreement allows network use and no run is active, then loops
 * UploadHandler.next() until it returns false. The static sHandler links cancel and cancelGroup to
 * the run in progress and is null between runs. As an intent service, it also handles the cancel
 * and retry intents built by cancelIntent and retryIntent.
 */
package com.cybetor.obvitro.plus.upload;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.obvitro.upload.transaction.CancelGroupTransaction;
import com.obvitro.util.CrashlyticsIntentService;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadService extends CrashlyticsIntentService {
    public static final String TAG = "UploadService";
    private static final String KEY_UPLOAD_ID = "KEY_UPLOAD_ID";
    private static final String KEY_UPLOAD_GROUP_ID = "KEY_UPLOAD_GROUP_ID";
    private static final String KEY_CANCEL = "KEY_CANCEL";
    private static final String KEY_RETRY = "KEY_RETRY";

    /**
     * runLock keeps runs one at a time; isRunning lets most callers return at once instead of
     * blocking on the lock.
     */
    private static final Object runLock = new Object();
    private static final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Set at the start of runUnsafe and cleared in run's finally, so it is null whenever no run is
     * active.
     */
    private static UploadHandler sHandler;

    public static final Handler BG;
    static {
        // A single low-priority thread started once per process, so all foreground checks execute
        // one after another on it.
        HandlerThread ht = new HandlerThread("Global.Upload.Thread", Thread.MIN_PRIORITY);
        ht.start();
        BG = new Handler(ht.getLooper()) {
            @Override
            public String toString() {
                return "UploadThread";
            }
        };
    }

    public UploadService() {
        super(TAG);
    }

    public static final int CHECK_TYPE_FOREGROUND = 0;
    public static final int CHECK_TYPE_JOB = 1;

    /**
     * Check if there is upload to do.<br/>
     * You can call from anywhere, it will not do upload if already in process.
     *
     * @param type 0 - FOREGROUND, the run is posted to the upload thread
     *             1 - JOB, runs directly on the calling thread
     */
    public static void check(int type) {
        // Any type other than the two constants does nothing.
        switch (type) {
            case CHECK_TYPE_FOREGROUND:
                BG.post(() -> run());
                break;
            case CHECK_TYPE_JOB:
                run();
                break;
        }
    }

    private static void run() {
        if (!UserAgreementFragment.canIntoInternetz()) {
            return;
        }
        if (isRunning.get()) {
            return;
        }
        synchronized (runLock) {
            try {
                isRunning.set(true);
                runUnsafe();
            }
            catch (Throwable t) {
                // Any Throwable from the loop schedules a WorkManager retry; the 10 seconds
                // requested here becomes 20 seconds.
                waitForBetterTimes(10 * 1000);
            }
            finally {
                // Cleared even after a failure, so cancel calls never reach a handler whose run
                // has ended.
                sHandler = null;
                isRunning.set(false);
            }
        }
    }

    static void waitForBetterTimes(long millis) {
        waitForBetterTimes(millis, false);
    }

    static void waitForBetterTimes(long millis, boolean retry) {
        // Delay is raised to at least 20 seconds, so 10 * 1000 becomes 20000; the value is
        // passed on to schedule as the initial delay.
        if (millis < TimeUnit.SECONDS.toMillis(20))
            millis = TimeUnit.SECONDS.toMillis(20);
        try {
            schedule(millis);
        } catch (IllegalStateException err) {
            // enqueue failed; cancelAllWork drops every unfinished WorkManager request of the app,
            // not only this tag, then one more attempt is made, and retry=true stops further
            // recursion, so a second failure is ignored.
            if (!retry) {
                WorkManager.getInstance().cancelAllWork();
                waitForBetterTimes(millis, true);
            }
        }
    }

    private static void runUnsafe() {
        // Assigning sHandler before the loop lets cancel calls from other threads reach this
        // handler while it runs.
        final UploadHandler handler = sHandler= new UploadHandler();
        while (handler.next());
    }

    /**
     * This can be called with single or group of photos.
     * When group_id comes with param we will try to cancel every uploaded photo from group_id
     */
    public static void cancel(String upload_id, String draft_group_id) {
        // With a group id only the group path runs; deleteDraft is called only on the
        // single-upload path.
        if (!TextUtils.isEmpty(draft_group_id))
            cancelGroup(draft_group_id);
        else {
            try {
                // sHandler is null outside a run; swallowing the resulting exception ensures the
                // draft is still deleted.
                sHandler.cancel(upload_id);
            }
            catch (Throwable t) {}
            UploadStorage.INSTANCE.deleteDraft(upload_id);
        }
    }

    private static void cancelGroup(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            // sHandler is passed as is and may be null when no run is active.
            CancelGroupTransaction.Companion.cancelAll(groupId, sHandler);
        }
    }

    /**
     * Returns true if there is an active network
     */
    static boolean isNetworkConnected(Context context) {
        try {
            // A null active network info means no network; any exception, such as a missing system
            // service, also yields false.
            return ((ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo() != null;
        }
        catch (Exception ignored) {
            return false;
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Every non-null intent is passed to UploadNotification.cancel first; if both flags are
        // set, cancel runs before retry.
        if (intent != null)
            UploadNotification.cancel(intent);
        if (intent != null && intent.getBooleanExtra(KEY_CANCEL, false))
            cancel(intent.getStringExtra(KEY_UPLOAD_ID), intent.getStringExtra(KEY_UPLOAD_GROUP_ID));
        if (intent != null && intent.getBooleanExtra(KEY_RETRY, false))
            check(CHECK_TYPE_FOREGROUND);
    }

    public static Intent cancelIntent(String up_id, String draft_gr_id) {
        Intent i = new Intent(App.the(), UploadService.class);
        i.putExtra(KEY_UPLOAD_ID, up_id);
        // The group extra is omitted when empty, so onHandleIntent reads null and takes the
        // single-upload cancel path.
        if (!TextUtils.isEmpty(draft_gr_id))
            i.putExtra(KEY_UPLOAD_GROUP_ID, draft_gr_id);
        i.putExtra(KEY_CANCEL, true);
        return i;
    }

    public static Intent retryIntent(String upInd) {
        Intent i = new Intent(App.the(), UploadService.class);
        i.putExtra(KEY_UPLOAD_ID, upInd);
        i.putExtra(KEY_RETRY, true);
        return i;
    }

    /**
     * Enqueues immediately, though the worker still waits for a connected network.
     */
    static void schedule() {
        schedule(0);
    }

    private static void schedule(long delayMillis) {
        // Work starts only with a connected network; charging is not required.
        Constraints constraints = new Constraints.Builder()
              .setRequiredNetworkType(NetworkType.CONNECTED)
              .setRequiresCharging(false)
              .build();

        WorkRequest request = new OneTimeWorkRequest.Builder(UploadWorker.class)
              .addTag(TAG)
              .setConstraints(constraints)
              .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
              .build();

        // Requests are not unique, so several can be pending at once; each ends in run, which
        // returns early while another run is active.
        WorkManager.getInstance().enqueue(request);
    }

    public static class UploadWorker extends Worker {

        public UploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            // run catches its own failures and schedules a fresh request, so this always reports
            // success rather than asking WorkManager to retry.
            run();
            return Result.success();
        }
    }
}
