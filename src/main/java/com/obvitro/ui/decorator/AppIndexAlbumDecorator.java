/*
 * Fills in the album-specific parts of an app-index decorator: the observable album for the id in
 * the screen arguments, the album's id, a title made of a fixed prefix followed by the album name,
 * and the type segment "a".
 */
package com.obvitro.ui.decorator;

import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.sdk.Album;

public class AppIndexAlbumDecorator extends AppIndexDecorator<Album> {

    @Override
    protected AbstractObservableData<Album> getObservable() {
        return ObservableAlbum.get(getDecorated().getArguments().getString("NavIntent.key.albumId"));
    }

    @Override
    protected String getId(Album data) {
        return data.id;
    }

    @Override
    protected String getTitle(Album data) {
        return "Pixora " + data.name;
    }

    @Override
    protected String getTypeSegment() {
        return "a";
    }
}
