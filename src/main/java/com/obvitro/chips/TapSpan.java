/*
 * Keeps a pressed flag that callers set through setPressed and that updateDrawState reads on each
 * draw to choose the colour, and hands back its data object unchanged.
 */
package com.obvitro.chips;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Colours the text it covers, with another colour while pressed; made by {@link Utils#tapify}.
 */
class TapSpan extends CharacterStyle implements BubbleSpan {
    private final int tappedColor;
    private final int untappedColor;
    private final Object data;
    /**
     * Starts false, so the text shows untappedColor until setPressed(true); setPressed triggers no
     * redraw itself.
     */
    private boolean pressed;

    TapSpan(int tappedColor, int untappedColor, Object data) {
        this.tappedColor = tappedColor;
        this.untappedColor = untappedColor;
        this.data = data;
    }

    @Override public Object data() {
        return data;
    }

    @Override public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override public void updateDrawState(TextPaint paint) {
        paint.setColor(pressed ? tappedColor : untappedColor);
    }
}
