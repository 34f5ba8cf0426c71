package com.obvitro.chips;

import android.text.Layout;

/**
 * The text of a {@link ChipsTextView} laid out for one width: in full, and as shown (cut to the
 * view's lines when it isn't expanded).
 */
public class LayoutBuild {
    /**
     * The whole text, also when expanded; shown is then the same text.
     */
    final Layout full;
    final Layout shown;
    final CharSequence shownText;

    LayoutBuild(Layout full, Layout shown, CharSequence shownText) {
        this.full = full;
        this.shown = shown;
        this.shownText = shownText;
    }

    /**
     * How much taller the full text is than the shown one (0 when nothing is cut).
     */
    public int expansionHeight() {
        // E.g. full 300 px and shown 120 px gives 180.
        return full.getHeight() - shown.getHeight();
    }
}
