package com.cybetor.obvitro.plus.drawables;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Forwards drawing, state and sizing to one wrapped drawable so subclasses override only what they
 * change.
 */
public abstract class DrawableWrapper extends Drawable implements Drawable.Callback {
    protected final Drawable wrapped;

    public DrawableWrapper(Drawable drawable) {
        wrapped = drawable;
        // Registering as its callback makes the wrapped drawable's invalidate and schedule
        // requests reach this drawable's own host through the methods below.
        wrapped.setCallback(this);
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The wrapped drawable always gets exactly this drawable's bounds.
        wrapped.setBounds(bounds);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override public void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    @Override public void setFilterBitmap(boolean filter) {
        wrapped.setFilterBitmap(filter);
    }

    @Override public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    @Override public boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override public boolean setState(int[] stateSet) {
        return wrapped.setState(stateSet);
    }

    @Override public int[] getState() {
        return wrapped.getState();
    }

    @Override public void jumpToCurrentState() {
        // DrawableCompat is used here and below so the call works on platform levels where the
        // Drawable method itself is not there.
        DrawableCompat.jumpToCurrentState(wrapped);
    }

    @Override public Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override public boolean setVisible(boolean visible, boolean restart) {
        // Both calls must run: the platform flag is updated first, and the wrapped result counts
        // as a change even when this drawable's own visibility did not change.
        return super.setVisible(visible, restart) |
                wrapped.setVisible(visible, restart);
    }

    @Override public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    @Override public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override public int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override public int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        return wrapped.getPadding(padding);
    }

    /**
     * Requests from the wrapped drawable are passed on as if they came from this drawable, so its
     * host sees only the wrapper.
     */
    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // The level is passed on, and a redraw follows only when the wrapped drawable reports a
        // change.
        return wrapped.setLevel(level);
    }

    /** @see DrawableCompat#setAutoMirrored(Drawable, boolean) */
    @Override public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrapped, mirrored);
    }

    /** @see DrawableCompat#isAutoMirrored(Drawable) */
    @Override public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(wrapped);
    }

    /** @see DrawableCompat#setTint(Drawable, int) */
    @Override public void setTint(int tint) {
        DrawableCompat.setTint(wrapped, tint);
    }

    /** @see DrawableCompat#setTintList(Drawable, ColorStateList) */
    @Override public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrapped, tint);
    }

    /** @see DrawableCompat#setTintMode(Drawable, PorterDuff.Mode) */
    @Override public void setTintMode(@NonNull PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrapped, tintMode);
    }

    /** @see DrawableCompat#setHotspot(Drawable, float, float) */
    @Override public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrapped, x, y);
    }

    /** @see DrawableCompat#setHotspotBounds(Drawable, int, int, int, int) */
    @Override public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getOutline(Outline outline) {
        wrapped.getOutline(outline);
    }
}
