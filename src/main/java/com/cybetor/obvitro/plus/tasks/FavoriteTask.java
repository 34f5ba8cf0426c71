/*
 * Favorites or unfavorites an album: the request is a PUT when targetValue is true and a DELETE
 * otherwise. Before it runs, the stored album's favorited flag is updated and the album is added
 * to the front of, or removed from, the favoriteAlbums list.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.storage.AlbumStorage;
import com.cybetor.obvitro.plus.utils.StorageUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.util.Powder;

public class FavoriteTask extends ObviTroTask {

  @Powder String albumId;
  @Powder Album album;
  @Powder boolean targetValue;

  public FavoriteTask() {}

  public FavoriteTask(Album album, String albumId, boolean targetValue) {
    this.albumId = albumId;
    this.album = album;
    this.targetValue = targetValue;
  }

  @Override
  protected RequestBuilder request() {
    RequestBuilder task = ObviTro
        .favoriteAlbum(albumId)
        .with(AccountUtils.compactAccount());

    if(targetValue) {
      task.put();
    } else {
      task.delete();
    }
    return task;
  }

  @Override
  protected void onStorageOperations() {
    // The album is pushed only when its flag actually changes, so setting the same value again
    // leaves the stored album as it is.
    if(album != null && targetValue != album.favorited) {
      album.favorited = targetValue;
      AlbumStorage.getInstance().push(album);
    }

    if(album == null) return;

    StorageUtils.storageOperation(AlbumStorage.getInstance(), "favoriteAlbums", album, targetValue ?
        new StorageUtils.AddUpFrontOperation() :
        new StorageUtils.RemoveOperation());
  }
}
