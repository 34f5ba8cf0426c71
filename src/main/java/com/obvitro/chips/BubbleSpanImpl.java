/*
 * Replaces the covered characters with one bubble that has its own paint, separate from the line's
 * paint. getSize reserves the bubble's width and enlarges the line's font metrics so the bubble
 * fits. draw centres the background vertically in the line and puts the label on a baseline
 * derived from the bubble's padding. The pressed flag, set through BubbleSpan while a finger is on
 * the span, picks the pressed background and colour at the next draw.
 */
package com.obvitro.chips;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

/**
 * Draws the text it covers as a bubble: the style's background with the label inside, at most
 * maxWidth pixels wide (a longer label is ellipsized).
 */
public class BubbleSpanImpl extends ReplacementSpan implements BubbleSpan {
    private final String label;
    private final BubbleStyle style;
    private final int maxWidth;
    private final Object data;
    private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect padding = new Rect();
    private boolean pressed;

    public BubbleSpanImpl(String label, BubbleStyle style, int maxWidth, Object data) {
        // A null label becomes empty, so measuring and ellipsizing never see null.
        this.label = label == null ? "" : label;
        this.style = style;
        this.maxWidth = maxWidth;
        this.data = data;
        labelPaint.setTextSize(style.textSize);
        if (style.typeface != null) {
            labelPaint.setTypeface(style.typeface);
        }
        if (style.background != null) {
            // Without a background the padding stays all zero, so the label sits at the bubble's
            // edges.
            style.background.getPadding(padding);
        }
    }

    @Override public Object data() {
        return data;
    }

    @Override public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    private int labelRoom() {
        // Width left for the label inside maxWidth, never negative; e.g. maxWidth 100 with padding
        // 12 + 12 leaves 76.
        return Math.max(0, maxWidth - padding.left - padding.right);
    }

    private int bubbleHeight() {
        Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
        return fm.descent - fm.ascent + padding.top + padding.bottom;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // the line is made tall enough for the bubble, centred on the text around it
            paint.getFontMetricsInt(fm);
            int height = bubbleHeight();
            int lineHeight = fm.descent - fm.ascent;
            // Example: a 20 px line and a 27 px bubble give extra 7; ascent moves up 3 and descent
            // down 4, so the odd pixel goes below.
            if (height > lineHeight) {
                int extra = height - lineHeight;
                fm.ascent -= extra / 2;
                fm.top = Math.min(fm.top, fm.ascent);
                fm.descent += extra - extra / 2;
                fm.bottom = Math.max(fm.bottom, fm.descent);
            }
        }
        float width = labelPaint.measureText(label) + padding.left + padding.right;
        // The width is rounded up so a fractional width is not cut, and it is capped only when
        // maxWidth is positive; e.g. label 80.3 + padding 24 = 104.3 becomes 100 for maxWidth 100.
        return (int) Math.ceil(maxWidth > 0 ? Math.min(width, maxWidth) : width);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // Passing null metrics gets only the width, leaving the line's metrics untouched while
        // drawing.
        int width = getSize(paint, text, start, end, null);
        int height = bubbleHeight();
        int bubbleTop = top + (bottom - top - height) / 2;

        Drawable background = pressed && style.backgroundPressed != null ? style.backgroundPressed : style.background;
        if (background != null) {
            background.setBounds((int) x, bubbleTop, (int) x + width, bubbleTop + height);
            background.draw(canvas);
        }

        // The label is ellipsized only when getSize capped the width, so the text matches the
        // drawn background.
        CharSequence shown = maxWidth > 0
                ? TextUtils.ellipsize(label, labelPaint, labelRoom(), TextUtils.TruncateAt.END)
                : label;
        labelPaint.setColor(pressed ? style.textColorPressed : style.textColor);
        // Adding the negative ascent to the top of the text area gives the baseline; textOffsetY
        // then moves the label down.
        float baseline = bubbleTop + padding.top - labelPaint.getFontMetricsInt().ascent + style.textOffsetY;
        canvas.drawText(shown, 0, shown.length(), x + padding.left, baseline, labelPaint);
    }
}
