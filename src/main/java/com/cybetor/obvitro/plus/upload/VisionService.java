/*
 * Runs image analysis for an upload draft in the background. analyze() enqueues a WorkManager job
 * carrying an id, VisionWorker passes that id to process(), which loads the draft from the upload
 * Realm, calls _analyze and applies the result through two transactions while publishing progress.
 * _analyze resizes the draft's original image to dimensions cached in shared preferences, posts it
 * as a multipart form to the analyze endpoint, writes the binary response to a .bin file under the
 * cache's semtag folder and wraps it in a TaggingRecommendationClient. Clients are kept in a
 * static map by draft id, and get() rebuilds one from a stored file when the map lacks it.
 */
package com.cybetor.obvitro.plus.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.extensions.XFileKt;
import com.obvitro.filters.Assets;
import com.obvitro.filters.FileUtils;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.semtag.Payload;
import com.obvitro.semtag.TaggingRecommendationClient;
import com.obvitro.upload.SemTagProgress;
import com.obvitro.upload.UploadRealm;
import com.obvitro.upload.model.UDraft;
import com.obvitro.upload.model.UImage;
import com.obvitro.upload.transaction.ImageInitialSetTransaction;
import com.obvitro.upload.transaction.VisionTransaction;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisionService {
    public static final String TAG = "VisionService";

    /**
     * 1000L makes the product a long: 2,592,000,000 ms is above the int maximum of 2,147,483,647
     * and would overflow in int arithmetic.
     */
    private static final long CHECK_DIMENSIONS_PERIOD = 1000L * 60 * 60 * 24 * 30; // 30 days

    /**
     * Plain HashMap, locked on itself for every access: it is written from worker threads in
     * _analyze and get; two workers for the same draft may still each build a client.
     */
    private static HashMap<String, TaggingRecommendationClient> clients = new HashMap<String, TaggingRecommendationClient>();

    /**
     * Concept labels from semtag.json, loaded on first use by concepts() and read only under the
     * class lock; null until a load succeeds.
     */
    @Nullable
    private static List<String> _concepts;

    public static final void analyze(UDraft draft) {
        VisionService.schedule(draft.getId());
    }

    /**
     * The photo id is handed to the worker as a draft id, so process() does nothing unless a draft
     * with that id exists in the upload Realm.
     */
    public static final void analyze(Photo photo) {
        VisionService.schedule(photo.id);
    }

    /**
     * Returns null when the draft or its original filename is missing, or when the resized image
     * can't be saved; a non-2xx response or an I/O failure is thrown to process(), which reports
     * it through SemTagProgress.
     */
    private static TaggingRecommendationClient _analyze(UDraft draft) throws Exception {
        if (draft == null) {
            return null;
        }

        UImage originalImage = draft.getOriginalImage();
        if (originalImage == null || TextUtils.isEmpty(originalImage.getFilename())) {
            return null;
        }

        // 299x299 is used only until the server settings have been stored once.
        int width = 299;
        int height = 299;
        SharedPreferences prefs = prefs();

        width = prefs.getInt("width", width);
        height = prefs.getInt("height", height);

        // With no stored timestamp the default 0 makes 0 + 2,592,000,000 smaller than the current
        // time, so the first call always fetches. A failed fetch is ignored and lastUpdated is not
        // written, so the next call tries again.
        if (prefs.getLong("lastUpdated", 0L) + CHECK_DIMENSIONS_PERIOD < System.currentTimeMillis()) {

            try {
                // need to check current image size EyeVision requires
                JSONObject object = ObviTro.path("/v2/photos/analyze")
                        .with(AccountUtils.account())
                        .get()
                        .jsonpath("settings")
                        .sync()
                        .jsonFromPath();

                // If imageHeight is missing, getInt throws before apply(), so nothing is stored,
                // although the local width has already been changed.
                SharedPreferences.Editor editor = prefs.edit();
                width = object.getInt("imageWidth");
                editor.putInt("width", width);
                height = object.getInt("imageHeight");
                editor.putInt("height", height)
                        .putLong("lastUpdated", System.currentTimeMillis())
                        .apply();

            } catch (Exception ignored) {
            }
        }

        String tempFilePath = null;

        try {
            Bitmap bitmap = null;
            if (originalImage.isRemote()) {
                // Remote images are fetched as a 375-pixel thumbnail bounded on one side: by
                // height for landscape, by width for portrait or square. Example: 4000x3000 uses
                // the height-375 thumbnail.
                String filename = originalImage.getWidth() > originalImage.getHeight()
                        ? Tools.getThumbnailPathByHeight(375, originalImage.getFilename())
                        : Tools.getThumbnailPathByWidth(375, originalImage.getFilename());
                // Picasso's get() loads synchronously, which it allows only off the main thread;
                // this runs on the worker thread.
                bitmap = Picasso.get().load(filename)
                        .resize(width, height)
                        .get();
            } else {
                bitmap = Picasso.get().load(new File(originalImage.getFilename()))
                        .resize(width, height)
                        .get();
            }
            tempFilePath = FileUtils.getNewPhotoInternalFolder(App.the()).getPath();
            // The resized bitmap is written at quality 90; if saving fails no request is sent and
            // null is returned.
            if (!FileUtils.save(bitmap, tempFilePath, 90)) {
                return null;
            }
        } catch (Throwable ignored) {
        }

        // semTagNAutoOn is 0 for remote images and MAX_SUGGESTED_CONCEPTS for local ones;
        // semTagNAutoSuggested is always 10.
        MultipartBody build = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("semTag", "true")
                .addFormDataPart("fileId", originalImage.getFilename()) // TODO image id? url?
                .addFormDataPart("semTagNAutoOn", String.valueOf(originalImage.isRemote() ? 0 : VisionTransaction.Companion.getMAX_SUGGESTED_CONCEPTS()))
                .addFormDataPart("semTagNAutoSuggested", "10")
                .addFormDataPart(
                        "image", tempFilePath,
                        RequestBody.create(MediaType.parse(UploadTask.getMimeType(tempFilePath)), new File(tempFilePath))
                )
                .build();

        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + AccountUtils.compactAccount().accessToken())
                .header("X-Api-Version", "2.5.0")
                .url(ObviTro.path("/v2/photos/analyze").toUrl())
                .post(build)
                .build();

        // A new client is built for each call, with 20-second connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Call call = client.newCall(request);
        // Executed synchronously through the Firebase Performance wrapper, which records the
        // request.
        Response res = FirebasePerfOkHttpClient.execute(call);

        // delete the file
        new File(tempFilePath).delete();

        // The temporary image has already been deleted above, so it is removed for failed
        // responses too.
        if (!res.isSuccessful()) throw new IOException("Unexpected code " + res);

        // The whole body is kept in memory because it is both written to disk and parsed below.
        byte[] bytes = res.body().bytes();

        // mkdirs() does nothing when the folder already exists.
        semtagDir().mkdirs();

        // The file is named by the original image's id, while get() and hasSemtagFileOrClient()
        // look it up by the id they are given.
        String filePath = semtagFilePath(originalImage.getId());
        FileOutputStream fout = new FileOutputStream(filePath);
        fout.write(bytes);
        fout.flush();
        fout.close();

        Log.d(TAG, "bytes array length is " + bytes.length);

        // The same bytes that were written to disk are parsed here.
        Payload payload = Payload.getRootAsPayload(ByteBuffer.wrap(bytes));

        Log.d(TAG, "file size is " + new File(filePath).length() / 1024  + "kB");

        TaggingRecommendationClient taggingRecommendationClient = new TaggingRecommendationClient(concepts(), payload);

        // Only remote images get this draft's stored action infos restored into the new client;
        // local images start without them.
        if (originalImage.isRemote()) {
            taggingRecommendationClient.restore(UDraft.Companion.getActionInfos(draft.getId()));
        }

        // put() replaces any earlier client for the same draft.
        synchronized (clients) { clients.put(draft.getId(), taggingRecommendationClient); }

        return taggingRecommendationClient;
    }

    /**
     * Synchronized on the class so the asset is read once even with several workers. Any failure
     * returns null, and a later call tries again while _concepts is still null.
     */
    private static synchronized List<String> concepts() {
        try {
            if (_concepts == null) {
                JSONArray jsonArray = new JSONArray(Assets.loadAssetTextAsString(App.the(), "semtag.json"));
                int length = jsonArray.length();
                _concepts = new ArrayList<>(length);
                for (int index = 0; index < length; index++) {
                    _concepts.add(jsonArray.getString(index));
                }
            }
            return _concepts;
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static File semtagDir() {
        return new File(App.the().getCacheDir() + File.separator + "semtag");
    }

    /**
     * Gives <cache dir>/semtag/<id>.bin, in the cache folder that Android may clear, after which
     * get() finds nothing to rebuild.
     */
    public static String semtagFilePath(String draftId) {
        File file = semtagDir();
        return file.getAbsolutePath() + File.separator + draftId + ".bin";
    }

    /**
     * Looks in the map first, then rebuilds from the stored file, restoring the draft's action
     * infos. Returns null when neither exists or the file can't be read; read failures are only
     * logged. Two concurrent callers may each build a client, and the last put wins.
     */
    @Nullable
    public static TaggingRecommendationClient get(String draftId) {
        TaggingRecommendationClient taggingRecommendationClient;
        synchronized (clients) { taggingRecommendationClient = clients.get(draftId); }
        if (taggingRecommendationClient == null) {
            File file = new File(semtagFilePath(draftId));
            if (file.exists()) {
                try {
                    Payload payload = XFileKt.toPayload(file);
                    taggingRecommendationClient = new TaggingRecommendationClient(concepts(), payload);
                    taggingRecommendationClient.restore(UDraft.Companion.getActionInfos(draftId));
                    synchronized (clients) { clients.put(draftId, taggingRecommendationClient); }
                } catch (Throwable e) {
                    Log.w(TAG, "failed to read payload file from internal storage", e);
                }
            }
        }
        return taggingRecommendationClient;
    }

    /**
     * Only checks presence: unlike get(), it never reads the file or builds a client.
     */
    public static boolean hasSemtagFileOrClient(String draftId) {
        boolean cached;
        synchronized (clients) { cached = clients.get(draftId) != null; }
        return cached || (new File(VisionService.semtagFilePath(draftId)).exists());
    }

    public static class VisionWorker extends Worker {

        public VisionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        /**
         * Always returns success, even when processing fails, so WorkManager never retries.
         * Failures reach the UI through SemTagProgress instead.
         */
        @Override
        public @NonNull Result doWork() {
            Data data = getInputData();
            if (data == null) {
                return Result.success();
            }
            String draftId = data.getString(UDraft.Companion.getDRAFT_ID());
            if (TextUtils.isEmpty(draftId)) {
                return Result.success();
            }
            VisionService.process(draftId);
            return Result.success();
        }
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return App.the().getSharedPreferences(VisionService.class.getSimpleName() + ".pref", 0);
    }

    /**
     * Opens its own Realm instance on the worker thread and closes it in finally; Realm instances
     * belong to the thread that opened them.
     */
    private static void process(String draftId) {
        Realm realm = null;
        try {
            realm = UploadRealm.INSTANCE.get();

            UDraft draft = UDraft.Companion.from(draftId, realm);

            if (draft == null || !draft.isValid()) {
                return;
            }

            // Confirmed drafts are skipped and their progress is left unchanged.
            if (draft.isConfirmed()) {
                return;
            }

            Throwable throwable = null;
            try {

                // Progress is set to running before analysis and cleared afterwards; on failure it
                // is cleared with the throwable attached.
                SemTagProgress.setProgress(draftId, new SemTagProgress(true, null));

                TaggingRecommendationClient taggingRecommendationClient = _analyze(draft);

                VisionTransaction visionTransaction = new VisionTransaction(taggingRecommendationClient, draftId);
                ImageInitialSetTransaction imageInitialTransaction = new ImageInitialSetTransaction(draftId);

                // Both transactions are handed to UploadTask together, the vision result first.
                // The client passed in may be null when _analyze returned early.
                UploadTask.executeTransaction(visionTransaction, imageInitialTransaction);

                SemTagProgress.setProgress(draftId, new SemTagProgress(false, null));

            } catch (Throwable th) {

                throwable = th;
                if (!TextUtils.isEmpty(draftId)) {
                    SemTagProgress.setProgress(draftId, new SemTagProgress(false, throwable));
                }

                Log.e(TAG, "failed processing an image", th);
            }

        } catch (Exception exception) {
            Log.e(TAG, "failed sending image to EyeVision", exception);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Empty ids are ignored. Each call enqueues a new one-time request that waits for any
     * connected network, so repeated calls run repeated analyses.
     */
    static void schedule(String draftId) {
        if (TextUtils.isEmpty(draftId)) {
            return;
        }

        Data data = new Data.Builder()
                .putString(UDraft.Companion.getDRAFT_ID(), draftId)
                .build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(false)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(VisionWorker.class)
                .addTag(TAG)
                .setInputData(data)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance().enqueue(workRequest);
    }
}
