/*
 * Shows one photo in the slideshow, taken from PhotoStorage by the id in the navigation arguments.
 * It listens to that photo's observable for data changes and to the global request queue for
 * status updates, and both are registered on entering scope and removed on exit. Each data change
 * rereads the photo from storage and hands it to the slideshow adapter. A failed request whose
 * meta tag equals the photo id shows an error and finishes the activity.
 */
package com.obvitro.ui.decorator;

import android.text.TextUtils;

import com.android.volley.Request;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.mjolnir.ObjectRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservablePhoto;
import com.obvitro.sdk.Photo;

import mortar.MortarScope;

public class SlideShowSinglePhotoDecorator extends SlideShowContentDecorator implements ObservableRequestQueue.Listener, AbstractObservableData.ObservableDataListener<Photo> {

    String photoId;
    ObservablePhoto photoObservable;

    Photo photo() {
        // The photo is reread from storage on each call rather than cached here.
        return PhotoStorage.getInstance().get(photoId);
    }

    @Override
    public void updateData() {
        ss().adapter.setTargetFromPhoto(photo());
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        App.queue.registerListener(this);

        photoId = getDecorated().getArguments().getBundle("NavigationIntent.key.navigationIntentBundle")
                .getString("NavIntent.key.photoId");

        photoObservable = ObservablePhoto.get(photoId);
        photoObservable.addListener(this);
    }

    @Override
    protected void onExitScope() {
        if (photoObservable != null) {
            photoObservable.removeListener(this);
            photoObservable = null;
        }
        App.queue.unregisterListener(this);
    }

    @Override
    public void onDataUpdate(Photo d) {
        try {
            // Any exception from the refresh is dropped so it does not reach the observable's
            // notifier.
            ss().updateData();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onStatusUpdate(Request request, int StatusCode, Object payload) {
        if (request instanceof ObjectRequest) {
            ObjectRequest objectRequest = (ObjectRequest) request;
            String requestTag = objectRequest.getRequestBuilder() != null ? objectRequest.getRequestBuilder().metaTag() : null;
            // A Throwable payload marks a failed request, and only requests tagged with this
            // photo's id count. TextUtils.equals treats two nulls as equal.
            if (payload instanceof Throwable && TextUtils.equals(photoId, requestTag)) {
                Advice.AcidCat().throwsUp((Throwable) payload);
                try {
                    // Any failure while finishing the activity is ignored.
                    getDecorated().activity().finish();
                } catch (Throwable t) {
                }
            }
        }
    }
}
