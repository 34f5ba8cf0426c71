/*
 * Shows a single-photo feed item by handing the work to a CardPhoto built on the same view. create
 * passes the context on, and bind, setData and setBundle forward the item's photo or the bundle
 * before calling the base versions. CardPhoto is made in the constructor, so it already exists
 * when create runs.
 */
package com.obvitro.holders;

import android.os.Bundle;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.FeedItem;

@Layout(R.layout.view_photo_card)
@SubType("photo")
public class FeedPhoto extends GenericHolder<FeedItem> {

    CardPhoto cardPhoto;

    public FeedPhoto (View view) {
        super(view);
        cardPhoto = new CardPhoto(view);
    }

    @Override public void create() {
        cardPhoto.setContext(getContext());
        cardPhoto.create();
    }

    @Override
    public void bind(FeedItem data, int position) {
        cardPhoto.bind(data.photo, position);
    }

    @Override public GenericHolder setBundle(Bundle bundle) {
        cardPhoto.setBundle(bundle);
        return super.setBundle(bundle);
    }

    @Override public GenericHolder setData(FeedItem data, int position) {
        cardPhoto.setData(data.photo, position);
        return super.setData(data, position);
    }
}
