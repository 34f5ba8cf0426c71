/*
 * The bitmap is painted through a BitmapShader whose matrix scales the chosen region and moves its
 * center onto the circle's center. bitmapAndCoords sets the shader and builds the matrix in one
 * step. circleStyle only records the style, so a new style takes effect at the next
 * bitmapAndCoords call. draw paints an optional fill circle and then either the bitmap circle or
 * the placeholder.
 */
package com.obvitro.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

/**
 * Drawable that shows the region of a bitmap given by relative coordinates, clipped to a circle.
 * A placeholder is drawn while no bitmap is set.
 */
public class CircleCoordsDrawable extends Drawable {

    public static final int STYLE_CIRCUMSCRIBED = 0;
    public static final int STYLE_INSCRIBED = 1;

    /**
     * Side of the square, in pixels, that the circle is drawn in; it is also returned as both
     * intrinsic sizes.
     */
    protected int size;
    int fillColor = Color.TRANSPARENT;
    int style = STYLE_CIRCUMSCRIBED;

    Bitmap bitmap;
    /**
     * Region given as fractions of the bitmap's width and height, since updateShaderMatrix
     * multiplies its edges by the bitmap size.
     */
    RectF coords;
    Drawable placeholder;
    BitmapShader bitmapShader;

    final Paint fillPaint = new Paint();
    final Paint bitmapPaint = new Paint();
    final Matrix shaderMatrix = new Matrix();

    public CircleCoordsDrawable(int size) {
        this.size = size;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
    }

    public CircleCoordsDrawable placeholder(Drawable drawable) {
        this.placeholder = drawable;
        return this;
    }

    public void resetBitmapAndCoords() {
        bitmap = null;
        coords = null;
        bitmapShader = null;
    }

    public CircleCoordsDrawable bitmapAndCoords(Bitmap bitmap, RectF coords) {
        this.bitmap = bitmap;
        this.coords = coords;

        // A null bitmap drops the shader. With a bitmap but null coords, the shader is set, but
        // its matrix is only built once coords arrive.
        if (bitmap != null) {
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setShader(bitmapShader);
        } else {
            bitmapShader = null;
        }

        updateShaderMatrix();

        return this;
    }

    private void updateShaderMatrix() {
        // pass if not ready
        if (bitmap == null || coords == null)
            return;

        // size / 2 is integer division, so an odd size loses half a pixel. Example: a 200x100
        // bitmap, region (0.25, 0, 0.75, 1) and size 50 give a 100x100 region and a circleRadius
        // of 25.
        float circleRadius = size / 2;
        float radiusScale;
        // Inscribed fits the region's longer side to the diameter: half of 100 is 50, so scale is
        // 0.5. Circumscribed fits the diagonal, so the whole region lies inside the circle: half
        // the diagonal is about 70.7, so scale is about 0.354.
        if (style == STYLE_INSCRIBED) {
            radiusScale = (float) Math.max(bitmap.getWidth() * coords.width(), bitmap.getHeight() * coords.height()) / 2.0f;
        } else {
            // circumscribed uses the diagonal of the region
            radiusScale = (float) Math.hypot(bitmap.getWidth() * coords.width(), bitmap.getHeight() * coords.height()) / 2.0f;
        }

        float scale = circleRadius / radiusScale;

        // Scales the region center into shader space and subtracts the circle radius. In the
        // inscribed example, the center (100, 50) becomes (50, 25), and translating by (-25, 0)
        // moves it to (25, 25), the circle's center.
        float cx = bitmap.getWidth() * coords.centerX();
        cx = (cx * scale) - size / 2;

        float cy = bitmap.getHeight() * coords.centerY();
        cy = (cy * scale) - size / 2;

        // Resets the matrix before scaling. The translation is applied after the scale, so the
        // offset is in scaled pixels.
        shaderMatrix.set(null);
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(-cx, -cy);

        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    public CircleCoordsDrawable fillColor(@ColorInt int color) {
        // Skips the paint update when the color is unchanged. TRANSPARENT turns off the fill
        // circle in draw.
        if (color == fillColor)
            return this;

        fillColor = color;
        fillPaint.setColor(fillColor);
        return this;
    }

    public CircleCoordsDrawable circleStyle(int style) {
        this.style = style;
        return this;
    }

    @Override public void draw(Canvas canvas) {
        // The circle starts at the canvas origin and takes its size from size, not from getBounds,
        // while the placeholder does get the bounds.
        int w = getIntrinsicWidth();

        if (fillColor != Color.TRANSPARENT) {
            float r = w / 2f;
            canvas.drawCircle(r, r, r, fillPaint);
        }

        // Drawn over the fill circle. With no bitmap, for example after clear, the placeholder is
        // shown if one is set.
        if (bitmap != null && coords != null) {
            float r = w / 2f;
            canvas.drawCircle(r, r, r, bitmapPaint);
        } else if (placeholder != null) {
            placeholder.setBounds(getBounds());
            placeholder.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override public int getIntrinsicWidth() {
        return size;
    }

    @Override public int getIntrinsicHeight() {
        return size;
    }

    /**
     * Drops only the bitmap, leaving coords and the shader in place; draw still falls back to the
     * placeholder because it checks the bitmap. resetBitmapAndCoords clears all three.
     */
    public void clear() {
        bitmap = null;
    }
}
