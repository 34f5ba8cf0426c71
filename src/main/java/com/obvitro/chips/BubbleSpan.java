package com.obvitro.chips;

/**
 * A tappable piece of text in a {@link ChipsTextView}: a bubble ({@link BubbleSpanImpl}) or a
 * tappable word (see {@link Utils#tapify}). It carries the data given for it, and is drawn
 * differently while pressed.
 */
public interface BubbleSpan {

    /**
     * What the span stands for, as given when it was made (may be null).
     */
    Object data();

    /**
     * Only stores the state; the owning view redraws after calling it.
     */
    void setPressed(boolean pressed);
}
