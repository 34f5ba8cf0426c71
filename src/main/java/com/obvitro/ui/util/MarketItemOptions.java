/*
 * Shows a popup menu of market actions for a photo, anchored to a view. Which options appear is
 * decided once, when the popup is built, from the photo's MarketStatus. Tapping an option posts an
 * OnTapMenuItem with that option's action code on the context's bus. The remove option also sends
 * a tracking event first.
 */
package com.obvitro.ui.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.cybetor.obvitro.plus.utils.Track;
import com.cybetor.obvitro.plus.widgets.OptionsPopup;
import com.obvitro.bus.BusService;
import com.obvitro.chips.R;
import com.obvitro.events.OnTapMenuItem;
import com.obvitro.sdk.Photo;
import com.obvitro.traktor.Traktor;
import com.squareup.otto.Bus;

public class MarketItemOptions {
    public static void show(View anchor, final Photo marketItem) {
        // A null photo shows no popup.
        if(marketItem == null) return;
        final Context c = anchor.getContext();
        // Shifts the popup left by the options width, then back right by 38dp in pixels: with a
        // 200px width at density 2, the offset is -200 + 76 = -124.
        int horizontalOffset = (int) (-c.getResources().getDimensionPixelSize(R.dimen.photo_options_width) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, c.getResources().getDisplayMetrics()));

        OptionsPopup.with(c)
                .anchor(anchor)
                .horizontalOffset(horizontalOffset)
                .option(OptionsPopup.option(com.cybetor.obvitro.plus.R.string.add_remove_releases)
                        .does(new Runnable() {
                            @Override
                            public void run() {
                                Bus bus = BusService.get(c);
                                // If the context has no bus, tapping does nothing more.
                                if (bus != null) bus.post(new OnTapMenuItem(c, null, 19, marketItem));
                            }
                        })
                        .when(!MarketStatus.isPremium(marketItem) && (MarketStatus.tell(marketItem) != 3 || marketItem.market.status != 3L) && MarketStatus.tell(marketItem) != 6)
                )
                .option(OptionsPopup.option(com.cybetor.obvitro.plus.R.string.remove_from_sale)
                        .does(new Runnable() {
                            @Override
                            public void run() {
                                ((Traktor.photo_remove_from_market) Traktor.photo_remove_from_market.with()
                                        .screen().value(Track.currentPageFromContext(c)))
                                        .photo_id(marketItem.id).dispatch();

                                Bus bus = BusService.get(c);
                                if (bus != null) bus.post(new OnTapMenuItem(c, null, 20, marketItem));
                            }
                        })
                        .when(MarketStatus.tell(marketItem) != 6)
                )
                .show();
    }
}
