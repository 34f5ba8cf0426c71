package com.cybetor.obvitro.plus.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a background color and draws the content at its intrinsic size in the
 * middle.
 */
public class CenteredDrawable extends Drawable {
    private final Drawable content;
    private Paint bgPaint = new Paint();

    public CenteredDrawable(Drawable content) {
        this.content = content;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Drawn first so the content paints over it.
        canvas.drawRect(bounds, bgPaint);
        if (content != null) {
            final int w = bounds.right - bounds.left;
            final int h = bounds.bottom - bounds.top;

            final int cH = content.getIntrinsicHeight();
            final int cW = content.getIntrinsicWidth();

            // Half the spare room on each side, e.g. bounds 100 wide and content 40 gives 50 - 20
            // = 30 on the left and right.
            final int hDiff = w / 2 - cW / 2;
            final int vDiff = h / 2 - cH / 2;

            // Insetting by the same amount from both edges keeps the content centered even when it
            // is larger than the bounds, where the diffs go negative.
            content.setBounds(
                    bounds.left + hDiff,
                    bounds.top + vDiff,
                    bounds.right - hDiff,
                    bounds.bottom - vDiff);

            content.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (content != null) {
            content.setAlpha(alpha);
        }
        bgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (content != null) {
            content.setColorFilter(cf);
        }
        bgPaint.setColorFilter(cf);
    }

    /**
     * Alpha is applied after the color because setColor also replaces the paint's alpha.
     */
    public CenteredDrawable setBackgroundColor(int rgb, int a) {
        bgPaint.setColor(rgb);
        bgPaint.setAlpha(a);
        return this;
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
