package com.obvitro.ui.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;
import android.text.style.QuoteSpan;

/**
 * A replacement for {@link android.text.style.QuoteSpan} that also draws a background.
 */
public class BetterQuoteSpan implements LeadingMarginSpan, LineBackgroundSpan {
    private final int backgroundColor;
    private final int stripeColor;
    private final float stripeWidth;
    private final float stripeDistance;
    private final float gap;

    /**
     * @param backgroundColor The color which is used for the background.
     * @param stripeColor The color which is used for the stripe.
     * @param stripeWidth The width of the stripe in pixels.
     * @param stripeDistance The distance between the stripe and the text in pixels.
     * @param gap The gap between the different quotes when they are nested in pixels.
     */
    public BetterQuoteSpan(int backgroundColor, int stripeColor, float stripeWidth, float stripeDistance, float gap) {
        this.backgroundColor = backgroundColor;
        this.stripeColor = stripeColor;
        this.stripeWidth = stripeWidth;
        this.stripeDistance = stripeDistance;
        this.gap = gap;
    }

    /**
     * Every line, not only the first, is indented by the stripe width plus the nesting gap.
     */
    public int getLeadingMargin(boolean first) {
        return (int) (stripeWidth + gap);
    }

    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        Paint.Style prevStyle = p.getStyle();
        int prevColor = p.getColor();

        p.setStyle(Paint.Style.FILL);
        p.setColor(stripeColor);
        // The stripe starts at the gap offset minus the stripe distance from x. For example, gap
        // 10 and distance 4 at x 0 start it at 6.
        float left = gap - stripeDistance + x;
        // Multiplying by dir makes the stripe extend leftward from its start for right-to-left
        // paragraphs.
        c.drawRect(left, top, dir * stripeWidth + left, bottom, p);
        // The shared paint's style and colour are restored because the layout reuses it for the
        // text.
        p.setStyle(prevStyle);
        p.setColor(prevColor);
    }

    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
        int prevColor = p.getColor();

        p.setColor(backgroundColor);
        c.drawRect(left, top, right, bottom, p);
        p.setColor(prevColor);
    }

    /**
     * This method replaces all standard {@link QuoteSpan} by this class.
     *
     * @param s An instance of {@link Spannable}.
     * @param backgroundColor The color which is used for the background.
     * @param stripeColor The color which is used for the stripe.
     * @param stripeWidth The width of the stripe.
     * @param stripeDistance The distance between the stripe and the text.
     */
    public static void replaceQuoteSpans(Spannable s, int backgroundColor, int stripeColor, int stripeWidth, int stripeDistance, int gap) {
        int n = s.length();
        QuoteSpan[] spans = s.getSpans(0, n, QuoteSpan.class);

        // Each QuoteSpan is swapped in place, keeping the same start, end and flags. The int sizes
        // are used as pixels by the new span.
        for (QuoteSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            int flags = s.getSpanFlags(span);

            s.removeSpan(span);
            s.setSpan(new BetterQuoteSpan(backgroundColor, stripeColor, stripeWidth, stripeDistance, gap), start, end, flags);
        }
    }
}
