/*
 * Animates a RectF through MultipleValueAnimator by flattening it into four floats (left, top,
 * right, bottom) and building it back.
 */
package com.obvitro.filters.ui;

import android.graphics.RectF;

public class RectFAnimator extends MultipleValueAnimator<RectF> {

    /**
     * buildValues returns this same instance every time, so callers must copy it to keep a value.
     */
    private final RectF temp = new RectF();

    @Override
    protected void setupInitialValues(float[] initialValues) {
    }

    @Override
    protected void extractValues(RectF src, float[] dst) {
        dst[0] = src.left;
        dst[1] = src.top;
        dst[2] = src.right;
        dst[3] = src.bottom;
    }

    @Override
    protected RectF buildValues(float[] data) {
        temp.set(data[0], data[1], data[2], data[3]);
        return temp;
    }

    @Override
    protected int getSize() {
        // Must match the four slots that extractValues and buildValues use.
        return 4;
    }
}
