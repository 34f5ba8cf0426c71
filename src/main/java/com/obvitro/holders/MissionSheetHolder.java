/*
 * Binds a Mission into a row of a bottom sheet, wrapped in a full-width divider layout: the title,
 * a "by partner" subtitle and a square header thumbnail loaded through Picasso. create() caches
 * the bus, the app resources and the square side in pixels before any bind(). Tapping the row root
 * posts an OnTapMission tagged "bottom_sheet" on the bus.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.events.OnTapMission;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.LayoutWrapper;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

@Layout(R.layout.view_mission_sheet)
@LayoutWrapper(R.layout.recycler_item_divider_full)
public class MissionSheetHolder extends GenericHolder<Mission> {

    @BindView(R.id.missions_title) TextView title;
    @BindView(R.id.missions_subtitle) TextView subtitle;
    @BindView(R.id.backdrop) ImageView backdrop;

    public Bus bus;
    Resources resources;
    /**
     * Edge of the square thumbnail in pixels, read once from mission_sheet_avatar_size.
     */
    int side;

    public MissionSheetHolder(View view) {
        super(view);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());
        resources = App.the().getResources();
        side = resources.getDimensionPixelSize(R.dimen.mission_sheet_avatar_size);
    }

    @Override
    public void bind(Mission data, int gridPosition) {
        title.setText(data.title);
        subtitle.setText(resources.getString(R.string.missions_by, data.partnerName));

        // Without a header photo the pending request is cancelled and the image cleared, so a
        // recycled row does not show another mission's header.
        if (data.headerPhoto == null) {
            Picasso.get().cancelRequest(backdrop);
            backdrop.setImageResource(0);
        } else {
            loadImage(data);
        }
    }

    /**
     * Fetches a thumbnail sized by height to side, then resizes and center-crops it to a side by
     * side square. Returns without loading when canIntoInternetz() is false. data.headerPhoto must
     * be non-null.
     */
    public void loadImage(Mission data) {
        if (!UserAgreementFragment.canIntoInternetz()) {
            return;
        }

        final Photo photo = data.headerPhoto;
        String url = Tools.getThumbnailPathByHeight(side, photo);
        Picasso.get()
                .load(url)
                .resize(side, side)
                .centerCrop()
                .tag(App.PICASSO_TAG)
                .config(App.BITMAP_CONFIG)
                .placeholder((Drawable)null)
                .into(backdrop);
    }

    @OnClick(R.id.root)
    public void onClick(View v) {
        // The photo is whatever the context returns for the NavIntent.key.photo service name and
        // may be null; nothing is posted while the bus is null.
        if (bus != null) bus.post(new OnTapMission(getData(), v, (Photo) getContext().getSystemService("NavIntent.key.photo"), "bottom_sheet"));
    }
}
