/*
 * Keeps the screen title in line with the album name and offers the album as data for the floating
 * action button. It subscribes to the observable album for the id in the screen arguments while
 * the view is taken and unsubscribes when the view is dropped.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.sdk.Album;

public class AlbumTitleDecorator extends Deco
    implements AbstractObservableData.ObservableDataListener<Album>, Deco.InstigateGetFABData {

    private ObservableAlbum observableAlbum;

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        observableAlbum = ObservableAlbum.get(getDecorated().getArguments().getString("NavIntent.key.albumId"));
        observableAlbum.addListener(this);
    }

    @Override
    public void onDropView(View view) {
        observableAlbum.removeListener(this);
        observableAlbum = null;
    }

    @Override
    public void onDataUpdate(com.obvitro.sdk.Album data) {
        // Each update passes the album name to the decorators' title hook.
        getDecorators().onNewTitle(data.name);
    }

    @Override
    public Object getFABData() {
        // Returns the loaded album data, which may be null, and works only between take and drop,
        // since the field is null outside them.
        return observableAlbum.getData();
    }
}
