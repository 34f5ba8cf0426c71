/*
 * Describes the seek bar scale for the current AdjustmentItem: one marker per step, a center
 * index, and per-index drawables and labels. For the saturation adjustment, the index-0 marker
 * becomes a black-and-white state drawable with the label B&W. With no item, or for auto-enhance,
 * it reports no markers and returns null drawables and labels.
 */
package com.obvitro.filters.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cybetor.obvitro.plus.R;

/**
 * handles special cases for B&W button
 */
public class AdjustmentScaleConfiguration extends com.obvitro.filters.ui.DiscreteSeekBar.SimpleConfiguration {

    private AdjustmentItem item;

    private Drawable markerDrawable;
    private StateListDrawable bwDrawable;
    boolean isSaturation;

    AdjustmentScaleConfiguration(Context cxt) {

        Context applicationContext = cxt.getApplicationContext();
        Resources r = applicationContext.getResources();

        markerDrawable = applicationContext.getResources().getDrawable(R.drawable.ck_filters_seekbar_marker);

        // B&W button
        bwDrawable = new StateListDrawable();
        // State sets are tried in order and the first match wins. The empty set matches any state,
        // so it must stay last as the off fallback; selected or active shows the on icon.
        bwDrawable.addState(new int[] {android.R.attr.state_selected, android.R.attr.state_active}, VectorDrawableCompat.create(r, R.drawable.vc_black_and_white_on, null));
        bwDrawable.addState(new int[] {android.R.attr.state_selected}, VectorDrawableCompat.create(r, R.drawable.vc_black_and_white_on, null));
        bwDrawable.addState(new int[] {android.R.attr.state_active}, VectorDrawableCompat.create(r, R.drawable.vc_black_and_white_on, null));
        bwDrawable.addState(new int[] {}, VectorDrawableCompat.create(r, R.drawable.vc_black_and_white_off, null));
    }

    /**
     * Auto-enhance gets no scale: its item is dropped after isSaturation is computed, so every
     * getter returns its empty case.
     */
    public void setItem(AdjustmentItem item) {
        this.item = item;

        if (item != null) {
            isSaturation = "saturation".equals(item.getName());
        } else {
            isSaturation = false;
        }

        if (item != null && "auto-enhance".equals(item.getName())) this.item = null;
    }

    @Override public int getNumOfMarkers() {
        return item == null ? 0 : item.getStepsNumber();
    }

    @Override public Drawable getDrawableAt(int index) {
        if (item == null) return null;

        if (isSaturation && index == 0) {
            return bwDrawable;
        } else {
            return markerDrawable;
        }
    }

    /**
     * Items other than SliderPositive, including None, put the center at the middle step.
     * SliderPositive and a null item fall back to the base class.
     */
    @Override
    public int getCenterIndex() {

        if(item != null && !"SliderPositive".equals(item.getControlType())){
            return item.getStepsNumber() / 2;
        }

        return super.getCenterIndex();
    }

    /**
     * Only the saturation B&W marker gets custom text; other indices use the base class label.
     */
    @Override public String getTextAt(int index) {

        if (item == null) return null;

        if (isSaturation && index == 0) {
            return "B&W";
        } else {
            return super.getTextAt(index);
        }
    }

    public AdjustmentItem getItem() {
        return item;
    }
}
