package com.cybetor.obvitro.plus.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.obvitro.base.App;
import com.obvitro.extensions.XStringBaseKt;
import com.obvitro.features.base.R;

/**
 * Draws a filled circle whose diameter is the width of its bounds, centered in them.
 */
public class CirclePlaceholder extends Drawable {

    private Paint paint;
    /**
     * -1 means no size has been set, so the Drawable defaults are used.
     */
    int intrinsicSize = -1;

    public CirclePlaceholder() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Default fill color, which the setters below can replace.
        paint.setColor(App.the().getResources().getColor(R.color.txt_greyed));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius comes from the width alone, so on bounds taller than wide the circle fits the
        // width and leaves space above and below.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Alpha is a Hex color value.
     */
    public CirclePlaceholder setAlpha(String alphaColor) {
        paint.setAlpha(XStringBaseKt.asAlphaValue(alphaColor));
        return this;
    }

    /**
     * Alpha is an alpha value. Will be limited to nice whitey-greyey tones.
     */
    public CirclePlaceholder setAlphaWithBounds(String alpha) {
        int alphaValue = XStringBaseKt.asAlphaValueWithBounds(alpha);

        // The same value on all three channels always gives a shade of grey.
        paint.setColor(Color.rgb(alphaValue, alphaValue, alphaValue));
        return this;
    }

    public CirclePlaceholder setColor(String alphaColor) {
        int alphaValue = XStringBaseKt.asAlphaValue(alphaColor);

        // Unlike setAlpha(String), this turns the parsed value into an opaque grey color rather
        // than changing transparency.
        paint.setColor(Color.rgb(alphaValue, alphaValue, alphaValue));
        return this;
    }

    public CirclePlaceholder setColor(int rgbColor) {
        paint.setColor(rgbColor);
        return this;
    }

    public void setIntrinsicSize(int size) {
        this.intrinsicSize = size;
    }

    @Override
    public int getIntrinsicWidth() {
        if (intrinsicSize == -1) {
            return super.getIntrinsicWidth();
        }

        return intrinsicSize;
    }

    @Override
    public int getIntrinsicHeight() {
        if (intrinsicSize == -1) {
            return super.getIntrinsicHeight();
        }

        return intrinsicSize;
    }
}
