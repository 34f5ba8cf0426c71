package com.cybetor.obvitro.plus.drawables;

import android.graphics.drawable.Drawable;

/**
 * Shows the wrapped drawable but reports the given size as its intrinsic size, e.g. a cached
 * small bitmap standing in as placeholder for the full size image.
 */
public class IntrinsicSizeDrawable extends DrawableWrapper {

    private final int width;
    private final int height;

    public IntrinsicSizeDrawable(Drawable drawable, int width, int height) {
        super(drawable);
        this.width = width;
        this.height = height;
    }

    /**
     * Layout sizes by these values, so a small placeholder takes the space of the full size image.
     */
    @Override public int getIntrinsicWidth() {
        return width;
    }

    @Override public int getIntrinsicHeight() {
        return height;
    }
}
