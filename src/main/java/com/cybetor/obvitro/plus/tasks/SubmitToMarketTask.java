/*
 * Submits one photo to the market and mirrors the submission locally. The request posts a
 * one-element photoIds array. sync marks the stored photo as submitted and sets its market status
 * at start and again on success; its early return makes the second pass do nothing.
 * onStorageOperations also pushes the photo into the current user's photos persistence list.
 * withMission bundles starting the task with a global count increase and a mission event.
 */
package com.cybetor.obvitro.plus.tasks;

import android.app.Activity;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.events.OnTapMission;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.MarketItem;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.util.Powder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitToMarketTask extends ObviTroTask {
    @Powder
    public String photoId;

    public SubmitToMarketTask() {
        // empty for powder
    }

    public SubmitToMarketTask(String photoId) {
        this.photoId = photoId;
    }

    @Override
    protected RequestBuilder request() {
        // For example, photoId "a1" gives the body {"photoIds":["a1"]}.
        JSONObject json = new JSONObject();
        try {
            JSONArray photoIds = new JSONArray();
            photoIds.put(photoId);
            json.put("photoIds", photoIds);
        } catch (JSONException e) {
        }

        return ObviTro.path("/v2/market/photos")
                .with(AccountUtils.compactAccount())
                .content(json)
                .post();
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
        // already added
        if (photo == null || photo.submittedToMarket) return;

        // add to submitted list
        photo.submittedToMarket = true;
        // A photo without a market item gets a fresh one, so the status fields below have
        // somewhere to go.
        if (photo.market == null) {
            photo.market = new MarketItem();
        }
        // An unverified market email gives status 1. Otherwise the status is 2 with reviewStatus
        // reset to 0.
        if (!AccountUtils.account().isMarketEmailVerified()) {
            photo.market.status = 1;
        }else {
            photo.market.status = 2;
            photo.market.reviewStatus = 0;
        }

        PhotoStorage.getInstance().push(photo);

    }

    private Photo photo() {
        return PhotoStorage.getInstance().get(photoId);
    }

    @Override
    protected void onStorageOperations() {
        Photo photo = photo();
        // Skips the persistence list when the photo is not in local storage.
        if (photo == null) return;

        // add photo to my UserPhotos and push back
        // push to persistence list manually, so that new data will take priority
        RequestBuilder myPhotos = PhotoStorage.userPhotosRequestBuilder("me");
        // The list is keyed by the request builder for the "me" user's photos, so the pushed photo
        // lands in that cached list.
        Tools.pushPhotoToRequestBuilderPersistenceList(myPhotos, photo);
    }

    /**
     * The global count rises by one before the task starts, whatever the request later returns.
     * The posted event carries the mission, no second argument, the photo, the value 2 and the
     * screen name.
     */
    public static void withMission(Activity activity, Mission mission, Photo photo, String screen) {
        // increase global count
        Tools.incrementUserGlobalMarketPhotoCount(1);
        // start the task
        new SubmitToMarketTask(photo.id).start();
        // post mission for one photo
        BusService.get(activity).post(new OnTapMission(mission, null, photo, 2, screen));
    }
}
