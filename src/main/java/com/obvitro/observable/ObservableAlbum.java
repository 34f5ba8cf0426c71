package com.obvitro.observable;

import android.text.TextUtils;

import com.cybetor.obvitro.plus.storage.AlbumStorage;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;

/**
 * Album whose changes in album storage are passed on to its listeners.
 */
public class ObservableAlbum extends AbstractObservableData<Album> {

    public static ObservableAlbum get(String id) {
        return (ObservableAlbum) AbstractObservableData.get(ObservableAlbum.class, id);
    }

    ObservableAlbum(String id) {
        super(AlbumStorage.getInstance(), id, ObviTro.album(id));
    }

    /**
     * Tells whether the stored album object is missing required info.
     * @param curData album object already in storage, checked when the first listener is added
     * @return true if the album should be fetched again
     */
    @Override
    protected boolean needsRefresh(Album curData) {
        // A negative totalPhotos counts as missing.
        return TextUtils.isEmpty(curData.name) || curData.photos == null || curData.totalPhotos < 0;
    }
}
