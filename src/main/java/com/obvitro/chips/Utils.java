package com.obvitro.chips;

import android.text.Spannable;
import android.text.Spanned;
import android.view.View;

/**
 * Turns parts of a text into bubbles or tappable words for a {@link ChipsTextView}.
 */
public class Utils {

    /**
     * Shows text[start, end) as a bubble labelled with label, in the given style and at most
     * maxWidth pixels wide; a tap on it hands data to the view's listener. The host view, when
     * given, is redrawn.
     */
    public static void bubblify(Spannable text, String label, int start, int end, int maxWidth,
                                BubbleStyle style, View host, Object data) {
        // Exclusive at both ends, so text typed at either edge stays outside the bubble. The label
        // is drawn in place of the covered text and need not match it.
        text.setSpan(new BubbleSpanImpl(label, style, maxWidth, data), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (host != null) {
            host.invalidate();
        }
    }

    /**
     * Makes text[start, end) tappable: drawn in untappedColor, in tappedColor while pressed; a tap
     * hands data to the view's listener.
     */
    public static void tapify(Spannable text, int start, int end, int tappedColor, int untappedColor, Object data) {
        // Nothing is invalidated here; the caller redraws.
        text.setSpan(new TapSpan(tappedColor, untappedColor, data), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
