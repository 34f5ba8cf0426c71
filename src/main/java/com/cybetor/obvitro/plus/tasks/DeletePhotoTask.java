/*
 * Deletes a photo through the API and removes it locally. sync runs at start and again on success:
 * it drops the photo from the uploaded-photos decorator, records its id in deletedPhotosId, and
 * deletes it from photo and feed storage. onStorageOperations removes it from the user's own photo
 * list and from the "feed/follow" list.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.storage.FeedStorage;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.utils.StorageUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.ui.decorator.UploadedPhotosDecorator;
import com.obvitro.util.Powder;

import java.util.HashSet;
import java.util.Set;

public class DeletePhotoTask extends ObviTroTask {
    
    @Powder public String photoId;

    public DeletePhotoTask() {
        super();
    }
    public DeletePhotoTask(String photoId) {
        super();
        this.photoId = photoId;
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.path("/v2/photos/" + photoId).with(AccountUtils.compactAccount()).delete();
    }

    // ids of photos deleted through this task
    public static Set<String> deletedPhotosId = new HashSet<>();

    @Override
    public void onStart() {
        super.onStart();
        sync();
    }

    @Override
    public void onSuccess() {
        // This calls super.onSuccess(), so the parent's success handling runs.
        super.onSuccess();
        sync();
    }
    
    private static void addIdToDeletedIds( String id) {
        // A null id is not recorded.
        if(null != id) {
            deletedPhotosId.add(id);
        }
    }
    
    /**
     * Feed storage is keyed by the value FeedStorage.photoId derives, not by the raw photo id.
     */
    public void sync() {
        UploadedPhotosDecorator.Companion.removePhoto(photoId);
        addIdToDeletedIds(photoId);
        // remove in storage
        PhotoStorage.getInstance().delete(photoId);
        // remove from feed storage
        FeedStorage.getInstance().delete(FeedStorage.photoId(photoId));
    }

    @Override
    protected void onStorageOperations() {
        try {
            // Any Throwable here is ignored, so a failure in the first removal also skips the feed
            // removal.
            Tools.removePhotoFromRequestBuilderList(PhotoStorage.userPhotosRequestBuilder("me"), photoId);
            StorageUtils.storageOperation(FeedStorage.getInstance(), "feed/follow", FeedStorage.photoId(photoId), new StorageUtils.RemoveOperation());
        } catch(Throwable ignore) {}
    }
}
