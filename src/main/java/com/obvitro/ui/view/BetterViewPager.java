/*
 * ViewPager whose swiping can be turned off through the isSwipeAble layout attribute or
 * setSwipeEnabled, and which keeps that flag in its saved state. It swallows exceptions that the
 * base pager throws during touch handling, measuring and view removal. It can also be told to skip
 * restoring its state.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvitro.features.base.R;

public class BetterViewPager extends ViewPager {

    private static final String KEY_SS = "ViewPagerPlus.key.savedInstance";
    private static final String KEY_ENABLED = "ViewPagerPlus.key.isSwipeEnabled";

    private boolean isSwipeEnabled = true;

    public BetterViewPager(Context context) {
        super(context);
    }

    public BetterViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BetterViewPager, 0, 0);

        isSwipeEnabled = a.getBoolean(R.styleable.BetterViewPager_isSwipeAble, true);

        a.recycle(); // you must manually recycle a TypedArray if you're going to do further work with it
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // While swiping is disabled, super is never called, so the pager never takes touches from
        // its children.
        return isSwipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        try {
            // An IllegalArgumentException from the base touch handling is reported as an unhandled
            // event instead of being thrown.
            return isSwipeEnabled && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        try {
            // Reports no horizontal scrolling while disabled, so views that ask whether the pager
            // can scroll treat it as fixed.
            return isSwipeEnabled && super.canScrollHorizontally(direction);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void setSwipeEnabled(final boolean isSwipeEnabled) {
        this.isSwipeEnabled = isSwipeEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // On an IllegalStateException during measuring, the pager notifies the adapter of a
            // data change, which makes it resync with the adapter's current contents.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            PagerAdapter adapter = getAdapter();
            if(adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the base state in a Bundle together with the swipe flag, and
        // onRestoreInstanceState unpacks both.
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SS, super.onSaveInstanceState());
        bundle.putBoolean(KEY_ENABLED, isSwipeEnabled);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // After dontRestoreInstanceState, the base pager gets null and the swipe flag keeps its
        // current value. A state that is not a Bundle goes to super unchanged, and a Bundle
        // without the flag enables swiping.
        if (dontRestoreState) {
            super.onRestoreInstanceState(null);
        } else if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SS));
            isSwipeEnabled = bundle.getBoolean(KEY_ENABLED, true);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /** Calling this will cause the ViewPager to not restore it's state */
    private boolean dontRestoreState = false;
    /**
     * Nothing resets this flag. It must be set before the state is restored, and it then applies
     * to every later restore.
     */
    public void dontRestoreInstanceState() {
        dontRestoreState = true;
    }

    @Override public void removeView(View view) {
        // An IllegalArgumentException from the removal is ignored, which turns the call into a
        // no-op.
        try {
            super.removeView(view);
        } catch(IllegalArgumentException e){
            // do nothing
        }
    }
}
