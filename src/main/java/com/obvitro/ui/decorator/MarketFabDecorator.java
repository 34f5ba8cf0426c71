package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.obvitro.sdk.MarketFab;
import com.obvitro.ui.view.OttoFloatingActionButton;

/**
 * The camera button of the seller dashboard: a photo taken with it goes to the market (the FAB
 * data is a MarketFab). refreshView shows the button again, e.g. after photos were submitted.
 */
public class MarketFabDecorator extends Deco implements Deco.InstigateGetFABData {

    private OttoFloatingActionButton fab;

    @Override
    public void onTakeView(View view, Bundle payload) {
        View found = view.findViewById(R.id.camera_fab);
        // A camera_fab that is missing or of another type leaves fab null, and refreshView then
        // does nothing.
        fab = found instanceof OttoFloatingActionButton ? (OttoFloatingActionButton) found : null;
        refreshView();
    }

    @Override
    public void onDropView(View view) {
        fab = null;
    }

    @Override
    public Object getFABData() {
        // A new MarketFab is made on every call.
        return new MarketFab();
    }

    public void refreshView() {
        if (fab == null) return;
        // The view's visibility is set as well as the button's own show.
        fab.setVisibility(View.VISIBLE);
        fab.show();
    }
}
