package com.cybetor.obvitro.plus.drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obvitro.base.App;
import com.obvitro.base.ConstantsBase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Loads the low- and high-res bitmaps from URLs and fades the image in when it did not come from
 * memory.
 */
public class PicassoLoHiResDrawable extends LoHiResDrawable {

    private Target loResTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The fade starts only once per load and only for network or disk results; a memory
            // hit shows at once.
            if (startTimeMillis == 0 && from != Picasso.LoadedFrom.MEMORY) {
                startTimeMillis = SystemClock.uptimeMillis();
                animating = true;
            }

            setLowResBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }
    };

    private Target hiResTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Once high-res arrives, a pending low-res load is no longer needed.
            picasso().cancelRequest(loResTarget);

            setHighResBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }
    };

    Picasso picasso() {
        return Picasso.get();
    }

    public PicassoLoHiResDrawable cancelRequest() {
        picasso().cancelRequest(loResTarget);
        picasso().cancelRequest(hiResTarget);

        // Clearing the bitmaps makes draw show nothing until the next load.
        this.highResBitmap = null;
        this.lowResBitmap = null;

        return this;
    }

    public PicassoLoHiResDrawable load(String loResUrl, String hiResUrl, int mWidth, int mHeight) {
        // Cancelling first stops results of an older load from reaching these targets.
        picasso().cancelRequest(loResTarget);
        picasso().cancelRequest(hiResTarget);
        this.highResBitmap = null;

        clearAnimation();
        if (App.delegate().getCanIntoInternetz()) {
            if (!TextUtils.isEmpty(loResUrl)) {
                picasso().load(loResUrl)
                        .tag(ConstantsBase.PICASSO_TAG)
                        .config(ConstantsBase.BITMAP_CONFIG)
                        .into(loResTarget);
            }

            if (!TextUtils.isEmpty(hiResUrl)) {
                picasso().load(hiResUrl)
                        .tag(ConstantsBase.PICASSO_TAG)
                        .into(hiResTarget);
            }
        }
        // Runs even when nothing is loaded, so the size is always set.
        setSize(mWidth, mHeight);
        getPaint().setDither(true);

        return this;
    }

    int alpha = 255;
    boolean animating;
    long startTimeMillis;
    private static final float FADE_DURATION = 500f; //ms

    public void clearAnimation() {
        alpha = 255;
        animating = false;
        startTimeMillis = 0;
    }

    public void drawBestFit(Canvas canvas, Rect circleRect) {
        if (animating) {
            // E.g. 250 ms into the 500 ms fade gives 0.5 and alpha 127.
            float normalized = (SystemClock.uptimeMillis() - startTimeMillis) / FADE_DURATION;
            if (normalized >= 1f) {
                animating = false;
                alpha = 255;
            } else {
                alpha = (int) (255 * normalized);
            }
        }
        paint.setAlpha(alpha);

        if (highResBitmap != null && !highResBitmap.isRecycled()) {
            canvas.drawBitmap(highResBitmap, highResSize, circleRect, paint);
        } else if (lowResBitmap != null && !lowResBitmap.isRecycled()) {
            canvas.drawBitmap(lowResBitmap, lowResSize, circleRect, paint);
        }

        if (animating) {
            // Keeps asking for frames until the fade ends.
            invalidateSelf();
        }
    }
}
