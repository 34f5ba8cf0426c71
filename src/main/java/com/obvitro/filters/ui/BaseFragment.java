/*
 * Base for the filter panels: it builds a shared layout of an item list and a toolbar container
 * with confirm and cancel buttons, and leaves toolbar contents and list setup to subclasses.
 * onCreateView picks the portrait or landscape layout, then calls onInflateMainToolBar,
 * onInflateSecondToolBar (only when the layout has a secondary container), onInflateExtras and
 * onSetupRecyclerView in that order, and restores toolbar visibility from saved state. showToolBar
 * and hideToolBar keep the isToolBarShown flag and choose an animation by orientation, tablet and
 * second-toolbar presence. deviceInfo is set in onAttach and is read throughout layout and
 * animation.
 */
package com.obvitro.filters.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.R;
import com.obvitro.deviceinfo.DeviceInfo;

public abstract class BaseFragment extends Fragment implements ColorKitActivity.BackPressedListener {

    /**
     * Milliseconds, shared by every toolbar and list animation.
     */
    private static final int ANIM_DURATION = 200;
    private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Written in onSaveInstanceState and read in onCreateView to reopen the toolbar without
     * animation.
     */
    private static final String KEY_IS_TOOLBAR_SHOWN = "com.obvitro.filters.ui.BaseFragment.isToolBarShown";

    // props
    private ViewGroup toolbarContainer;
    private ImageButton btnConfirm, btnCancel;
    private RecyclerView recyclerView;
    private FrameLayout root;
    private boolean isToolBarShown;
    private boolean useLandscape;
    private DeviceInfo deviceInfo;
    /**
     * Set from onInflateSecondToolBar. It stays false when the layout has no secondary container,
     * and it selects between the two portrait animation pairs.
     */
    private boolean haveSecondToolBar = false;

    /**
     * Runs the subclass action first and then hides the toolbar, whichever button was pressed.
     */
    private View.OnClickListener confirmCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(btnConfirm)){
                onConfirmAction();
            }else if (v.equals(btnCancel)){
                onCancelAction();
            }
            hideToolBar();
        }
    };

    /**
     * On tablets, items are stretched along the scroll axis when they all fit with room to spare.
     * Example: size 1003, item 100, 5 items, divider 10 gives allLength 540 < 1003, so plusSpace
     * is 963 and newItemLength is 192. The 3 pixels lost to integer division, 1003-(40+960), go to
     * the divider as extra space. If items do not fit, length stays at the item length and the
     * extra passed is zero or negative. On phones the input size is returned and the divider is
     * not touched.
     */
    protected Point stretchItemsIfNecessary(int itemWidth, int itemHeight, int itemsCount, int dividerSize, DividerItemDecoration divider) {
        int length = (isPortrait()) ? itemWidth : itemHeight;
        Point itemSize = new Point(itemWidth, itemHeight);

        if (deviceInfo.isTablet) {
            // Landscape space is the screen height minus the nav-bar dimension and the status bar.
            int size = isPortrait() ? deviceInfo.widthPixels :
                    deviceInfo.heightPixels - getResources().getDimensionPixelSize(R.dimen.ck_nav_bar_height) - deviceInfo.statusBarHeight;
            int itemLength = isPortrait() ? itemWidth : itemHeight;
            int allItemsLength = itemLength * itemsCount;
            int allDividersLength = dividerSize * (itemsCount - 1);
            int allLength = allItemsLength + allDividersLength;
            if (allLength < size) {
                int plusSpace = size - allDividersLength;
                int newItemLength = plusSpace / itemsCount;
                length = newItemLength;
            }
            divider.setExtraSpace((size - (allDividersLength + (length * itemsCount))), itemsCount);
            if (isPortrait()) itemSize.x = length;
            else itemSize.y = length;
        }
        return itemSize;
    }

    // methods
    protected void showToolBar() {
        // Returning early keeps repeated calls from restarting the show animation.
        if (isToolBarShown) {
            return;
        }

        isToolBarShown = true;

        // Landscape always slides in sideways; portrait picks by tablet or phone and by second
        // toolbar.
        if (isLandscape()) {
            showToolBar_landscape();
        } else {
            if (deviceInfo.isTablet) {
                // tablet portrait
                if (haveSecondToolBar) {
                    showToolBar_tablet_port_with_second();
                } else {
                    showToolBar_tablet_port_no_second();
                }
            } else {
                // phone portrait
                if (haveSecondToolBar) {
                    showToolBar_phone_port_with_second();
                } else {
                    showToolBar_phone_port_no_second();
                }
            }
        }
    }

    protected void hideToolBar() {
        // Returning early keeps a second hide from re-running the animation and its GONE listener.
        if (!isToolBarShown) {
            return;
        }

        isToolBarShown = false;

        if (isLandscape()) {
            hideToolBar_landscape();
        } else {
            if (deviceInfo.isTablet) {
                // tablet portrait
                if (haveSecondToolBar) {
                    hideToolBar_tablet_port_with_second();
                } else {
                    hideToolBar_tablet_port_no_second();
                }
            } else {
                // phone portrait
                if (haveSecondToolBar) {
                    hideToolBar_phone_port_with_second();
                } else {
                    hideToolBar_phone_port_no_second();
                }
            }
        }
    }

    protected void toggleToolBar() {
        if (isToolBarShown()) {
            hideToolBar();
        } else {
            showToolBar();
        }
    }

    // getters / setters
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        deviceInfo = DeviceInfo.get(activity);
        // 10-inch devices in landscape use the portrait layouts, so isLandscape is false for them.
        useLandscape = deviceInfo.isLandscape && !deviceInfo.is10inch;
    }

    protected boolean isToolBarShown() {
        return isToolBarShown;
    }

    protected boolean isLandscape() {
        return useLandscape;
    }

    protected boolean isPortrait() {
        return !useLandscape;
    }

    protected DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // lifecycle
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding the fragment with the toolbar open keeps the change: the toolbar is hidden first,
        // then onConfirmAction runs. Cancel is never applied on this path.
        if (hidden) {
            if (isToolBarShown()) {
                hideToolBar();
                onConfirmAction();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super so it lands in the same bundle that onCreateView receives.
        outState.putBoolean(KEY_IS_TOOLBAR_SHOWN, isToolBarShown);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //inflate the correct fragment_colorkit_base
        if (useLandscape) {
            root = (FrameLayout) inflater.inflate(R.layout.colorkit_fragment_base_use_landscape, container, false);
        } else {
            root = (FrameLayout) inflater.inflate(R.layout.colorkit_fragment_base, container, false);
        }

        // find layout references
        toolbarContainer = findViewById(R.id.ck_fragment_base_toolbars_container);
        FrameLayout mainToolBarContainer = findViewById(R.id.ck_fragment_base_main_toolbar);
        FrameLayout secondToolBarContainer = findViewById(R.id.ck_fragment_base_secondary_toolbar);
        btnConfirm = findViewById(R.id.ck_fragment_base_confirm_button);
        btnCancel = findViewById(R.id.ck_fragment_base_cancel_button);
        recyclerView = findViewById(R.id.ck_fragment_base_recycler_view);

        // setup confirm/cancel listeners
        btnConfirm.setOnClickListener(confirmCancelClickListener);
        btnCancel.setOnClickListener(confirmCancelClickListener);

        // setup recyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), useLandscape ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false));

        // delegate inflating toolbar(s) to subclass and check wether we have a second toolbar
        onInflateMainToolBar(inflater, mainToolBarContainer, savedInstanceState);

        // Only when the inflated layout has a secondary container. Otherwise haveSecondToolBar
        // stays false.
        if (secondToolBarContainer != null) {
            haveSecondToolBar = onInflateSecondToolBar(inflater, secondToolBarContainer, savedInstanceState);
        }

        onInflateExtras(inflater, root, savedInstanceState);

        // delegate recyclerView setup
        onSetupRecyclerView(recyclerView, useLandscape, savedInstanceState);

        // The percentage is 0.6, or 0.4 for a 10-inch device in landscape, which reaches this
        // branch because useLandscape is false for 10-inch devices.
        if (deviceInfo.isTablet && isPortrait()) {
            // make the toolbars take a percentage of the screen width
            PercentageMargin.setPercentWidth(findViewById(R.id.ck_fragment_base_main_toolbar_container), getPercentSize());
        }

        // setup toolbar and recyclerView UI depending on savedInstanceState
        if(savedInstanceState != null && savedInstanceState.getBoolean(KEY_IS_TOOLBAR_SHOWN, false)) {
            isToolBarShown = true;
            toolbarContainer.setVisibility(View.VISIBLE);
            // move recyclerView up if in portrait
            if (!isLandscape()) {
                if (haveSecondToolBar) {
                    recyclerView.setTranslationY(getResources().getDimension(R.dimen.ck_dimen_recycler_view_size));
                } else {
                    if (deviceInfo.isPhone) {
                        recyclerView.setTranslationY(getResources().getDimension(R.dimen.ck_dimen_anim_distance_hide));
                    }
                }
            }
        } else {
            // Starts hidden, so the first showToolBar call animates it in.
            toolbarContainer.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public boolean onBackPressed() {
        // Back with the toolbar open confirms, hides, and consumes the press. Otherwise it returns
        // false so the activity handles back.
        if (isToolBarShown) {
            onConfirmAction();
            hideToolBar();
            return true;
        }
        return false;
    }

    protected float getPercentSize() {
        // Width fraction for the tablet-portrait toolbar container.
        return (deviceInfo.is10inch && deviceInfo.isLandscape) ? 0.4f : 0.6f;
    }

    // abstract methods
    protected abstract void onInflateMainToolBar(LayoutInflater inflater, @Nullable FrameLayout container, @Nullable Bundle savedInstanceState);

    protected abstract boolean onInflateSecondToolBar(LayoutInflater inflater, @Nullable FrameLayout container, @Nullable Bundle savedInstanceState);

    /**
     * Optional hook that gets the root layout; it does nothing by default.
     */
    protected void onInflateExtras(LayoutInflater inflater, @Nullable FrameLayout container, @Nullable Bundle savedInstanceState){}

    protected abstract void onCancelAction();

    protected abstract void onConfirmAction();

    protected abstract void onSetupRecyclerView(RecyclerView recyclerView, boolean useLandscape, @Nullable Bundle savedInstanceState);

    // private methods: tablet
    private void showToolBar_tablet_port_no_second() {
        //FADE
        toolbarContainer.setAlpha(0.0f);
        toolbarContainer.setVisibility(View.VISIBLE);
        // Clearing the listener drops any end listener left by an earlier hide, which would
        // otherwise set GONE after this show.
        toolbarContainer.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .alpha(1.0f)
                .setListener(null);
    }

    private void hideToolBar_tablet_port_no_second() {
        //FADE
        toolbarContainer.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Set GONE only after the fade finishes, so the toolbar stays visible
                        // while it fades.
                        toolbarContainer.setVisibility(View.GONE);
                    }
                });
    }

    private void showToolBar_tablet_port_with_second() {
        // A tablet with a second toolbar uses the phone slide animation.
        showToolBar_phone_port_with_second();
    }

    private void hideToolBar_tablet_port_with_second() {
        hideToolBar_phone_port_with_second();
    }

    // private methods: phone
    private void showToolBar_phone_port_no_second() {
        //SLIDE UP
        toolbarContainer.setTranslationY(getResources().getDimension(R.dimen.ck_dimen_anim_distance_show));
        toolbarContainer.setVisibility(View.VISIBLE);
        toolbarContainer.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .translationY(0)
                .setListener(null);
        // The list moves together with the toolbar; hiding moves it back to 0.
        recyclerView.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .translationY(getResources().getDimension(R.dimen.ck_dimen_anim_distance_hide));
    }

    private void hideToolBar_phone_port_no_second() {
        //SLIDE DOWN
        toolbarContainer.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .translationY(getResources().getDimension(R.dimen.ck_dimen_anim_distance_show))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toolbarContainer.setVisibility(View.GONE);
                    }
                });
        recyclerView.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .translationY(0);
    }

    private void showToolBar_phone_port_with_second() {
        //SLIDE UP
        toolbarContainer.setTranslationY(getResources().getDimension(R.dimen.ck_dimen_toolbars_size));
        toolbarContainer.setVisibility(View.VISIBLE);
        toolbarContainer.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .translationY(0)
                .setListener(null);
        recyclerView.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .translationY(getResources().getDimension(R.dimen.ck_dimen_recycler_view_size));
    }

    private void hideToolBar_phone_port_with_second() {
        //SLIDE DOWN
        toolbarContainer.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .translationY(getResources().getDimension(R.dimen.ck_dimen_toolbars_size))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toolbarContainer.setVisibility(View.GONE);
                    }
                });
        recyclerView.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .translationY(0);
    }

    private void showToolBar_landscape() {
        //SLIDE IN
        toolbarContainer.setTranslationX(getResources().getDimension(R.dimen.ck_dimen_toolbars_use_landscape_right));
        toolbarContainer.setVisibility(View.VISIBLE);
        toolbarContainer.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .translationX(0)
                .setListener(null);
    }

    private void hideToolBar_landscape() {
        //SLIDE OUT
        toolbarContainer.animate()
                .setInterpolator(interpolator)
                .setDuration(ANIM_DURATION)
                .translationX(getResources().getDimension(R.dimen.ck_dimen_toolbars_use_landscape_right))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toolbarContainer.setVisibility(View.GONE);
                    }
                });
    }

    // some helpers
    protected <T extends View> T findViewById(int id) {
        // Valid only after onCreateView has set root. The unchecked cast fails at the caller's
        // assignment if the view is of another type.
        return (T) root.findViewById(id);
    }

    protected void toast(String text) {
        // Uses a time of 1000, passed through to the parent's toast.
        toast(text, 1000);
    }

    protected void toast(String text, int time) {
        try {
            // In portrait the toast is raised above the item row, and on tablets also above the
            // toolbar buttons. In landscape only the base offset is used.
            int offset = getResources().getDimensionPixelSize(R.dimen.ck_dimen_toast_bottom_offset);
            if (!useLandscape) {
                offset += getResources().getDimensionPixelSize(R.dimen.ck_adjustment_item_height);
                if (deviceInfo.isTablet) {
                    offset += getResources().getDimensionPixelSize(R.dimen.ck_dimen_toolbars_button_size);
                }
            }
            ColorKitFragment parent = (ColorKitFragment) getParentFragment();
            if (parent != null) {
                parent.toast(text, offset, time);
            }
        } catch (Throwable e) {
            // showing the toast is best effort, failures are ignored
        }
    }
}
