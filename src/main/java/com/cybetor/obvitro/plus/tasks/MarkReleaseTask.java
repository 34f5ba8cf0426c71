/*
 * Marks a photo's release as requested: the request PATCHes the release with status REQUESTED. The
 * stored photo is updated the same way when the task starts and again on success.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Release;
import com.obvitro.util.Powder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkReleaseTask extends ObviTroTask {

  @Powder public String photoId;
  @Powder public String releaseId;

  public MarkReleaseTask() {}

  public MarkReleaseTask(String photoId, String releaseId) {
    this.photoId = photoId;
    this.releaseId = releaseId;
  }

  @Override
  protected RequestBuilder request() {
    JSONObject content = new JSONObject();
    try {
      new JSONArray().put(photoId);
      content.put("status", "REQUESTED");
    } catch (JSONException ex) {
    }

    // The release id goes into the path and the status goes into the JSON body.
    return ObviTro.path("/v2/market/releases/" + releaseId).with(AccountUtils.compactAccount()).content(content).patch();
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

  private void sync() {
    Photo photo = photo();
    Release release = findReleaseInPhotoObject(photo, releaseId);
    // Only a release in the NEEDED state changes, so the second sync after success finds REQUESTED
    // and does nothing.
    if (photo != null && release != null && "NEEDED".equals(release.status)) {

      release.status = "REQUESTED";

      PhotoStorage.getInstance().push(photo);
    }
  }

  private Photo photo() {
    return PhotoStorage.getInstance().get(photoId);
  }

  /**
   * Searches the model releases first, then the property releases, and returns the first id match.
   * A null photo, releases or id gives null, and so does no match.
   */
  public static Release findReleaseInPhotoObject(Photo photo, String releaseId) {
    if(photo == null || photo.releases == null || releaseId == null) return null;
    if(photo.releases.model != null) {
      for(Release release : photo.releases.model) {
        if(releaseId.equals(release.id)) {
          return release;
        }
      }
    }
    if(photo.releases.property != null) {
      for(Release release : photo.releases.property) {
        if(releaseId.equals(release.id)) {
          return release;
        }
      }
    }
    return null;
  }
}
