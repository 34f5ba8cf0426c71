/*
 * Subclasses AppBarLayout only to wrap onLayout; both constructors pass straight to the parent, so
 * attributes and styling behave as in the base class.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout that swallows any error thrown during layout.
 */
public class SlappBarLayout extends AppBarLayout {
    public SlappBarLayout(Context context) {
        super(context);
    }

    public SlappBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            // Even an Error from the parent pass ends the layout silently, with nothing logged.
            super.onLayout(changed, left, top, right, bottom);
        }
        catch(Throwable e) {}
    }
}
