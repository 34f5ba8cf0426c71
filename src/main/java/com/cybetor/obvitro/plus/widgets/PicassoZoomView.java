package com.cybetor.obvitro.plus.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.cybetor.obvitro.plus.utils.Tools;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A pinch-zoom image view that loads its picture with Picasso: first a low resolution image
 * (often already in memory), then the high resolution one in its place, keeping the zoom.
 * Zoomed out, the whole picture fits the screen; otherwise it starts filling the screen, around
 * the point the user touched.
 */
public class PicassoZoomView extends ImageViewTouch {

    /**
     * Zero means not set. isPortrait then falls back to the laid-out size, then to the
     * configuration.
     */
    private int fixedWidth;
    private int fixedHeight;
    /**
     * While true, a new picture stays fitted to the screen and fillScreen is never posted.
     */
    private boolean zoomedOut;

    /**
     * Picasso keeps only weak references to targets, so they live here while loading.
     */
    private Target loResTarget;
    private Target hiResTarget;
    /**
     * Once true, a low resolution bitmap that arrives later is dropped.
     */
    private boolean hiResShown;
    /**
     * Set by the first bitmap of each load. Later bitmaps keep the user's zoom and position.
     */
    private boolean initialZoomDone;
    private PointF innerRect;

    public PicassoZoomView(Context context) {
        super(context, null);
        setup();
    }

    public PicassoZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PicassoZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setDisplayType(DisplayType.FIT_TO_SCREEN);
    }

    /**
     * The size the view will have (e.g. the real screen size), for deciding portrait or landscape
     * before the first layout.
     */
    public void setFixedViewRatio(int width, int height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
    }

    public boolean isPortrait() {
        // Equal sides count as portrait.
        if (fixedWidth > 0 && fixedHeight > 0) return fixedHeight >= fixedWidth;
        if (getWidth() > 0 && getHeight() > 0) return getHeight() >= getWidth();
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setZoomedOut(boolean zoomedOut) {
        this.zoomedOut = zoomedOut;
    }

    @Override
    public void zoomTo(float scale, float centerX, float centerY, long durationMs) {
        super.zoomTo(scale, centerX, centerY, durationMs);
    }

    /**
     * Loads a photo: loResUrl at once, then hiResUrl (at most maxWidth x maxHeight pixels).
     * innerRect is where the user touched, relative to the center (-1..1 on each axis, positive
     * left of or above the center), and decides which part fills the screen when not zoomed out.
     */
    public void loadImage(String loResUrl, String hiResUrl, int width, int height, int maxWidth, int maxHeight, PointF innerRect) {
        loadImage(loResUrl, hiResUrl, width, height, maxWidth, maxHeight, null, innerRect);
    }

    public void loadImage(String loResUrl, String hiResUrl, int width, int height, int maxWidth, int maxHeight,
                          Transformation transformation, PointF innerRect) {
        // Cancels the previous photo's requests and resets the flags, so results meant for an
        // earlier photo can't replace this one.
        cancel();
        this.innerRect = innerRect;

        if (!TextUtils.isEmpty(loResUrl)) {
            loResTarget = new ImageTarget(false);
            RequestCreator lo = Picasso.get().load(loResUrl);
            if (transformation != null) lo.transform(transformation);
            // Both requests run at the same time. Whichever arrives first is shown, and a low
            // resolution one arriving after the high resolution one is ignored.
            lo.into(loResTarget);
        }
        if (!TextUtils.isEmpty(hiResUrl)) {
            hiResTarget = new ImageTarget(true);
            RequestCreator hi = Picasso.get().load(hiResUrl);
            // Resizes only when both bounds are positive. centerInside keeps the aspect ratio, and
            // onlyScaleDown leaves smaller images at their own size.
            if (maxWidth > 0 && maxHeight > 0) hi.resize(maxWidth, maxHeight).centerInside().onlyScaleDown();
            if (transformation != null) hi.transform(transformation);
            hi.into(hiResTarget);
        }
    }

    /**
     * Loads an image being uploaded: the thumbnail at once, then the file itself (or, for an
     * image already on the server, its thumbnail as wide as the screen).
     */
    public void loadImage(Bitmap thumbnail, String filename, boolean isRemote, int width, int height) {
        cancel();
        // An upload has no touched point, so fillScreen only zooms around the center.
        this.innerRect = null;
        if (thumbnail != null) show(thumbnail, false);
        if (TextUtils.isEmpty(filename)) return;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For a 1080x2340 screen, side is 2340, and the local file is scaled down to fit
        // 2340x2340.
        int side = Math.max(metrics.widthPixels, metrics.heightPixels);
        RequestCreator request;
        if (isRemote) {
            // side is never smaller than widthPixels, so this asks for a thumbnail as wide as the
            // screen.
            request = Picasso.get().load(Tools.getThumbnailPathByWidth(Math.min(metrics.widthPixels, side), filename));
        } else {
            request = Picasso.get().load(new File(filename)).resize(side, side).centerInside().onlyScaleDown();
        }
        hiResTarget = new ImageTarget(true);
        request.into(hiResTarget);
    }

    private void cancel() {
        if (loResTarget != null) Picasso.get().cancelRequest(loResTarget);
        if (hiResTarget != null) Picasso.get().cancelRequest(hiResTarget);
        loResTarget = null;
        hiResTarget = null;
        hiResShown = false;
        initialZoomDone = false;
    }

    private void show(Bitmap bitmap, boolean hiRes) {
        if (hiResShown && !hiRes) return; // the low resolution image came late
        if (hiRes) hiResShown = true;

        // The current display matrix and scale limits are passed so the swap keeps zoom and
        // position. The first bitmap gets the default fit.
        if (getDrawable() != null && initialZoomDone) {
            // keep what the user sees: same zoom, same place
            setImageBitmap(bitmap, getDisplayMatrix(), getMinScale(), getMaxScale());
        } else {
            setImageBitmap(bitmap);
        }
        if (!initialZoomDone) {
            initialZoomDone = true;
            // Posted so it runs after the view has handled the new bitmap and its bitmap rect is
            // set.
            if (!zoomedOut) post(new Runnable() {
                @Override
                public void run() {
                    fillScreen();
                }
            });
        }
    }

    /**
     * Zooms so the picture fills the view, centered on the touched point.
     */
    private void fillScreen() {
        RectF rect = getBitmapRect();
        if (rect == null || rect.width() <= 0 || rect.height() <= 0 || getWidth() <= 0 || getHeight() <= 0) return;
        // For a 1080x1920 view with the picture fitted at 1080x720, fill = max(1.0, 2.67) = 2.67.
        float fill = Math.max(getWidth() / rect.width(), getHeight() / rect.height());
        // Within 1% of filling already, so no zoom is applied.
        if (fill <= 1.01f) return;
        // Capped at the maximum scale, so a very wide or tall picture may still not fill the view.
        float scale = Math.min(getScale() * fill, getMaxScale());
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, 0);
        if (innerRect != null) {
            RectF zoomed = getBitmapRect();
            if (zoomed != null) {
                // Half of what sticks out on each axis. A 2880-wide picture in a 1080 view gives
                // 900, so innerRect.x = 0.5 scrolls by 450.
                float overflowX = Math.max(0, zoomed.width() - getWidth()) / 2f;
                float overflowY = Math.max(0, zoomed.height() - getHeight()) / 2f;
                scrollBy(innerRect.x * overflowX, innerRect.y * overflowY);
            }
        }
    }

    private class ImageTarget implements Target {
        final boolean hiRes;

        ImageTarget(boolean hiRes) {
            this.hiRes = hiRes;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Picasso calls targets on the main thread, so show needs no locking.
            show(bitmap, hiRes);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // the other resolution, if any, stays
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
