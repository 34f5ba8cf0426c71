/*
 * Draws a rectangular grid: evenly spaced major lines, optional fainter minor lines between them,
 * and a border whose lines can be shortened by padding. drawGridAndOverlay first shades the canvas
 * clip outside a crop rectangle with a given color. It then sets the drawable's bounds to that
 * rectangle rounded outward and draws the grid inside it. setAlpha scales each paint's own color
 * alpha instead of replacing it, so the relative faintness of the three line kinds is kept.
 */
package com.obvitro.filters.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class GridOverlayDrawable extends Drawable {

    public static final int DEFAULT_MAJOR_LINES = 3;
    public static final int DEFAULT_MINOR_LINES = 3;
    public static final float DEFAULT_RECT_WIDTH = 4f;
    public static final float DEFAULT_MAJOR_WIDTH = 2f;
    /**
     * A width of 0 draws a hairline, so default minor lines are one pixel regardless of canvas
     * scale.
     */
    public static final float DEFAULT_MINOR_WIDTH = 0f;
    public static final int DEFAULT_MAJOR_COLOR = Color.rgb(255, 255, 255);
    public static final int DEFAULT_MINOR_COLOR = Color.argb(128, 128, 128, 128);
    public static final int DEFAULT_RECT_COLOR = Color.rgb(255, 255, 255);
    /**
     * Scratch rect reused for the clip bounds in draw and for the rounded crop rectangle in
     * drawGridAndOverlay.
     */
    private final Rect intRect = new Rect();
    /**
     * Shortens each border line by this much at both ends.
     */
    private float padding = 0f;

    /**
     * Total cell count per side. With minor lines enabled this is major times minor; the defaults
     * give 3 times 3, which is 9.
     */
    private final int numberOfLines;
    /**
     * Set to 1 when minor lines are off, so every interior index satisfies i % 1 == 0 and is drawn
     * as a major line.
     */
    private final int numMinorLines;

    private final Paint majorLinesPaint;
    private final Paint minorLinesPaint;
    private final Paint boundsPaint;
    /**
     * Each color's alpha as a fraction, used by setAlpha to scale. For example, a minor alpha of
     * 128 gives about 0.502, so setAlpha(100) yields 50.
     */
    private final float alphaMajor;
    private final float alphaMinor;
    private final float alphaBounds;
    private final boolean enableMinor;
    private Paint overlayPaint;

    public GridOverlayDrawable(int numberOfLines, int numMinorLines, int boundsColor, int majorColor,
                               int minorColor, float rectWidth, float majorWidth, float minorWidth) {
        alphaMajor = Color.alpha(majorColor) / 255f;
        alphaMinor = Color.alpha(minorColor) / 255f;
        alphaBounds = Color.alpha(boundsColor) / 255f;

        majorLinesPaint = giveMePaint(majorColor, majorWidth);

        // Color 0 is fully transparent, so minor lines are skipped for it or for a zero count. The
        // default minor color is non-zero, so the default grid includes minor lines.
        enableMinor = minorColor != 0 && numMinorLines > 0;
        if (!enableMinor) {
            this.numMinorLines = 1;
            minorLinesPaint = null;
            this.numberOfLines = numberOfLines;
        } else {
            this.numMinorLines = numMinorLines;
            minorLinesPaint = giveMePaint(minorColor, minorWidth);
            this.numberOfLines = numberOfLines * numMinorLines;
        }

        boundsPaint = giveMePaint(boundsColor, rectWidth);

        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL);
    }

    public GridOverlayDrawable() {
        this(DEFAULT_MAJOR_LINES, DEFAULT_MINOR_LINES, DEFAULT_RECT_COLOR, DEFAULT_MAJOR_COLOR,
                DEFAULT_MINOR_COLOR, DEFAULT_RECT_WIDTH, DEFAULT_MAJOR_WIDTH, DEFAULT_MINOR_WIDTH);
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    private static Paint giveMePaint(int color, float width) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // 0f draws a hairline
        paint.setStrokeWidth(width <= 1.1f ? 0f : width);

        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.getClipBounds(intRect);

        // keep lines on the clip edges inside the clip
        if (bounds.left == intRect.left) {
            bounds.left += 1;
        }
        if (bounds.top == intRect.top) {
            bounds.top += 1;
        }
        if (bounds.right == intRect.right) {
            bounds.right -= 1;
        }
        if (bounds.bottom == intRect.bottom) {
            bounds.bottom -= 1;
        }

        // Spacing between lines. For example, a 900 px width with 9 cells gives 100 px, and with 3
        // minor lines the major lines fall at indices 3 and 6. Indices 0 and numberOfLines are
        // skipped because the border draws the outer edges.
        float x = bounds.width() / (float) (numberOfLines);
        float tmp = bounds.left;
        float y = bounds.height() / (float) (numberOfLines);
        float tmpY = bounds.top;
        for (int i = 0; i < numberOfLines + 1; i++) {
            if (i != 0 && i != numberOfLines) {
                if (i % numMinorLines == 0) { // Major
                    canvas.drawLine(bounds.left, tmpY, bounds.right, tmpY, majorLinesPaint);
                    canvas.drawLine(tmp, bounds.top, tmp, bounds.bottom, majorLinesPaint);
                } else if (enableMinor) { // Minor
                    canvas.drawLine(bounds.left, tmpY, bounds.right, tmpY, minorLinesPaint);
                    canvas.drawLine(tmp, bounds.top, tmp, bounds.bottom, minorLinesPaint);
                }
            }
            tmp += x;
            tmpY += y;
        }

        // draw bounds
        canvas.drawLine(bounds.left, bounds.top + padding, bounds.left, bounds.bottom - padding, boundsPaint);
        // With padding 10 on an edge running from 0 to 300, the line covers 10 to 290, leaving the
        // corners open.
        canvas.drawLine(bounds.left + padding, bounds.top, bounds.right - padding, bounds.top, boundsPaint);
        canvas.drawLine(bounds.right, bounds.top + padding, bounds.right, bounds.bottom - padding, boundsPaint);
        canvas.drawLine(bounds.left + padding, bounds.bottom, bounds.right - padding, bounds.bottom, boundsPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha passed in is multiplied by each color's own fraction; for example, a
        // full-alpha major color at setAlpha(128) stays 128.
        majorLinesPaint.setAlpha((int) (alphaMajor * (float) alpha));
        if (minorLinesPaint != null) {
            minorLinesPaint.setAlpha((int) (alphaMinor * (float) alpha));
        }
        if (boundsPaint != null) {
            boundsPaint.setAlpha((int) (alphaBounds * (float) alpha));
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return majorLinesPaint.getAlpha();
    }

    /**
     * shadowColor fills the parts of the canvas clip that lie outside cropRect.
     */
    public void drawGridAndOverlay(RectF cropRect, Canvas canvas, int shadowColor) {
        // Draw overlay
        overlayPaint.setColor(shadowColor);
        Rect clipBounds = canvas.getClipBounds();
        // Rounds outward, so 10.2 to 50.7 becomes 10 to 51, and the shade never overlaps the grid
        // area.
        cropRect.roundOut(intRect);

        // The top and bottom bands span the full clip width. The left and right bands only cover
        // the crop's height, clamped to the clip, so no area is shaded twice.
        if (intRect.top > clipBounds.top) { // Top
            canvas.drawRect(clipBounds.left,
                    clipBounds.top,
                    clipBounds.right,
                    intRect.top,
                    overlayPaint);
        }
        if (intRect.left > clipBounds.left) { // Left
            canvas.drawRect(clipBounds.left,
                    Math.max(clipBounds.top, intRect.top),
                    intRect.left,
                    Math.min(clipBounds.bottom, intRect.bottom),
                    overlayPaint);
        }
        if (clipBounds.right > intRect.right) { // Right
            canvas.drawRect(intRect.right,
                    Math.max(clipBounds.top, intRect.top),
                    clipBounds.right,
                    Math.min(clipBounds.bottom, intRect.bottom),
                    overlayPaint);
        }
        if (clipBounds.bottom > intRect.bottom) { // Bottom
            canvas.drawRect(clipBounds.left,
                    intRect.bottom,
                    clipBounds.right,
                    clipBounds.bottom,
                    overlayPaint);
        }

        // Draw grid
        setBounds(intRect);
        // setBounds copies the rect's coordinates, so draw can reuse intRect for the clip bounds
        // without changing the grid area.
        draw(canvas);
    }
}
