/*
 * Carousel tap event on a HomeElement, filled in by chained setters and read back as a user id, a
 * User and the photo list.
 */
package com.obvitro.events;

import android.view.View;

import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;

import java.util.ArrayList;
import java.util.List;

public final class OnTapUserInCarousel  extends OnTap<HomeElement> {

    public boolean targetValue;
    public String tappedPhotoId;

    public ArrayList<String> cardPhotoIds;
    public ArrayList<Photo> photos;

    public OnTapUserInCarousel(HomeElement holder, View view) {
        // The element goes to the data constructor, so holder is null, getData returns the
        // element, and the action is 0.
        super(holder, view, 0);
    }

    public OnTapUserInCarousel targetValue(boolean targetValue) {
        this.targetValue = targetValue;
        return this;
    }

    public OnTapUserInCarousel cardPhotoIds(ArrayList<String> cardPhotoIds) {
        this.cardPhotoIds = cardPhotoIds;
        return this;
    }

    public OnTapUserInCarousel photos(List<Photo> photos) {
        // Copies the list; a null argument keeps whatever list was set before.
        if (photos != null) this.photos = new ArrayList<>(photos);
        return this;
    }

    public OnTapUserInCarousel tappedPhotoId(String tappedPhotoId) {
        this.tappedPhotoId = tappedPhotoId;
        return this;
    }

    public String getUserId() {
        return getData().getElementId();
    }

    public User getUser() {
        try {
            // Any throwable, such as a failed cast when the content data is not a User or a null
            // along the chain, yields null.
            return (User) getData().getBlockContent().data;
        }
        catch (Throwable ignore) {
            // possible classcast exception
            return null;
        }
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }
}
