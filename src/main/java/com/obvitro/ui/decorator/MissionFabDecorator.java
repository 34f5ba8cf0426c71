/*
 * Drives the mission screen's floating action button. The button stays hidden while no mission is
 * known or the mission is completed or expired; otherwise a tap expands it into a sheet of photo
 * actions through FabTransformation. Mission data arrives through onCoordinatedData, which also
 * reruns the visibility check, and initFab runs after super.onTakeView and uses the bound fab.
 * Taps on the button and on the sheet buttons are posted on the bus as OnTapMissionDetails with an
 * action code. The click, back and dismiss paths share isFabExpanded, so the button stays hidden
 * while the sheet is open.
 */
package com.obvitro.ui.decorator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.RunnableAfterResume;
import com.obvitro.activity.BaseActivity;
import com.obvitro.base.App;
import com.obvitro.bus.BusService;
import com.obvitro.events.OnTapMissionDetails;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.extensions.XMissionKt;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.transition.fabreveal.FabTransformation;
import com.obvitro.ui.util.ArrayListWithData;
import com.obvitro.ui.view.OttoFloatingActionButton;

import java.lang.ref.WeakReference;

public class MissionFabDecorator extends BindableDeco implements Deco.DataCoordinatorDecorator, Deco.InstigateGetFABData {

    public static final int REQUEST_MISSION_PHOTO = 2845;

    @BindView(R.id.camera_fab)
    @Nullable
    OttoFloatingActionButton fab;
    @BindView(R.id.sheet)
    @Nullable
    View sheet;
    @BindView(R.id.overlay)
    @Nullable
    View overlay;
    @BindView(R.id.btn_new_photo)
    @Nullable
    View newPhotoButton;

    private Mission mission;

    /**
     * True while the button is transformed into the sheet; fabVisibilityCheck hides the button in
     * that state, and back or dismiss resets it.
     */
    private boolean isFabExpanded;
    private int touchX;
    /**
     * Stays -1 until the first touch on the new-photo button records raw screen coordinates.
     */
    private int touchY = -1;

    private Drawable plusDrawable = null;

    public MissionFabDecorator() {
        super();

        isFabExpanded = false;
    }

    @Override
    public void onTakeView(View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        // A newly taken view starts with the sheet collapsed, so the flag from a previous view
        // must not carry over.
        isFabExpanded = false;
        // mutate gives this decorator its own drawable state, so later changes to the icon don't
        // affect other users of the same vector resource.
        plusDrawable = VectorDrawableCompat.create(view.getContext().getResources(), R.drawable.vc_plus_24dp, view.getContext().getTheme()).mutate();

        initFab();
    }

    private void initFab() {
        fabVisibilityCheck();

        // always green...
        fab.setBackgroundColor(ContextCompat.getColor(fab.getContext(), R.color.colorButtonGreen));
        fab.setRippleColor(ContextCompat.getColor(fab.getContext(), R.color.colorButtonGreen_active));
        fab.setImageDrawable(plusDrawable);

        // the fab gets no transition name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            fab.setTransitionName(null);
    }

    /**
     * A null mission counts as completed, so the button stays hidden until mission data has
     * arrived.
     */
    private boolean isCompleted() {
        return mission == null || "COMPLETED".equals(mission.status) || "EXPIRED".equals(mission.status);
    }

    @SuppressLint("RestrictedApi")
    private void fabVisibilityCheck() {
        // The catch absorbs a failure such as an unbound fab, leaving visibility unchanged.
        try {
            if (isCompleted()) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(isFabExpanded ? View.GONE : View.VISIBLE);
            }
        } catch (Throwable t) {

        }
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.camera_fab, R.id.btn_new_photo, R.id.btn_from_profile, R.id.overlay})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.overlay:
                dismissSheet();
                break;
            case R.id.camera_fab:
                // A mission that sells its photos, opened by an account without seller data, shows
                // the market dialog instead of expanding the sheet.
                if( mission != null && mission.marketPhotos && AccountUtils.account().sellerData == null ){
                    App.delegate().showMissionMarketDialog((BaseActivity)getDecorated().activity(), mission);
                } else {
                    // Codes 1, 2 and 3 tell the bus listener whether the tap came from the button,
                    // the new-photo button or the profile button.
                    bus.post(new OnTapMissionDetails(mission, v, 1));
                    FabTransformation.with(fab)
                            .setOverlay(overlay)
                            .transformTo(sheet);
                    isFabExpanded = true;
                }
                break;
            case R.id.btn_new_photo:
                // Posts the button itself rather than v, so the listener gets the view whose tag
                // onTouch filled with the touch point.
                bus.post(new OnTapMissionDetails(mission, newPhotoButton, 2));
                break;
            case R.id.btn_from_profile:
                bus.post(new OnTapMissionDetails(mission, v, 3));
                break;
        }
    }

    @SuppressWarnings("unused")
    @OnTouch(R.id.btn_new_photo)
    boolean onTouch(MotionEvent motionEvent) {
        // Touch is delivered before the click, so the Pair tag holds the raw coordinates of the
        // press by the time onClick posts the button; returning false lets the click still fire.
        touchX = (int) motionEvent.getRawX();
        touchY = (int) motionEvent.getRawY();
        newPhotoButton.setTag(new Pair<>(touchX, touchY));
        return false;
    }

    @Override
    public boolean onBackPressed() {
        try {
            // Collapses only an open mission's expanded sheet and consumes the back press; a null
            // mission ends in the catch and falls through to the default handling.
            if ("OPEN".equals(mission.status) && isFabExpanded) {
                FabTransformation.with(fab)
                        .setOverlay(overlay)
                        .transformFrom(sheet);
                isFabExpanded = false;
                return true;
            }
        } catch (Throwable t) {

        }
        return super.onBackPressed();
    }

    @Override
    public void onCoordinatedData(Object data) {
        if (data instanceof ArrayListWithData) {
            this.mission = (Mission) ((ArrayListWithData) data).getData();
        }
        fabVisibilityCheck();
    }

    /**
     * Collapses without checking isFabExpanded, so a tap on the overlay always runs the reverse
     * transformation.
     */
    public void dismissSheet() {
        FabTransformation.with(fab)
                .setOverlay(overlay)
                .transformFrom(sheet);
        isFabExpanded = false;
    }

  @Override
  public Object getFABData() {
    // Hands out a lite copy made by XMissionKt rather than the held mission.
    return XMissionKt.liteCopy(mission);
  }

    /**
     * Holds the button weakly so a pending run doesn't keep a dropped view alive; runOnResume
     * posts OnTapPhoto with code 17 only if the button still exists.
     */
    private class FabRunnableAfterResume extends RunnableAfterResume {
        private Photo photo;
        private WeakReference<View> weakFab;
        public FabRunnableAfterResume(BaseActivity baseActivity, Photo photo, View fab) {
            super(baseActivity);
            this.photo = photo;
            weakFab = new WeakReference<>(fab);
        }

        @Override
        public void runOnResume(final BaseActivity baseActivity) {
            View fab = weakFab.get();
            if( fab != null ){
                BusService.get(baseActivity).post(new OnTapPhoto(photo, fab, 17));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with result -1 is handled; the photo sits in a bundle nested
        // inside the result intent under the navigation key.
        if( requestCode == REQUEST_MISSION_PHOTO && resultCode == -1 ){
            Bundle bundle = data.getBundleExtra("NavigationIntent.key.navigationIntentBundle");
            Photo photo = (Photo) bundle.getSerializable("NavIntent.key.photo");
            if( photo != null ){
                new FabRunnableAfterResume((BaseActivity) getDecorated().activity(), photo, fab).run();
            }
        }
    }
}
