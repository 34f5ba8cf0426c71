/*
 * Deletes one photo's market entry on the server and clears the photo's submittedToMarket flag in
 * local storage. The sync runs at start and again on success. Its early return makes the second
 * pass do nothing once the flag is false, or when the photo is not stored.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.util.Powder;

public class RemoveFromMarketTask extends ObviTroTask {
    @Powder
    String photoId;

    public RemoveFromMarketTask() {
        // empty for powder
    }

    public RemoveFromMarketTask(String photoId) {
        this.photoId = photoId;
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.path("/v2/market/photos/" + photoId)
                .with(AccountUtils.compactAccount())
                .delete();
    }

    @Override
    public void onStart() {
        super.onStart();

        sync();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();

        sync();
    }

    /**
     * Only the submitted flag changes here; photo.market is left as it is.
     */
    private void sync() {
        Photo photo = photo();
        // already removed
        if (photo == null || !photo.submittedToMarket) return;

        // remove from submitted list
        photo.submittedToMarket = false;
        PhotoStorage.getInstance().push(photo);
    }

    private Photo photo() {
        // Looks the photo up on each call instead of holding a Photo, so each sync works on the
        // currently stored copy.
        return PhotoStorage.getInstance().get(photoId);
    }
}
