package com.obvitro.filters.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SeekBarUtils {

    /**
     * One shared Rect, so these methods are meant for the UI thread only.
     */
    private static final Rect TEMP_RECT = new Rect();

    /**
     * Sets the drawable bounds taking in consideration its paddings (will crop 'paddings' pixels).
     * Size is limited to a maximum width and height (boundaries)
     */
    public static void setDrawableBoundaries(Drawable d, int maxWidth, int maxHeight) {
        if (d == null) {
            return;
        }

        // Drawables without an intrinsic size report -1, which wins the min and yields empty or
        // negative bounds.
        final int boundsWidth = Math.min(d.getIntrinsicWidth(), maxWidth);
        final int boundsHeight = Math.min(d.getIntrinsicHeight(), maxHeight);

        d.getPadding(TEMP_RECT);
        // Padding is inset from each side, so the drawn area is the intrinsic size minus padding.
        d.setBounds(TEMP_RECT.left, TEMP_RECT.top, boundsWidth - TEMP_RECT.right, boundsHeight - TEMP_RECT.bottom);
    }

    public static float halfWidth(Drawable d) {
        if (d == null) {
            // Returns 1 rather than 0 when there is no drawable.
            return 1;
        }
        return d.getBounds().width() / 2f;
    }

    /**
     * Sets the drawable bounds adding its paddings to the intrinsic size
     * Drawable will be centered on (0,0)
     * Size is limited to a maximum width and height (boundaries)
     */
    public static void setDrawableCentralBoundaries(Drawable d, int maxWidth, int maxHeight) {
        if (d == null) {
            return;
        }

        d.getPadding(TEMP_RECT);
        final int boundsWidth = Math.min(d.getIntrinsicWidth() + TEMP_RECT.left + TEMP_RECT.right, maxWidth);
        final int boundsHeight = Math.min(d.getIntrinsicHeight() + TEMP_RECT.top + TEMP_RECT.bottom, maxHeight);

        final int center_x = boundsWidth / 2;
        final int center_y = boundsHeight / 2;

        // Integer halving drops one pixel of odd sizes: a width of 25 gives bounds from -12 to 12.
        d.setBounds(-center_x, -center_y, center_x, center_y);
    }

}
