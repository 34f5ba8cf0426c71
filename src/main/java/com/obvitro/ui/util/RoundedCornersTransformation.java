/*
 * Produces a new ARGB_8888 bitmap of the source's size. Only a rounded rectangle, inset by margin
 * on each side, is painted with the source's pixels, and the rest stays transparent; the source is
 * then recycled.
 */
package com.obvitro.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the image with the given radius, inset by
 * margin pixels on every side (transparent outside).
 */
public class RoundedCornersTransformation implements Transformation {
    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader maps source pixels one to one, so the rectangle shows the image unscaled in
        // place; CLAMP only matters outside the bitmap's bounds.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        // Recycled because a new bitmap is returned; the source must not be used afterwards.
        source.recycle();
        return bitmap;
    }

    @Override public String key() {
        // Both parameters are in the key, so transforms with a different radius or margin are
        // cached apart.
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
