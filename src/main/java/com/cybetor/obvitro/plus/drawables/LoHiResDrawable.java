package com.cybetor.obvitro.plus.drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.obvitro.base.UtilsKt;

/**
 * Draws a high-res bitmap when one is usable, otherwise the low-res one, scaled to the set size or
 * center-cropped into it.
 */
public class LoHiResDrawable extends Drawable {

    // settings
    protected int intrinsicWidth = 0;
    protected int intrinsicHeight = 0;
    protected boolean isCenterCrop;
    protected boolean drawSquare;

    protected Bitmap lowResBitmap;
    protected Bitmap highResBitmap;

    protected Rect lowResSize;
    protected Rect highResSize;
    protected Rect size;

    protected Rect loCenterCropSize;
    protected Rect hiCenterCropSize;

    protected Paint paint;

    public LoHiResDrawable() {
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public LoHiResDrawable setSize(int w, int h) {
        this.intrinsicWidth = w;
        this.intrinsicHeight = h;
        // Destination rect for the plain, non-cropped draw; setSize must be called before drawing,
        // or the drawBitmap calls get a null rect.
        this.size = new Rect(0, 0, w, h);
        this.loCenterCropSize = null;
        this.hiCenterCropSize = null;

        return this;
    }

    public LoHiResDrawable setLowResBitmap(Bitmap bitmap) {
        this.lowResBitmap = bitmap;
        this.lowResSize = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.loCenterCropSize = null;
        invalidateSelf();

        return this;
    }

    public LoHiResDrawable setHighResBitmap(Bitmap bitmap) {
        this.highResBitmap = bitmap;
        this.highResSize = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.hiCenterCropSize = null;
        invalidateSelf();

        return this;
    }

    public LoHiResDrawable setCenterCrop(boolean flag) {
        this.isCenterCrop = flag;
        invalidateSelf();

        return this;
    }

    public LoHiResDrawable setDrawSquare(boolean flag) {
        this.drawSquare = flag;
        invalidateSelf();

        return this;
    }

    public Bitmap getBestBitmap() {
        if (highResBitmap != null && !highResBitmap.isRecycled()) {
            return highResBitmap;
        }
        if (lowResBitmap != null && !lowResBitmap.isRecycled()) {
            return lowResBitmap;
        }

        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (highResBitmap != null && !highResBitmap.isRecycled()) {
            // The crop rect is computed lazily and cached; size or bitmap changes reset it.
            if (isCenterCrop && hiCenterCropSize == null) {
                hiCenterCropSize = figureOutFromBitmap(highResBitmap);
            }

            try {
                canvas.drawBitmap(highResBitmap, highResSize, isCenterCrop ? hiCenterCropSize : size, paint);
                return;
            } catch (Throwable t) {} // on failure, fall back to the low-res bitmap
        }

        if (lowResBitmap != null && !lowResBitmap.isRecycled()) {
            if (isCenterCrop && loCenterCropSize == null) {
                loCenterCropSize = figureOutFromBitmap(lowResBitmap);
            }

            canvas.drawBitmap(lowResBitmap, lowResSize, isCenterCrop ? loCenterCropSize : size, paint);
        }
    }

    private Rect figureOutFromBitmap(Bitmap b) {
        Rect bounds = new Rect(0, 0, intrinsicWidth, intrinsicHeight);

        // Grows the short side to the long one around the center, e.g. 200x100 gives top -50,
        // bottom 150, a 200x200 square.
        if (drawSquare) {
            if (intrinsicWidth > intrinsicHeight) {
                int diff = (intrinsicWidth - intrinsicHeight) / 2;
                bounds.top -= diff;
                bounds.bottom += diff;
            }
            else if (intrinsicHeight > intrinsicWidth) {
                int diff = (intrinsicHeight - intrinsicWidth) / 2;
                bounds.left -= diff;
                bounds.right += diff;
            }
        }

        Rect centerCropRect = new Rect(0, 0, b.getWidth(), b.getHeight());
        float dstCoeff = UtilsKt.coeff(bounds);
        float co = UtilsKt.coeff(centerCropRect);

        Rect result;

        // extra wide
        if (co >= dstCoeff) {
            float ratio = (float) bounds.width() / (float) centerCropRect.width();
            result = new Rect(0, 0, bounds.width(), (int) ((float) centerCropRect.height() * ratio));
            // E.g. a 100-wide target and a 400x300 source gives 100x75; a 100-high target gives
            // diff 12, shifting down.
            int diff = -(result.height() - bounds.height()) / 2;
            result.offset(0, diff);
        }
        else {
            float ratio = (float) bounds.height() / (float) centerCropRect.height();
            result = new Rect(0, 0, (int) ((float) centerCropRect.width() * ratio), bounds.height());
            int diff = -(result.width() - bounds.width()) / 2;
            result.offset(diff, 0);
        }

        if (drawSquare) {
            // Moves the crop back into the square's frame, whose left or top may be negative.
            result.offset(bounds.left, bounds.top);
        }

        return result;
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
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    public void setAntiAlias(boolean flag) {
        this.paint.setAntiAlias(flag);
        invalidateSelf();
    }

    public Paint getPaint() {
        return paint;
    }
}
