/*
 * Shows a mission banner row whose only content is the banner's text; create binds the views with
 * ButterKnife and fetches the bus and resources before bind sets the text.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.R;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.ui.decorator.MissionDataCoordinator;
import com.squareup.otto.Bus;

@Layout(R.layout.view_mission_banner)
public class MissionBannerHolder extends GenericHolder<MissionDataCoordinator.MBanner> {

    @BindView(R.id.mission_banner_text) TextView text;

    Bus bus;
    Resources r;

    public MissionBannerHolder(View v) {
        super(v);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());
        r = getContext().getResources();
    }

    @Override
    public void bind(MissionDataCoordinator.MBanner bannerData, int position) {
        // bannerData is used without a null check, so a null item throws here.
        text.setText(bannerData.text);
    }
}
