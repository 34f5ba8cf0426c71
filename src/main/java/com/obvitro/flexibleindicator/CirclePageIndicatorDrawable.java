/*
 * Draws a horizontal row of maxLevel equal circles centred in the drawable's bounds, painting the
 * circle at the current Drawable level with the selected paint and the rest with the unselected
 * one. As a ViewPager page listener it sets the level to the selected page index, and
 * onLevelChange then redraws. With fillLevels every circle up to and including the level is
 * selected. leftDot and rightDot add a quarter-size unselected dot just outside either end of the
 * row.
 */
package com.obvitro.flexibleindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicatorDrawable extends Drawable implements ViewPager.OnPageChangeListener {

    private final Paint selected;
    private final Paint unselected;
    private final float size;
    private final float offset;
    private int maxLevel;
    // total width of all dots and the gaps between them
    private float totalSize;

    private final boolean fillLevels;

    public boolean leftDot, rightDot;

    /**
     * size and offset are given in dp and converted to px with the display density; color and
     * colorUnsel are colour resource ids resolved through the Resources.
     */
    public CirclePageIndicatorDrawable(Context context, int size, int offset, int maxLevel, int color, int colorUnsel, boolean fillLevels) {

        this.size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
        this.offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset, context.getResources().getDisplayMetrics());
        // Must run after size and offset are assigned, since it derives totalSize from them.
        setMaxLevel(maxLevel);

        selected = new Paint(Paint.ANTI_ALIAS_FLAG);
        selected.setStyle(Paint.Style.FILL_AND_STROKE);
        selected.setColor(context.getResources().getColor(color));

        unselected = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselected.setStyle(Paint.Style.FILL_AND_STROKE);
        unselected.setColor(context.getResources().getColor(colorUnsel));

        this.fillLevels = fillLevels;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();

        // Left edge of the centred row plus one radius, which is the first circle's centre.
        // Example: centre 100, maxLevel 3, size 10, offset 5 gives totalSize 40 and centres at 85,
        // 100 and 115.
        float x = b.exactCenterX() - totalSize / 2f + size / 2f;
        float y = b.exactCenterY();

        Paint s;

        for(int i=0;i<maxLevel;i++)
        {
            if(fillLevels)
            {
                s = i <= getLevel() ? selected : unselected;
            }
            else
            {
                s = (i == getLevel()) ? selected : unselected;
            }
            canvas.drawCircle(x, y, size / 2, s);
            x += size + offset;
        }

        float smallDot = size / 4;
        if(leftDot)
        {
            // One step (size + offset) to the left of the first circle's centre.
            float leftX = b.exactCenterX() - totalSize / 2f + size / 2f - size - offset;
            canvas.drawCircle(leftX, y, smallDot, unselected);
        }

        if(rightDot)
        {
            // After the loop x is one step past the last centre, where a further circle would have
            // gone.
            canvas.drawCircle(x, y, smallDot, unselected);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (size);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (totalSize);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setLevel(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setMaxLevel(int level) {
        maxLevel = level;
        // Width is maxLevel diameters plus maxLevel - 1 gaps; with 3, 10 and 5 this gives 30 + 10
        // = 40.
        totalSize = maxLevel * size + (maxLevel * offset - offset);
    }
}
