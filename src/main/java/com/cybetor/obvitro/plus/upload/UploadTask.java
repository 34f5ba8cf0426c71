/*
 * Uploads one locally stored draft to the server, either as a new profile photo or as a photo post
 * created in two stages. The constructor copies the draft's fields, and run() chooses a path from
 * them: a profile draft posts the file to the user endpoint and replaces the stored account; a
 * photo draft first posts the binary to get a server filename, and a later run that has that
 * filename and the params creates the photo record and adds it to the local feed, photo lists and
 * event bus. Each network stage runs inside one static lock, so only one stage runs at a time
 * across all tasks in the process. Each stage writes its outcome back to the draft store through
 * executeTransaction, and okToRun, confirmed and hasResultInPersistence read that state to decide
 * whether a task should run.
 */
package com.cybetor.obvitro.plus.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.bus.OnImageUploaded;
import com.cybetor.obvitro.plus.storage.FeedStorage;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.utils.StorageUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.indexer.transaction.MarkerTransaction;
import com.obvitro.mjolnir.Mjolnir;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.mjolnir.SyncClient;
import com.obvitro.router.RouterConstants;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.MarketItem;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.decorator.UploadedPhotosDecorator;
import com.obvitro.upload.UploadRealm;
import com.obvitro.upload.model.DraftGroupInfo;
import com.obvitro.upload.model.UDraft;
import com.obvitro.upload.model.UDraftGroup;
import com.obvitro.upload.transaction.UploadBinaryTransaction;
import com.obvitro.upload.transaction.UploadResultTransaction;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.realm.Realm;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadTask implements Serializable {

    /**
     * Progress value reported once the binary is on the server; the binary transfer itself is
     * scaled onto 0..93, so a half-sent file reports 0.5 * 93 = 46.
     */
    public static final int BINARY_UPLOADED_PROGRESS = 94;
    /**
     * Shared by every instance, so profile uploads, binary uploads and photo saves from different
     * tasks never overlap.
     */
    private static final Object uploadLock = new Object();

    /**
     * Thrown from inside the progress callback, which aborts the request body while it is being
     * written.
     */
    public static class CancelledUploadException extends IllegalStateException {
    }

    /**
     * Process-wide set of draft ids that confirmed() treats as confirmed whatever their params;
     * the code shown only adds to it.
     */
    private static ArrayList<String> forceConfirmed = new ArrayList<String>();

    /**
     * Raised when a photo draft already has a server filename but no params to create the photo
     * with.
     */
    public static class UnsufficientDataException extends Exception {
    }

    final String draftId;
    final String draftGroupId;

    boolean is_profile;
    String image_id;
    String photo_filename;
    String server_filename;
    JSONObject upload_params;
    String result;
    boolean cancelled;
    int retryCount = 0;

    /**
     * Both stay 0 if reading them from the draft throws.
     */
    long createdAt = 0;
    long confirmedAt = 0;
    /**
     * Computed once at construction; for a group of 5 drafts with 2 uploaded, groupSize is 5 and
     * queueSize is 3.
     */
    final int groupSize;
    final int queueSize;

    /**
     * The draft must have a selected image, since its filename and binary id are read without a
     * null check.
     */
    public UploadTask(UDraft info) {
        this.draftId = info.getId();
        this.draftGroupId = info.getDraftGroupId();
        this.is_profile = info.isProfile();
        this.image_id = info.getSelectedImageId();
        this.photo_filename = info.getSelectedImage().getFilename();
        this.server_filename = info.getSelectedImage().getBinaryId();
        this.upload_params = info.toUploadParams();
        this.result = info.getResultJSON();
        this.retryCount = info.getRetryCount();

        try {
            this.createdAt = info.getCreatedAt();
            this.confirmedAt = info.getConfirmedAt();
        } catch (Throwable e) {
        }

        // The group totals are read only when the draft belongs to a group.
        if (!TextUtils.isEmpty(draftGroupId)) {
            DraftGroupInfo draftGroupInfo = UDraftGroup.Companion.groupInfo(draftGroupId);
            this.queueSize = draftGroupInfo.getTotalCount() - draftGroupInfo.getUploadedCount();
            this.groupSize = draftGroupInfo.getTotalCount();
        } else {
            // 0 totalCount means no batch
            this.queueSize = 0;
            this.groupSize = 0;
        }
    }

    /**
     * Drafts in one group share the group id, so the whole batch maps to one id; an ungrouped
     * draft uses its own id.
     */
    String notificationId() {
        return !TextUtils.isEmpty(draftGroupId) ? draftGroupId : draftId;
    }


    /**
     * Adds every param to the builder as a string via String.valueOf, so numbers and booleans
     * arrive in text form.
     */
    private void appendUploadParams(RequestBuilder rb) {
        if (upload_params == null) {
            return;
        }

        Iterator<String> iterator = upload_params.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String val = String.valueOf(upload_params.opt(key));
            rb.param(key, val);
        }
    }

    /**
     * The fields select one stage: profile drafts upload once; photo drafts without a server
     * filename upload the binary; photo drafts with one and no result create the photo; any
     * existing result throws. The binary stage does not call onComplete, so a later run is needed
     * to create the photo.
     */
    public void run(final UploadHandler handler) throws Exception {
        if (is_profile) { // profile "upload"
            if (!TextUtils.isEmpty(result)) {
                throw new IllegalStateException(
                        "result ("+result+") already available, aborting.");
            }
            // No progress callback is passed, so profile uploads report neither progress nor
            // cancellation.
            handleProfileUpload(null);
        } else { // photo upload
            if (TextUtils.isEmpty(server_filename)) {
                handler.onStart(UploadTask.this);
                handlePhotoDraft(new SyncClient.ProgressCallback() {

                    @Override
                    public void transferred(File file, long bytes, long total) {
                        // Cancellation is only seen here, between chunks of the binary transfer.
                        if (cancelled) {
                            throw new CancelledUploadException();
                        }
                        handler.onProgress(UploadTask.this,
                                (int) (((float) bytes / (float) total) * (BINARY_UPLOADED_PROGRESS - 1)));
                    }
                });
            } else if (result == null || result.isEmpty()) {
                handler.onStart(UploadTask.this);
                // Checked after onStart, so the handler has already been told the task started
                // when this throws.
                if (upload_params == null) {
                    throw new UnsufficientDataException();
                }
                // The binary is already on the server, so progress jumps straight to 94 before the
                // save request.
                handler.onProgress(UploadTask.this, BINARY_UPLOADED_PROGRESS);
                handler.onComplete(UploadTask.this, handlePhotoSave());
            } else {
                throw new IllegalStateException(
                        "result ("+result+") already available, aborting.");
            }
        }
    }

    /**
     * Posts the file as the multipart "photo" field to the current-user endpoint and builds the
     * new account from the response merged with the current one. The stored result is the updated
     * user's JSON.
     */
    private void handleProfileUpload(final SyncClient.ProgressCallback progressCallback) throws Exception {

        synchronized (uploadLock) {
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS).build();

            final File file = new File(photo_filename);
            final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("photo", photo_filename,
                            RequestBody.create(MediaType.parse(getMimeType(photo_filename)), file));

            // Wraps the body to report bytes written; the callback may be null here, so it is
            // checked on each report.
            CountingRequestBody body = new CountingRequestBody(bodyBuilder.build(), new CountingRequestBody.Listener() {
                @Override
                public void onRequestProgress(long bytesWritten, long contentLength) {
                    if (progressCallback != null) progressCallback.transferred(file, bytesWritten, contentLength);
                }
            });

            ObviTro em = ObviTro.path("/v2/users/me");
            Request.Builder builder = new Request.Builder()
                    .url(em.toUrl())
                    .header("Authorization", String.format("Bearer %s", AccountUtils.account().accessToken()))
                    .post(body);

            // Copies the endpoint's extra headers except X-city; a header value OkHttp rejects is
            // skipped rather than failing the request.
            Set<Map.Entry<String, String>> entries = em.headers.entrySet();
            for (final Map.Entry<String, String> e : entries) {
                if ("X-city".equals(e.getKey())) continue;
                try {
                    builder.header(e.getKey(), e.getValue());
                } catch (IllegalArgumentException e1) {
                    //invalid header value error
                }
            }

            Response response = FirebasePerfOkHttpClient.execute(client.newCall(builder.build()));
            // A non-2xx status becomes a Mjolnir carrying the endpoint and status code, and the
            // response is closed before throwing.
            if (!response.isSuccessful()) {
                Mjolnir mjolnir = new Mjolnir(em, response.code());
                response.close();
                throw mjolnir;
            }

            String responseString = response.body().string();
            response.close();

            // An empty body is rejected here before JSON parsing is attempted.
            if(TextUtils.isEmpty(responseString)) {
                throw new IllegalStateException(
                        "user data may not be null");
            }

            Account newAccount = Account.fromAPI(new JSONObject(responseString), AccountUtils.account());
            AccountUtils.setAccount(newAccount);

            // Writing the account to disk is posted to the main thread; the result below is built
            // from the in-memory account without waiting for that write.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AccountUtils.account().save();
                }
            });


            result = AccountUtils.account().user.toJSON().toString();
            // Storing the result makes later okToRun and run calls refuse to upload this draft
            // again.
            executeTransaction(new UploadResultTransaction(result, draftId));
        }
    }


    /**
     * Same request shape as the profile upload but sent to the upload endpoint; the callback is
     * invoked without a null check, so it must be non-null.
     */
    private void handlePhotoDraft(final SyncClient.ProgressCallback progressCallback) throws Exception {

        synchronized (uploadLock) {
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS).build();

            final File file = new File(photo_filename);
            final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("photo", photo_filename,
                            RequestBody.create(MediaType.parse(getMimeType(photo_filename)), file));

            CountingRequestBody body = new CountingRequestBody(bodyBuilder.build(), new CountingRequestBody.Listener() {
                @Override
                public void onRequestProgress(long bytesWritten, long contentLength) {
                    progressCallback.transferred(file, bytesWritten, contentLength);
                }
            });

            ObviTro em = ObviTro.path("/v2/photos/upload");
            Request.Builder builder = new Request.Builder()
                    .url(em.toUrl())
                    .header("Authorization", String.format("Bearer %s", AccountUtils.account().accessToken()))
                    .post(body);

            Set<Map.Entry<String, String>> entries = em.headers.entrySet();
            for (final Map.Entry<String, String> e : entries) {
                if ("X-city".equals(e.getKey())) continue;
                try {
                    builder.header(e.getKey(), e.getValue());
                } catch (IllegalArgumentException e1) {
                    //invalid header value error
                }
            }

            Response response = FirebasePerfOkHttpClient.execute(client.newCall(builder.build()));
            if (!response.isSuccessful()) {
                Mjolnir mjolnir = new Mjolnir(em, response.code());
                response.close();
                throw mjolnir;
            }

            JSONObject json = new JSONObject(response.body().string());
            response.close();

            // getString throws if the key is missing; the empty check below rejects a present but
            // empty value.
            server_filename = json.getString("filename");
            if (TextUtils.isEmpty(server_filename)) {
                throw new IllegalStateException(
                        "server_filename may not be null");
            }

            // Persists the server filename against the selected image so a later task built from
            // the draft goes straight to the save stage.
            executeTransaction(new UploadBinaryTransaction(server_filename, image_id));
        }
    }

    /**
     * Creates the photo record from the uploaded binary. The stored-result check guards against
     * creating the same photo twice when the draft's result is stored but this task's copy is
     * empty.
     */
    private Photo handlePhotoSave() throws Exception {

        Photo photo;

        synchronized (uploadLock) {
            if (hasResultInPersistence()) {
                throw new IllegalStateException(
                        "item already present in persistence");
            }

            // Puts the server filename, and the group id when there is one, into upload_params
            // itself, not a copy.
            upload_params.put("filename", server_filename);
            if (!TextUtils.isEmpty(draftGroupId)) {
                upload_params.put("batchUploadId", draftGroupId);
            }

            // Posts the params and parses the "photo" element of the response as a Photo.
            photo = (Photo) ObviTro.path("/v2/photos").
                    with(AccountUtils.account())
                    .content(upload_params)
                    .jsonpath("photo")
                    .post()
                    .sync()
                    .objectOf(Photo.class);

            if (photo == null) {
                throw new IllegalStateException("photo result may not be null");
            }

            // When market submission was requested but the server returned no market data, a local
            // placeholder is filled in: status 2 if the email is verified, 1 otherwise, and a
            // failed check counts as unverified.
            if ("1".equals(upload_params.optString("market")) && photo.market == null) {
                photo.submittedToMarket = true;
                photo.market = new MarketItem();
                boolean email_verified = false;
                try {
                    email_verified = AccountUtils.account().isMarketEmailVerified();
                } catch (Throwable e) {
                }
                photo.market.status = email_verified ? 2L : 1L;
                photo.market.reviewStatus = 0L;
            }

            // Any exception while updating the caches, marker or bus below is swallowed, so the
            // result is still persisted and the photo returned.
            UploadedPhotosDecorator.Companion.addPhoto(photo);
            result = photo.toJSON().toString();
            try {
                FeedItem feedItem = new FeedItem();
                feedItem.photo = photo;
                feedItem.type = "photo";
                feedItem.id = "photo" + photo.id;
                // Both stores receive the new item at the front of their lists.
                StorageUtils.storageOperation(FeedStorage.getInstance(), "feed/follow",
                        feedItem, new StorageUtils.AddUpFrontOperation());

                StorageUtils.storageOperation(PhotoStorage.getInstance(), RouterConstants.PATH_USERPHOTOS("me"), photo,
                        new StorageUtils.AddUpFrontOperation());

                // mark the original file as uploaded
                Tools.executeAndForget(new MarkerTransaction(
                                upload_params.getString("originalFilename"),
                                "uploaded",
                                photo.user.id,
                                photo.id),
                        0);

                // The bus event is posted on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        App.the().getGlobalBus().post(
                                new OnImageUploaded(photo));
                    }
                });
            } catch (Exception e) {
            }

            executeTransaction(new UploadResultTransaction(result, draftId));
        }

        return photo;
    }

    /**
     * Checks run in order: local file present, no result yet, draft not aborted. The local file
     * must exist even when the binary is already on the server. A photo draft that has a server
     * filename but no params is not runnable, the case run would reject with
     * UnsufficientDataException.
     */
    public boolean okToRun() {

        if (!new File(photo_filename).exists()) return false;
        if (!TextUtils.isEmpty(result)) return false;

        if (UploadStorage.INSTANCE.getAbortedDrafts().contains(draftId)) {
            return false;
        }

        if (is_profile) {
            return true;
        }


        if (TextUtils.isEmpty(server_filename)) {
            return true;
        }

        if (!TextUtils.isEmpty(server_filename)
                && upload_params != null) {
            return true;
        }

        return false;
    }

    public static void forceConfirmed(String id) {
        forceConfirmed.add(id);
    }

    /**
     * Profile drafts are never confirmed; photo drafts are confirmed when forced, when they carry
     * upload params, or when a confirmation time was recorded.
     */
    boolean confirmed() {
        if(is_profile) {
            return false;
        }

        if (forceConfirmed.contains(draftId)) {
            return true;
        }
        return upload_params != null || confirmedAt>0;
    }

    /**
     * Takes effect only at the next progress report of a binary upload; other stages run to
     * completion.
     */
    void cancel() {
        cancelled = true;
    }

    /**
     * Opens its own Realm instance and closes it in finally; any error counts as no stored result.
     */
    public boolean hasResultInPersistence() {
        Realm realm = null;
        try {
            realm = UploadRealm.INSTANCE.get();
            UDraft item = UDraft.Companion.from(draftId, realm);
            if (item != null && item.getResultJSON() != null) {
                return true;
            }

            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }


    /**
     * True both for ungrouped drafts (size 0) and for a group of one.
     */
    public boolean isSingleUpload() {
        return groupSize <= 1;
    }

    /**
     * Runs each transaction in its own Realm transaction, in order; the first failure is logged
     * and the remaining ones are skipped. Errors are not rethrown, so callers continue as if the
     * write had succeeded.
     */
    public static void executeTransaction(Realm.Transaction... transactions) {
        Realm realm = null;
        try {
            realm = com.obvitro.upload.UploadRealm.INSTANCE.get();
            for (Realm.Transaction transaction : transactions) {
                realm.executeTransaction(transaction);
            }
        } catch (Throwable t) {
            Log.w("UploadTask", "failed executing transaction", t);
        } finally {
            if (realm != null) realm.close();
        }
    }

    /**
     * Looks up the MIME type from the path's extension, so "a.png" gives image/png; an unknown or
     * missing extension, or any lookup error, falls back to image/jpeg.
     */
    public static String getMimeType(String url) {
        String type = null;
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        } catch (Throwable e) {}

        if (TextUtils.isEmpty(type)) {
            type = "image/jpeg";
        }
        return type;
    }


}
