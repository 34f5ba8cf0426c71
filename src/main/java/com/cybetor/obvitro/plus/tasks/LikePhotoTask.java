/*
 * Likes or unlikes a photo with a PUT or a DELETE, and adds albumId when it is non-empty. The
 * stored photo's liked flag, like count and likers are synced on start and again on success.
 * onStorageOperations moves the photo into or out of the likes list and its mirror list.
 */
package com.cybetor.obvitro.plus.tasks;

import android.text.TextUtils;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.util.Powder;

public class LikePhotoTask extends ObviTroTask {

  @Powder String photoId;
  @Powder boolean targetValue;
  @Powder String albumId;

  public LikePhotoTask() {}

  public LikePhotoTask(String photoId, boolean targetValue, String albumId) {
    this.photoId = photoId;
    this.targetValue = targetValue;
    this.albumId = albumId;
  }

  @Override protected RequestBuilder request() {
    RequestBuilder task = ObviTro
        .likePhoto(photoId)
        .with(AccountUtils.compactAccount());

    if ( targetValue ) {
      task.put();
    } else {
      task.delete();
    }

    if(!TextUtils.isEmpty(albumId)) {
      task.param("albumId", albumId);
    }

    return task;
  }

  @Override public void onStart() {
    super.onStart();
    sync();
  }

  @Override
  public void onSuccess() {
    super.onSuccess();
    sync();
  }

  @Override
  protected void onStorageOperations() {
    Photo photo = photo();
    if (photo == null) return;

    Storage.List managed = PhotoStorage.getInstance().likes().transaction();
    // The mirror list is the managed list's name with "managed" removed, obtained from the same
    // storage.
    String name = managed.getName().replace("managed", "");
    Storage.List mirror = managed.getStorage().obtainList(name).transaction();

    // An empty managed list is loaded first so the change is applied on top of its saved contents.
    if ( managed.size() == 0)
      managed.loadSync();

    if ( targetValue) {
      managed.add(0, photo);
      mirror.add(0, photo);
    } else {
      managed.remove(photo);
      mirror.remove(photo);
    }

    // The managed list is saved right away, while the mirror is committed later on the main thread
    // through postTransaction.
    managed.saveSync();

    postTransaction(mirror);
  }

  private void sync() {
    Photo photo = photo();
    if ( sync(photo, targetValue)) {
      PhotoStorage.getInstance().push(photo);
    }
  }

  private Photo photo() {
    return PhotoStorage.getInstance().get(photoId);
  }

  /**
   * Changes the photo only when its liked flag differs from the target, so the start call and the
   * success call adjust the count once between them. A missing likers list or account is ignored,
   * but the method still returns true, so the photo is pushed.
   */
  public static boolean sync(Photo photo, boolean liked) {
    if (photo != null && liked != photo.liked) {

      photo.liked = liked;
      try {
        if (photo.liked) {
          photo.totalLikes += 1;
          photo.likers.items.add(AccountUtils.account().user);
        } else {
          photo.totalLikes -= 1;
          photo.likers.items.remove(AccountUtils.account().user);
        }
      }
      catch (NullPointerException ex) {
        // do nothing
      }

      return true;
    }

    return false;
  }
}
