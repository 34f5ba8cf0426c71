/*
 * Restores a grid's scroll position when the activity is re-entered after a shared-element
 * transition. onCreate reads the starting item index from the launching intent. onActivityReenter
 * reads the index carried by the returning intent, shifts it past adapter header rows, and scrolls
 * the RecyclerView found by getRecyclerView unless that item already sits around the grid's
 * middle. positionIsOnGroupZero decides whether the item is in the grid's first row; that result
 * can prevent scrolling and sets whether the app bar ends up expanded.
 */
package com.obvitro.transition;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cybetor.obvitro.plus.MainActivity;
import com.cybetor.obvitro.plus.R;
import com.obvitro.activity.BaseActivity;
import com.obvitro.recyclerviewtools.RecyclerViewTools;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.router.RouterConstants;
import com.obvitro.viewpager.PageHolder;
import com.obvitro.viewpager.PagesAdapter;
import com.obvitro.viewpager.ScreenPagerAdapter;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Used to save/restore position of an element
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class AbstractGridTransition extends AbstractTransition {

    /**
     * Use this key if you want to restore position of a recycler view
     */
    protected static final String KEY_POSITION = "NavIntent.key.position";
    /**
     * Adapter index of the item to restore; -1 means there is none.
     */
    protected int position = -1;

    public void onCreate(Bundle state) {
        if(state == null) {
            // Read only when there is no saved state; a missing extra gives -1.
            position = getActivity().getIntent().getIntExtra(KEY_POSITION, -1);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent intent) {
        final RecyclerView grid = getRecyclerView();
        // if click happened outside of light-box or viewpager
        if (grid == null) {
            return;
        }

        final BaseActivity activity = getActivity();
        // On the home screen the grid is restored only when the pager's primary page path equals
        // RouterConstants.PATH_USERPHOTOS("me").
        if(activity instanceof MainActivity && ((MainActivity)activity).isHome()) {
            if(!isOwnProfileInViewPager())
                return;
        }

        View toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            AlphaAnimation fadeAudio = new AlphaAnimation(1.0f, 1.0f);
            fadeAudio.setDuration(2000);
            toolbar.setAnimation(fadeAudio);
        }

        // The returned intent replaces the launch index; a missing extra gives -1, which skips all
        // scrolling below.
        position = intent.getIntExtra(KEY_POSITION, -1);

        if (position >= 0 && grid != null) {

            if (grid.getAdapter() instanceof WrapAdapter) {
                // Adapter positions count header rows, so the item index is shifted; e.g. item 3
                // behind 2 headers becomes position 5.
                position += ((WrapAdapter) grid.getAdapter()).getHeaderCount();
            }

            final RecyclerView.LayoutManager lm = grid.getLayoutManager();

            if (!(lm instanceof GridLayoutManager)) {
                return;
            }

            final GridLayoutManager grdLayoutMan = (GridLayoutManager) lm;
            boolean isOnZeroGroup = positionIsOnGroupZero(grdLayoutMan.getSpanSizeLookup(), position, grdLayoutMan.getSpanCount());

            int count = grid.getChildCount();
            for (int i = 0; i < count; i++) {
                View thumb = grid.getChildAt(i);
                int genId = grid.getChildAdapterPosition(thumb);
                if (position == genId) {
                    final Rect stackRect = new Rect();
                    thumb.getGlobalVisibleRect(stackRect);

                    // Only attached children are checked, so an off-screen target ends the loop
                    // and is scrolled to. The target stays put when the grid's horizontal middle
                    // line crosses its rectangle, or when it is in the first row, lies above the
                    // middle and more than 80% of its height is visible.
                    int midThing = grid.getHeight() / 2;
                    boolean isInside = midThing > stackRect.top && midThing < stackRect.bottom;
                    if (isInside || isOnZeroGroup && stackRect.bottom < midThing && stackRect.height() > thumb.getHeight()*.8f) {
                        // 1. don't scroll if we landed on or before group 0
                        // 2. if we are inside the visible items no need for scrolling
                        // 3. if stack wise, check for not jumping when lightbox fully visible
                        return;
                    } else {
                        break;
                    }
                }
            }

            // Places the item a quarter of the grid height below the top.
            RecyclerViewTools.scrollToPositionWithOffset(grid, position, grid.getHeight() / 4);

            if(!isOwnProfileInViewPager()) {
                // expand the app bar only when the position is in group zero
                AppBarLayout toolBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
                if (toolBarLayout != null) {
                    // Expands the app bar without animation for a first-row item and collapses it
                    // otherwise.
                    toolBarLayout.setExpanded(isOnZeroGroup, false);
                }
            }
        }
    }

    /**
     * Sums the span sizes of earlier items; once the sum reaches or passes the span count the
     * first row is full and the result is false. With 3 spans of size 1, position 2 sums to 2 and
     * 2+1 <= 3 gives true; position 3 reaches 3 at i=2 and gives false. Position 0 only checks its
     * own span size.
     */
    private static boolean positionIsOnGroupZero(GridLayoutManager.SpanSizeLookup spanSizeLookup, int position, int spans) {
        int spanSize = spanSizeLookup.getSpanSize(position);
        int spanSum = 0;
        for (int i = 0; i < position; i++) {
            spanSum += spanSizeLookup.getSpanSize(i);
            if (spanSum == spans) {
                return false;
            } else if (spanSum > spans) {
                return false;
            }
        }

        return spanSum + spanSize <= spans;
    }

    /**
     * Takes the RecyclerView from the pager's primary page on the home or market_dashboard
     * screens, else from the activity. Any exception, such as an activity that is not a
     * MainActivity, yields null, which makes onActivityReenter return early.
     */
    protected RecyclerView getRecyclerView() {
        try {
            final MainActivity a = (MainActivity) getActivity();
            if(a.isHome() || a.is("market_dashboard")) {
                // take the primary page of the viewPager
                // and search for RecyclerView there
                final ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
                ScreenPagerAdapter adapter = (ScreenPagerAdapter) pager.getAdapter();
                return (RecyclerView) adapter.getPrimary().itemView.findViewById(R.id.recycler);
            } else {
                return (RecyclerView) getActivity().findViewById(R.id.recycler);
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns true only on the MainActivity home screen when the primary page's path equals
     * RouterConstants.PATH_USERPHOTOS("me").
     */
    protected boolean isOwnProfileInViewPager() {
        final BaseActivity activity = getActivity();
        if(activity instanceof MainActivity && ((MainActivity)activity).isHome()) {
            final ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
            final PageHolder holder = (PageHolder) ((PagesAdapter) pager.getAdapter()).getPrimary();
            if(RouterConstants.PATH_USERPHOTOS("me").equals(holder.path)) {
                return true;
            }
        }
        return false;
    }
}
