/*
 * Hosts a toolbar and three tab buttons inside a parent ColorKitFragment. Tapping a tab asks the
 * parent to show the matching child fragment by tag and marks that tab as selected. After layout,
 * the toolbar's menu item view is restyled as a green, bold, all-caps text button, and both that
 * button and the menu callback end up calling the parent's next(). The selected tab id is the only
 * state that outlives the view: onSaveInstanceState writes it and onCreateView reads it back,
 * defaulting to the filters tab.
 */
package com.obvitro.filters.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.ui.view.FallbackTextView;

public class NavigationFragment extends Fragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    public static final String TAG = "com.obvitro.filters.ui.NavigationFragment.TAG";

    /**
     * Bundle key under which selectedButtonId is saved and restored.
     */
    public static final String KEY_SELECTED_ID = "com.obvitro.filters.ui.NavigationFragment.KEY_SELECTED_ID";
    public static final String KEY_SIGN_UP_BUTTON = "com.obvitro.filters.ui.NavigationFragment.KEY_SIGN_UP_BUTTON";

    View nav_filters;
    View nav_adjustment;
    View nav_format;
    Toolbar toolbar;

    /**
     * Id of the tab currently marked selected; selectButton keeps it in sync with the views, and
     * it survives recreation through the saved state.
     */
    int selectedButtonId;

    View.OnClickListener navBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toolbar's back arrow behaves like the system back key.
            getActivity().onBackPressed();
        }
    };

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root;
        root = inflater.inflate(R.layout.colorkit_fragment_navigation, container, false);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);


        // nav back toolbar button
        toolbar.setNavigationOnClickListener(navBack);
        // setup proper arrow drawable
        VectorDrawableCompat vcBack = (VectorDrawableCompat) VectorDrawableCompat.create(getResources(), R.drawable.vc_back_arrow, getContext().getTheme());
        // Mutating gives this toolbar its own drawable state, so later changes to the icon do not
        // spread to other drawables loaded from the same resource.
        vcBack = (VectorDrawableCompat) vcBack.mutate();
        toolbar.setNavigationIcon(vcBack);


        // set up menu button
        toolbar.inflateMenu(R.menu.menu_button);
        toolbar.setOnMenuItemClickListener(this);
        // Posting delays the styling until the toolbar has laid out its menu, when the
        // ActionMenuView and its item view exist as children.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This assumes child 1 of the toolbar is the menu view and that its first
                    // child is a FallbackTextView; a wrong index or cast ends in the catch below,
                    // and the button keeps its default look.
                    FallbackTextView button = (FallbackTextView) ((ViewGroup) toolbar.getChildAt(1)).getChildAt(0);
                    button.setTextColor(getResources().getColor(R.color.market_green));

                    MenuItem item = toolbar.getMenu().getItem(0);
                    button.setText(item.getTitle());
                    // Giving the view the menu item's id lets onClick route taps on it through its
                    // id comparisons.
                    button.setId(item.getItemId());
                    button.setBold(true);
                    button.setAllCaps(true);
                    // Replaces the item view's own click handling, so taps go to this fragment's
                    // onClick.
                    button.setOnClickListener(NavigationFragment.this);

                    // When the hosting activity was started for a result, the label reads "done"
                    // instead of the menu title.
                    if (((ColorKitActivity) getActivity()).isActivityForResult()) {
                        button.setText(R.string.done);
                    }

                    if (toolbar != null && toolbar.getChildCount() > 1) {
                        int paddingDp = 16;
                        int dpMenu = 16;
                        ActionMenuView  v = (ActionMenuView) toolbar.getChildAt(1);
                        // On tablets the button's right padding drops from 16dp to 8dp.
                        if (DeviceInfo.get(toolbar).isTablet) {
                            dpMenu = 8;
                        }

                        // The menu view gets 16dp on its left only. The button gets 16dp on its
                        // left, top and bottom, and 16dp or 8dp on its right.
                        v.setPadding(Tools.dp2px(paddingDp), 0, 0, 0);
                        int ltr = Tools.dp2px(paddingDp);
                        button.setPadding(ltr, ltr, Tools.dp2px(dpMenu), ltr);
                    }
                } catch (Throwable e) {}
            }
        });




        nav_filters = root.findViewById(R.id.ck_nav_filters);
        nav_adjustment = root.findViewById(R.id.ck_nav_adjustments);
        nav_format = root.findViewById(R.id.ck_nav_format);

        nav_filters.setOnClickListener(this);
        nav_adjustment.setOnClickListener(this);
        nav_format.setOnClickListener(this);

        // On a fresh start the filters tab is selected; after recreation the saved id is used
        // instead.
        if (savedInstanceState == null) {
            selectedButtonId = R.id.ck_nav_filters;
        } else {
            selectedButtonId = savedInstanceState.getInt(KEY_SELECTED_ID);
        }
        // This only marks the views and does not call selectFragment, so the parent must already
        // be showing the matching child.
        selectButton(selectedButtonId);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Clearing the toolbar listeners keeps the toolbar from holding this fragment once the
        // view is gone.
        toolbar.setOnMenuItemClickListener(null);
        toolbar.setNavigationOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SELECTED_ID, selectedButtonId);
        super.onSaveInstanceState(outState);
    }

    /**
     * The parent fragment is cast to ColorKitFragment, so this fragment must be nested inside one.
     */
    @Override public void onClick(View v) {
        ColorKitFragment fragment = (ColorKitFragment) getParentFragment();

        int id = v.getId();
        if (id == R.id.ck_nav_filters) {
            toggleFilters(fragment);
        } else if (id == R.id.ck_nav_adjustments) {
            toggleAdjustments(fragment);
        } else if (id == R.id.ck_nav_format) {
            toggleFormat(fragment);
        } else if (id == R.id.menu_button) {
            // The styled menu button passes null, which onMenuItemClick never reads.
            onMenuItemClick(null);
        }
    }

    /**
     * Only the view whose id equals buttonId is selected. An id that matches no tab deselects all
     * three but is still recorded.
     */
    private void selectButton(int buttonId) {
        nav_filters.setSelected(nav_filters.getId() == buttonId);
        nav_adjustment.setSelected(nav_adjustment.getId() == buttonId);
        nav_format.setSelected(nav_format.getId() == buttonId);
        selectedButtonId = buttonId;
    }

    /**
     * Asks the parent to show the child registered under this tag string, then marks the filters
     * tab.
     */
    public void toggleFilters(ColorKitFragment fragment) {
        fragment.selectFragment("com.obvitro.filters.ui.FiltersFragment.TAG");
        selectButton(R.id.ck_nav_filters);
    }

    public void toggleAdjustments(ColorKitFragment fragment) {
        fragment.selectFragment("com.obvitro.filters.ui.AdjustmentsFragment.TAG");
        selectButton(R.id.ck_nav_adjustments);
    }

    public void toggleFormat(ColorKitFragment fragment) {
        fragment.selectFragment("com.obvitro.filters.ui.FormatFragment.TAG");
        selectButton(R.id.ck_nav_format);
    }

    /**
     * Any exception thrown by the parent's next() is swallowed, so a failed advance leaves the
     * screen unchanged.
     */
    public void next(ColorKitFragment fragment) {
        try {
            fragment.next();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns true so the toolbar treats the click as handled.
     */
    @Override public boolean onMenuItemClick(MenuItem paramMenuItem) {
        next((ColorKitFragment) getParentFragment());
        return true;
    }
}
