/*
 * Shows a group of photos by one user as a grid card. create sets up a GridHelper with its follow
 * and more buttons hidden, binds the header clicks and makes the avatar placeholder. bind fills
 * the grid from the group's sample photos. The header's user is the user of the first sample
 * photo, and it drives the title, the nickname-and-time subtitle, the avatar and the header tap.
 * Grid, header and menu taps post OnTap.FeedItem events on the helper's bus.
 */
package com.obvitro.holders;

import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder;
import com.cybetor.obvitro.plus.utils.FormatUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.SubType;
import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.util.PhotoCardUtilsKt;

import java.util.ArrayList;
import java.util.Locale;

@Layout(R.layout.card_grid)
@SubType("photoGroup")
public class FeedPhotoGroup extends GenericHolder<FeedItem> implements GridHelper.Listener {

    CirclePlaceholder circlePlaceholder;
    GridHelper helper;

    protected ArrayList<Photo> emptyPhotos = new ArrayList<>();

    public FeedPhotoGroup (View view) {
        super(view);
    }

    @Override public void create() {
        helper = new GridHelper(this);
        helper.follow.setVisibility(View.GONE);
        helper.more.setVisibility(View.GONE);
        helper.setListener(this);
        ButterKnife.bind(this, itemView);
        circlePlaceholder = new CirclePlaceholder();
    }

    @Override
    public void bind(FeedItem feedItem, int position) {
        User user = null;
        try {
            // Any failure here, such as a null group or a null or empty sample, leaves user null.
            // The title is then blank and the nickname is left out of the subtitle.
            user = feedItem.photoGroup.sample.get(0).user;
        } catch (Exception e) {
            // no sample photo, leave the user empty
        }
        ArrayList<Photo> photos = providePhotos(feedItem);
        helper.bindPhotos(photos);
        helper.title.setText(user == null ? "" : user.fullname);

        StringBuilder sb = new StringBuilder();
        if (user != null && !TextUtils.isEmpty(user.nickname)) {
            sb.append("@").append(user.nickname);
        }
        long timestamp = GridHelper.maxTimestamp(photos);
        // The separator goes in only when both parts exist. For example, nickname "ann" and a
        // recent time give "@ann", the separator between spaces, then the time. With either part
        // missing, the subtitle is just the other part, or empty.
        if (sb.length() > 0 && timestamp > 0) {
            sb.append(String.format(Locale.US, " %s ", FormatUtils.DOT_CIRCLE_SEPARATOR_FUCKING_JAVAISM));
        }
        if (timestamp > 0) {
            sb.append(Tools.getRelativeTimeSpanString(App.the(), timestamp));
        }
        helper.subtitle.setText(sb.toString());
        PhotoCardUtilsKt.setHeaderAvatar(user, helper.icon, circlePlaceholder);
        try {
            // The overlay count is the number of photo ids in the group, not the number of sample
            // photos shown in the grid.
            helper.setNewPhotosOverlay(feedItem.photoGroup.photoIds.size());
        } catch (NullPointerException e) {
            // no photo ids, keep the overlay as it is
        }
    }

    protected ArrayList<Photo> providePhotos(FeedItem feedItem) {
        try {
            return feedItem.photoGroup.sample;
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
        OnTap.FeedItem event = new OnTap.FeedItem(this, view, 3);
        if (onTapPhoto != null && onTapPhoto.getData() != null) {
            event.tappedPhotoId(((Photo) onTapPhoto.getData()).id).cardPhotoIds(helper.ids()).copyTransition(onTapPhoto);
        }
        helper.bus.post(event);
    }

    @OnClick(R.id.card_header) public void onHeaderTap(View view) {
        User user = null;
        try {
            user = data.photoGroup.sample.get(0).user;
        } catch (Exception e) {
            // no sample photo, nothing to open
        }
        // Without a user there is nothing to open, so the tap posts no event.
        if (user != null) helper.bus.post(new OnTap.FeedItem(this, user, view, 4));
    }

    @OnClick(R.id.card_header_more_button) public void onMenuTap(View view) {
        helper.bus.post(new OnTap.FeedItem(this, view, 2));
    }
}
