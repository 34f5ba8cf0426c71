/*
 * Shows an album feed item as a grid card. create builds a GridHelper over the card, hides its
 * follow control, shows its more button and binds the header clicks. bind then fills the grid,
 * title, relative-time subtitle and new-photo overlay from the item. Grid, header and menu taps
 * all become OnTap.FeedItem events posted on the helper's bus. The helper only exists after
 * create, so create must run before bind or the attach hooks.
 */
package com.obvitro.holders;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.Photo;

import java.util.ArrayList;

@Layout(R.layout.card_grid)
@SubType("album")
public class FeedAlbum extends GenericHolder<FeedItem> implements GridHelper.Listener {

    GridHelper helper;

    protected ArrayList<Photo> emptyPhotos = new ArrayList<>();

    public FeedAlbum (View view) {
        super(view);
    }

    @Override public void create() {
        helper = new GridHelper(this);
        helper.follow.setVisibility(View.GONE);
        helper.more.setVisibility(View.VISIBLE);
        helper.setListener(this);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(FeedItem feedItem, int position) {
        ArrayList<Photo> photos = providePhotos(feedItem);
        // The subtitle shows the newest photo's time. A zero or negative result, as for an empty
        // list, leaves it blank.
        long timestamp = GridHelper.maxTimestamp(photos);

        helper.bindPhotos(photos);

        helper.title.setText(feedItem.album == null ? "" : feedItem.album.name);
        helper.subtitle.setText(timestamp > 0 ? Tools.getRelativeTimeSpanString(App.the(), timestamp) : "");
        helper.icon.setImageResource(R.drawable.card_album);
        helper.setNewPhotosOverlay((int) feedItem.newPhotos);
    }

    protected ArrayList<Photo> providePhotos(FeedItem feedItem) {
        try {
            // A null album, photo page or item list ends in the shared empty list instead of a
            // crash.
            return feedItem.album.photos.items;
        } catch (NullPointerException e) {
            return emptyPhotos;
        }
    }

    @Override public void onViewAttachedToWindow() {
        helper.attach();
    }

    @Override public void onViewDetachedFromWindow() {
        helper.detach();
    }

    @Override public void onGridPhotoClicked(OnTapPhoto onTapPhoto, View view) {
        OnTap.FeedItem event = new OnTap.FeedItem(this, view, 1);
        if (onTapPhoto != null && onTapPhoto.getData() != null) {
            event.tappedPhotoId(((Photo) onTapPhoto.getData()).id).cardPhotoIds(helper.ids()).copyTransition(onTapPhoto);
        }
        helper.bus.post(event);
    }

    @OnClick(R.id.card_header) public void onHeaderTap(View view) {
        // A header tap goes through the grid path with no photo, so the event carries only the
        // card and the tapped view.
        onGridPhotoClicked(null, view);
    }

    @OnClick(R.id.card_header_more_button) public void onMenuTap(View view) {
        helper.bus.post(new OnTap.FeedItem(this, view, 2));
    }
}
