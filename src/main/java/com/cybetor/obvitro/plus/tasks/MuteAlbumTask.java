/*
 * Mutes or unmutes an album by choosing the matching endpoint and attaching the current account.
 * It sets the stored album's muted flag when the task starts and again on success.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.storage.AlbumStorage;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;
import com.obvitro.util.Powder;

public class MuteAlbumTask extends ObviTroTask {

  @Powder public String albumId;
  @Powder public boolean mute;

  public MuteAlbumTask() {}

  public MuteAlbumTask(String albumId, boolean mute) {
    this.albumId = albumId;
    this.mute = mute;
  }

  @Override
  protected RequestBuilder request() {
    RequestBuilder task;
    if(mute) {
      task = ObviTro.muteAlbum(albumId);
    } else {
      task = ObviTro.unmuteAlbum(albumId);
    }

    task.with(AccountUtils.compactAccount());

    return task;
  }

  @Override public void onStart() {
    super.onStart();

    sync();
  }

  @Override public void onSuccess() {
    super.onSuccess();

    sync();
  }

  public void sync() {
    Album album = AlbumStorage.getInstance().get(albumId);
    // An album that is not in storage is skipped, and the request still runs.
    if ( album != null) {
      album.muted = mute;

      AlbumStorage.getInstance().push(album);
    }
  }
}
