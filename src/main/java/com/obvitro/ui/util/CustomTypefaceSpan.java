package com.obvitro.ui.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given typeface, keeping whatever bold or italic style
 * the typeface lacks as fake bold and skew.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Drawing and measuring apply the same change, so the measured width matches the drawn text.
     */
    @Override public void updateDrawState(TextPaint paint) {
        apply(paint, typeface);
    }

    @Override public void updateMeasureState(TextPaint paint) {
        apply(paint, typeface);
    }

    private static void apply(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as normal style, so nothing is faked for it.
        int oldStyle = old == null ? 0 : old.getStyle();
        // the style asked for by the text but missing from the new typeface is faked
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew leans the tops of the glyphs to the right.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
