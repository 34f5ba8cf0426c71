/*
 * Sends a PATCH to /v2/market/photos/{photoId} with cantGetReleases set to true, authenticated by
 * the compact account. The no-arg constructor leaves photoId unset.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.util.Powder;

public class CantGetReleasesTask extends ObviTroTask {
    
    @Powder public String photoId;

    public CantGetReleasesTask() {
        super();
    }

    public CantGetReleasesTask(String photoId) {
        super();
        this.photoId = photoId;
    }

    @Override
    protected RequestBuilder request() {
        return ObviTro.path("/v2/market/photos/" + photoId)
                .param("cantGetReleases", true)
                .with(AccountUtils.compactAccount())
                .patch();
    }
}
