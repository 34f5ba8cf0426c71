/*
 * Submits a batch of photos to the market in one POST with a JSON body. In the default mode the
 * ids are the photos to add and go under photoIds. With allSelected, the same ids become
 * exclusions under excludePhotoIds and the request targets the "all" path. Each request carries a
 * meta tag string that differs between the two modes.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.util.Powder;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPhotosToMarketTask extends ObviTroTask {
    @Powder
    public ArrayList photoIds;
    @Powder
    public boolean allSelected;

    public SubmitPhotosToMarketTask() {
        // empty for powder
    }

    public SubmitPhotosToMarketTask(Set<String> photoIds, boolean allSelected) {
        this.photoIds = new ArrayList<String>(photoIds);
        this.allSelected = allSelected;
    }

    @Override
    protected RequestBuilder request() {
        AccountUtils.CompactAccount compactAccount = AccountUtils.compactAccount();
        RequestBuilder rb;
        JSONObject body = new JSONObject();

        if (allSelected) {
            // with "SELECT ALL" on, the ids are the excluded ones
            // and ALL photos get added instead of a photos list
            try {
                body.put("excludePhotoIds", getIdsFromPhotos(photoIds));
            } catch (JSONException e) {}

            rb = ObviTro.path("/v2/market/photos/all")
                    .with(compactAccount)
                    .content(body)
                    .post();
            
            // The tag is this literal text, not the value of a constant.
            rb.metaTag("MarketSubmitPhotoDecorator.POST_ALL_PHOTOS_TAG");
        } else {
            // by default add photos
            try {
                body.put("photoIds", getIdsFromPhotos(photoIds));
            } catch (JSONException e) {}

            rb = ObviTro.path("/v2/market/photos")
                    .with(compactAccount)
                    .content(body)
                    .post();

            rb.metaTag("MarketSubmitPhotoDecorator.POST_PHOTOS_TAG");
        }

        return rb;
    }

    private JSONArray getIdsFromPhotos(ArrayList photoIds) {
        // transform ArrayList<String> into JSONArray of photos ids
        JSONArray json = new JSONArray();
        for (Object photoId : photoIds) {
            // Each element is converted with toString and sent as a JSON string in list order. An
            // empty list gives an empty array.
            json.put(photoId.toString());
        }

        return json;
    }
}
