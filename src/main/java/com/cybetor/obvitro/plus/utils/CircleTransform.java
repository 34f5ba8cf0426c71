/*
 * Crops a bitmap to a centered square and paints it into a new square bitmap as an anti-aliased
 * circle, for use as a Picasso transformation. Callers share the one instance returned by get().
 * Bitmaps that are no longer needed are recycled. If a bitmap cannot be allocated, the code
 * returns the best bitmap it already has.
 */
package com.cybetor.obvitro.plus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {

    private static final CircleTransform circle = new CircleTransform();
    private CircleTransform() {

    }

    public static CircleTransform get() {
        return circle;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // Centers the square on the longer side; for a 300x200 source, size is 200, x is 50 and y
        // is 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap;
        try {
            squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        } catch (Throwable ignore) {
            return source;
        }
        if (squaredBitmap == null) return source;

        // createBitmap can hand back the source itself when the crop covers the whole image, so
        // the source is recycled only when it is a separate bitmap.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(size, size, source.getConfig());
        } catch (Throwable ignore) {
            return squaredBitmap;
        }
        if (bitmap == null) return squaredBitmap;

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // CLAMP repeats the edge pixels and never tiles, and the circle lies inside the square, so
        // only the cropped image shows.
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The circle has radius size/2 and is centered in the bitmap, so it touches all four
        // edges.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return bitmap;
    }

    @Override public String key() {
        return "circle";
    }
}
