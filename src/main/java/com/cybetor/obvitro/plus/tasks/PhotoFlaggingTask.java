/*
 * Sends a flag for one photo with an offense value and mirrors the flag in local state. The local
 * sync runs in onStart and again in onSuccess, so the cached photo is deleted as soon as the task
 * starts and again once the server accepts. Nudity reports are also recorded locally.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.utils.NSFW;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.util.Powder;

public class PhotoFlaggingTask extends ObviTroTask {
    @Powder
    public String photoId;

    @Powder
    public String offense;

    public PhotoFlaggingTask() {
        // empty for powder
    }

    public PhotoFlaggingTask(String photoId, String offense) {
        this.photoId = photoId;
        this.offense = offense;
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.path("/v2/photos/" + photoId + "/flag")
                .param("offense", offense)
                .with(AccountUtils.compactAccount())
                .post();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts a progress notice with no undo task on the global bus before any server reply
        // exists.
        new TaskFinished(null, App.the().getString(R.string.flag_photo_progress)).sendSelf();
        sync();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        sync();
    }

    /**
     * Public and runs twice per task. Only an offense exactly equal to "nudity" is recorded.
     * Because the literal is the receiver of equals, a null offense is simply skipped.
     */
    public void sync() {
        // remove the flagged photo from the cache
        PhotoStorage.getInstance().delete(photoId);
        // remember nudity reports locally as well
        if ("nudity".equals(offense)) NSFW.setReported(photoId);
    }

}
