package com.obvitro.chips;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * How a bubble looks: its background (normal and pressed), the size, colours and typeface of its
 * label, and how far the label is moved down inside the bubble (pixels).
 */
public class BubbleStyle {
    public final Drawable background;
    /**
     * Null: the normal background is used while pressed.
     */
    public final Drawable backgroundPressed;
    public final int textSize;
    public final int textColor;
    public final int textColorPressed;
    public final int textOffsetY;
    /**
     * Null keeps the paint's default typeface. A null background draws no bubble and adds no
     * padding.
     */
    public final Typeface typeface;

    public BubbleStyle(Drawable background, Drawable backgroundPressed, int textSize, int textColor,
                       int textColorPressed, int textOffsetY, Typeface typeface) {
        this.background = background;
        this.backgroundPressed = backgroundPressed;
        this.textSize = textSize;
        this.textColor = textColor;
        this.textColorPressed = textColorPressed;
        this.textOffsetY = textOffsetY;
        this.typeface = typeface;
    }
}
