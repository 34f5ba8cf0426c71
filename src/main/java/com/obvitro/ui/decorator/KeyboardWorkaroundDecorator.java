/*
 * Watches global layout on the window's decor view and treats the gap between display height and
 * the visible frame's bottom as the keyboard height. When that gap changes to a new non-zero
 * value, the app bar collapses without animation. The recycler's bottom padding is set to the gap
 * on every layout. For example, a 2000 px screen with a visible bottom of 1200 gives an 800 px
 * pad; closing the keyboard restores a pad of 0 but leaves the bar collapsed.
 */
package com.obvitro.ui.decorator;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.google.android.material.appbar.AppBarLayout;

public class KeyboardWorkaroundDecorator extends Deco {
    private View decorView;
    private AppBarLayout appBarLayout;
    /**
     * The last non-zero gap, kept so the app bar collapses once per distinct keyboard height
     * rather than on every layout pass.
     */
    int lastDiff = 0;

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //r will be populated with the visible area of the window.
            decorView.getWindowVisibleDisplayFrame(r);

            int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            int diff = screenHeight - r.bottom;


            if(diff != 0 && lastDiff != diff)
            {
                // The keyboard is showing so we collapse the Appbar.
                if(appBarLayout != null) {
                    appBarLayout.setExpanded(false, false);
                }
                lastDiff = diff;
            }

            try {
                // Failures are ignored, for example when the view has no R.id.recycler or it isn't
                // a RecyclerView.
                RecyclerView recyclerView = (RecyclerView) ((BasePresenter) getDecorated()).view().findViewById(R.id.recycler);
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), diff);
            } catch (Exception ignored){}

        }
    };


    @Override
    public void onTakeView(View view, Bundle saved) {
        decorView = getDecorated().activity().getWindow().getDecorView();
        appBarLayout = view.findViewById(R.id.appbar);

        // The listener is only registered on API 19 and above, and removal in onDropView uses the
        // same check.
        if(Build.VERSION.SDK_INT >= 19 && decorView != null) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public void onDropView(View view) {
        if(Build.VERSION.SDK_INT >= 19 && decorView != null) {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }

        decorView = null;
        appBarLayout = null;
    }
}
