/*
 * Observable photo fetched with market-related parameters and the compact account. It is fetched
 * again when the stored copy lacks a user, a file id or a non-negative like count.
 */
package com.obvitro.observable;

import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;

public class ObservablePhoto extends AbstractObservableData<Photo> {

    public static ObservablePhoto get(String id) {
        return (ObservablePhoto) AbstractObservableData.get(ObservablePhoto.class, id);
    }

    ObservablePhoto(String id) {
        super(PhotoStorage.getInstance(), id, request(id));
    }

    @Override
    protected boolean needsRefresh(Photo curData) {
        return curData.user == null || TextUtils.isEmpty(curData.file_id) || curData.totalLikes < 0;

}

    /**
     * Builds the request the constructor uses; the result of with() is cast back to ObviTro.
     */
    public static ObviTro request(String id) {
        return (ObviTro) ObviTro.photo(id).defaults()
                .param("marketStatus", 1)
                .param("releases", 1)
                .param("market", 1)
                .with(AccountUtils.compactAccount());
    }
}
