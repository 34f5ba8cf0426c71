/*
 * Draws a spinner by rotating an outer and an inner drawable in opposite directions about the
 * center of the bounds, and keeps redrawing while the level is nonzero. getInstance loads the two
 * shared resource drawables once and wraps them in a new instance with a 3000 ms period. Setting a
 * nonzero level records the start time. Each draw then turns the elapsed time into rotation
 * angles.
 */
package com.cybetor.obvitro.plus.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;

public class RotateDrawableCompat extends Drawable {

	/**
	 * These statics are shared by every instance from getInstance, so setBounds on any one
	 * instance resizes the drawables that all of them draw.
	 */
	private static Drawable sInnerDrawable;
	private static Drawable sOuterDrawable;

	public static Drawable getInstance() {
		if (sInnerDrawable == null) {
			sInnerDrawable = App.the().getResources().getDrawable(R.drawable.spinner_76_inner_holo);
		}
		if (sOuterDrawable == null) {
			sOuterDrawable = App.the().getResources().getDrawable(R.drawable.spinner_76_outer_holo);
		}
		RotateDrawableCompat rotateDrawableCompat = new RotateDrawableCompat(sInnerDrawable, sOuterDrawable).period(3000);
		// A nonzero level starts the clock through onLevelChange; at level 0 draw returns without
		// painting.
		rotateDrawableCompat.setLevel(1);
		return rotateDrawableCompat;
	}

	/**
	 * Rotation pivot, set in setBounds to half the width and half the height.
	 */
	private float x, y;

	private float period;
	private float offsetX;
	private float offsetY;

	private Drawable innerDrawable;
	private Drawable outerDrawable;
	private long t_start;

	public RotateDrawableCompat(Drawable innerDrawable, Drawable outerDrawable) {
		this.innerDrawable = innerDrawable;
		this.outerDrawable = outerDrawable;
		period = 2000f;
		offsetX = 0;
		offsetY = 0;
	}

	public RotateDrawableCompat period(final float period) {
		this.period = period;
		return this;
	}

	public RotateDrawableCompat offset(final float x, final float y) {
		offsetX = x;
		offsetY = y;
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		if (getLevel() == 0) {
			return;
		}
		long t_now = System.currentTimeMillis();
		long t_delta = t_now - t_start;

		// Fraction of a period since the start, growing without bound; for example 1500 ms with a
		// 3000 ms period gives 0.5.
		float normalizedTime = (t_delta / period);

		// The translation is not saved or restored here, so it applies to both layers.
		canvas.translate(offsetX, offsetY);

		// Per period the outer layer turns 1080 degrees (three turns) and the inner turns 720
		// degrees the other way; at 0.5 that is 540 and -360 degrees.
		float diff = 1080.f * normalizedTime;
		drawRotated(canvas, outerDrawable, diff);
		diff = -720.f * normalizedTime;
		drawRotated(canvas, innerDrawable, diff);

		// Requests the next frame, so the animation runs as long as the level stays nonzero.
		invalidateSelf();
	}

	private void drawRotated(Canvas canvas, Drawable drawable, float rot) {
		canvas.save();
		canvas.rotate(rot, x, y);
		drawable.draw(canvas);
		canvas.restore();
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
	public int getIntrinsicHeight() {
		return Math.max(innerDrawable.getIntrinsicHeight(),
		                outerDrawable.getIntrinsicHeight());
	}

	@Override
	public int getIntrinsicWidth() {
		return Math.max(innerDrawable.getIntrinsicWidth(),
		                outerDrawable.getIntrinsicWidth());
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		outerDrawable.setBounds(left, top, right, bottom);
		innerDrawable.setBounds(left, top, right, bottom);
		this.x = ((float) (right - left)) / 2f;
		this.y = ((float) (bottom - top)) / 2f;
	}

	@Override
	protected boolean onLevelChange(int level) {
		// Only a nonzero level restarts the clock; going to 0 keeps the old start time, and draw
		// stops painting.
		if (level > 0) {
			t_start = System.currentTimeMillis();
		}
		invalidateSelf();
		return true;
	}
}
