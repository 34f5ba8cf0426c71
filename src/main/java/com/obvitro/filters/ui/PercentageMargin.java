/*
 * Shrinks a view to a fraction of its measured size by setting equal margins on opposite sides
 * once its first non-empty layout has happened. The constructor registers the instance as a global
 * layout listener. onGlobalLayout removes it as soon as the view has a positive width and height,
 * so the margins are set once, and then optionally reports the remaining inner size.
 */
package com.obvitro.filters.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class PercentageMargin implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;
    private final float horizontal, vertical;
    private OnLayoutListener listener;
    
    /**
     * Horizontal 1f leaves the left and right margins at zero, so only height is reduced.
     */
    public static void setPercentHeight(View view, float vertical) {
        new PercentageMargin(view, 1f, vertical);
    }

    public static void setPercentWidth(View view, float horizontal) {
        new PercentageMargin(view, horizontal, 1f);
    }

    public PercentageMargin(View view, float horizontal, float vertical, OnLayoutListener listener) {
        this(view, horizontal, vertical);
        this.listener = listener;
    }

    public PercentageMargin(View view, float horizontal, float vertical) {
        this.view = view;
        this.horizontal = horizontal;
        this.vertical = vertical;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // A zero-sized pass leaves the listener registered so a later layout can apply the
        // margins.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return;

        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // A width of 1000 with horizontal 0.8 gives a margin of 100 on each side.
        float h = view.getWidth() * (1 - horizontal) / 2;
        float v = view.getHeight() * (1 - vertical) / 2;

        // If the layout params are not MarginLayoutParams, the cast fails, the error is swallowed
        // and no margins are set.
        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = params.bottomMargin = (int) v;
            params.leftMargin = params.rightMargin = (int) h;
            view.requestLayout();
            if (listener != null) {
                // Sizes come from the width and height before the relayout: 1000 minus 2×100
                // reports 800.
                listener.onGlobalLayout(
                        view,
                        view.getWidth() - params.leftMargin - params.rightMargin,
                        view.getHeight() - params.topMargin - params.bottomMargin
                );
            }
        } catch (Exception e) {

        }
    }

    public static interface OnLayoutListener {
        public void onGlobalLayout(View v, int layoutWidth, int layoutHeight);
    }

}
