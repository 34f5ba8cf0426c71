/*
 * Shows the start of becoming a seller, with a start button and a skip button that post
 * OnTap.EnterMarket on the bus. configFor copies the route's "finish" and "source" params into the
 * screen arguments. onTakeView reads them back to choose each button's action and the skip
 * button's label. A result from request 43420 arriving as RESULT_OK ends the activity with
 * RESULT_OK.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.obvitro.router.AbstractRouter;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;

import java.util.Map;

/**
 * The start of becoming a seller: continuing opens the seller form, skipping leaves. Route params:
 * "finish" (true: the form closes the activity when done) and "source".
 */
public class SellerStartDecorator extends BindableDeco implements Deco.InstigateGetLayoutId {

    /**
     * The argument keys under which configFor stores the route params and from which onTakeView
     * reads them back.
     */
    public static final String KEY_FINISH = SellerStartDecorator.class.getCanonicalName() + ".finish";
    public static final String KEY_SOURCE = SellerStartDecorator.class.getCanonicalName() + ".source";

    /**
     * A mission submission (mission, photo) waiting for the sign-up to end; the seller form
     * submits it and clears it.
     */
    public static Pair<Mission, Photo> marketMissionIntent;

    private Button startButton;
    private Button skipButton;

    /**
     * Always returns true. Missing params give finish false and source null, and only the exact
     * string "true" turns finish on.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object config, Bundle bundle) {
        Map<String, String> params = context.getParams();
        bundle.putBoolean(KEY_FINISH, params != null && "true".equals(params.get("finish")));
        bundle.putString(KEY_SOURCE, params != null ? params.get("source") : null);
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.seller_start;
    }

    private boolean isOnboarding() {
        // This is read from the arguments on each call, so the skip label and the skip action use
        // the same test.
        return "onboarding".equals(getDecorated().getArguments().getString(KEY_SOURCE));
    }

    @Override
    public void onTakeView(View view, Bundle bundle) {
        super.onTakeView(view, bundle);
        // source and finish are read once per view, and the click listeners below capture them.
        final String source = getDecorated().getArguments().getString(KEY_SOURCE);
        final boolean finish = getDecorated().getArguments().getBoolean(KEY_FINISH, false);

        startButton = view.findViewById(R.id.action_start);
        skipButton = view.findViewById(R.id.skip_button);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no bus is set, a tap does nothing. With finish set, the posted action
                // tells the form to close the activity when done.
                if (bus != null) bus.post(new OnTap.EnterMarket(finish ? OnTap.EnterMarket.ACTION_START_FORM_FINISH : OnTap.EnterMarket.ACTION_START_FORM, source));
            }
        });
        skipButton.setText(isOnboarding() ? R.string.not_now : R.string.action_cancel);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An onboarding source posts not-now; any other source posts the plain finish
                // action. This matches the not_now or action_cancel label set above.
                if (bus != null) bus.post(new OnTap.EnterMarket(isOnboarding() ? OnTap.EnterMarket.ACTION_START_NOT_NOW : OnTap.EnterMarket.ACTION_START_FINISH, source));
            }
        });
    }

    /**
     * The seller form opened with "finish" (request 43420, as SubNav opens it) ends with RESULT_OK:
     * this start screen closes with it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result goes to super only, and the screen stays open.
        if (requestCode == 43420 && resultCode == Activity.RESULT_OK) {
            getDecorated().activity().setResult(Activity.RESULT_OK);
            getDecorated().activity().finish();
        }
    }

    @Override
    public void onDropView(View view) {
        // The listeners are cleared before the references are dropped and before super.onDropView
        // runs, so a dropped view holds no callbacks into this decorator.
        if (startButton != null) startButton.setOnClickListener(null);
        if (skipButton != null) skipButton.setOnClickListener(null);
        startButton = null;
        skipButton = null;
        super.onDropView(view);
    }
}
