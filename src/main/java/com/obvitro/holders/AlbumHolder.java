/*
 * Shows an Album as a row with a cover thumbnail, a name, a photo count and a follow button whose
 * two states a sliding drawable animates. create runs once per holder: it gets resources, binds
 * views, gets the event bus and builds the drawable. bind works out the title, subtitle and
 * thumbnail url, and fillData pushes them into the views. Taps post OnTap events on the bus.
 * previousId records which album last set the button, so a running animation survives a rebind of
 * the same album.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.drawables.SlidingDrawable;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.FormatUtils;
import com.obvitro.bus.BusService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.LayoutWrapper;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Utils;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

@Layout(R.layout.view_user_album_phone)
@LayoutWrapper(R.layout.recycler_item_divider)
public class AlbumHolder extends GenericHolder<Album> {

    private static final int DIVIDER_HEIGHT = 1;

    boolean isTablet;
    Resources resources;
    private int avatarSize;

    @BindView(R.id.user_album_profile_pic)
    ImageView image;

    @BindView(R.id.user_album_username)
    TextView txtTitle;

    @BindView(R.id.user_album_handle)
    TextView txtSubtitle;

    @BindView(R.id.user_album_button)
    Button button;

    private String title;
    private String url;
    private String subtitle;
    boolean buttonIsVisible = true;
    boolean buttonIsChecked;

    Bus bus;
    private SlidingDrawable buttonDrawable;

    /**
     * Id of the album that last set the button state. It starts empty, which matches what
     * getCurrentId returns when no data is bound.
     */
    String previousId = "";

    public AlbumHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        resources = App.the().getResources();
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());

        isTablet = DeviceInfo.get(itemView).isTablet;

        // set image size for thumbnails
        avatarSize = resources.getDimensionPixelSize(R.dimen.user_album_image_size);

        // set the following button states
        buttonDrawable = new SlidingDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.button_follow_plus, null),
                ResourcesCompat.getDrawable(resources, R.drawable.ic_following_checkmark, null),
                ResourcesCompat.getDrawable(resources, R.drawable.xml_material_background_round_grey, null),
                ResourcesCompat.getDrawable(resources, R.drawable.xml_material_background_round_transparent, null)
        );
        // The button's background is the sliding drawable, so its state 0 or 1 shows whether the
        // album is favourited.
        button.setBackgroundDrawable(buttonDrawable);
    }

    @Override
    public void bind(Album data, int position) {
        // Null data blanks the views and hides the button without touching the stored title,
        // subtitle or url.
        if (data == null) {
            clearData();
            return;
        }

        title = data.name;
        // The count is cast to int only to pick the plural form, while the number shown comes from
        // formatLongNumber.
        subtitle = FormatUtils.formatLongNumber(data.totalPhotos) + " " +
                resources.getQuantityText(R.plurals.numberPhotos, (int) data.totalPhotos);

        // Get thumbnail
        if (data.coverPhoto != null){
            // Square thumbnail url at avatarSize; without a cover photo the url is null and
            // fillData shows the placeholder.
            url = Utils.getSquareThumbnail(avatarSize, data.coverPhoto.thumbUrl, data.coverPhoto.file_id);
        } else {
            url = null;
        }

        fillData();
        // Runs after fillData, so the album's own favourited flag is the button state that
        // remains.
        setButtonSelected(data.favorited, false);
    }

    private void clearData() {
        image.setImageResource(R.drawable.xml_pressed_state);
        txtTitle.setText("");
        txtSubtitle.setText("");
        button.setVisibility(View.GONE);
    }

    private void fillData() {
        // Loads only when there is a url and the agreement check allows network use. Otherwise any
        // pending load is cancelled so a recycled row keeps the placeholder rather than an older
        // album's image.
        if (!TextUtils.isEmpty(url) && UserAgreementFragment.canIntoInternetz()) {
            Picasso.get().load(url)
                    .tag(App.PICASSO_TAG)
                    .placeholder(R.drawable.xml_pressed_state)
                    .into(image);
        } else {
            Picasso.get().cancelRequest(image);
            image.setImageResource(R.drawable.xml_pressed_state);
        }

        txtTitle.setText(title);
        txtSubtitle.setText(subtitle);

        if (buttonIsVisible) {
            button.setVisibility(View.VISIBLE);
            setButtonSelected(buttonIsChecked, false);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @OnClick({
        R.id.user_album_root,
        R.id.user_album_profile_pic,
        R.id.user_album_button,
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_album_button:
                // Both taps need a bus and bound data, so a tap on a cleared row does nothing.
                if (bus != null && getData() != null) {
                    // favorited itself is not changed here, so the animated button state and the
                    // posted event carry the same toggled value.
                    setButtonSelected(!getData().favorited, true);
                    bus.post(new OnTap.Album.Follow(this, v, !getData().favorited));
                }
                break;
            case R.id.user_album_profile_pic:
            // The picture and the row root post the same album event.
            case R.id.user_album_root:
                if (bus != null && getData() != null) {
                    bus.post(new OnTap.Album(this, v, 1));
                }
                break;
        }
    }

    //////////////////////////////////////////////////////////////
    // helper methods
    //////////////////////////////////////////////////////////////

    private String getCurrentId() {
        // Empty when nothing is bound, which matches the initial previousId.
        if(getData() != null)
            return getData().id;
        return "";
    }

    /**
     * Sets the follow button state, leaving a running animation for the same album untouched
     * unless the new state is animated as well.
     */
    private void setButtonSelected(boolean selected, boolean animate) {
        // Only a non-animated call for the same album is skipped while animating. For example, if
        // a follow tap starts the animation and the row rebinds the same album, bind's call
        // returns here, while a different album's state applies at once.
        if(buttonDrawable.isAnimating() && !animate && previousId.equals(getCurrentId()))
            return;

        buttonDrawable.setState(selected ? 1 : 0, animate);
        // Recorded after every applied change so the next call can tell whether the album is the
        // same one.
        previousId = getCurrentId();
    }
}
