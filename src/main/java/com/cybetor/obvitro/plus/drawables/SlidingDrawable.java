/*
 * Cross-fades two background drawables and slides two foreground drawables, horizontally or
 * vertically, between an in state and an out state over 300 ms. setState records the start time.
 * Each draw maps the elapsed time to a fraction between 0 (in) and 1 (out), fades the backgrounds
 * by it, shifts the foreground by that share of the size, and invalidates again while the
 * animation lasts. Each child is wrapped in a DrawableState whose bounds, alpha and state set are
 * pushed into the drawable just before it draws.
 */
package com.cybetor.obvitro.plus.drawables;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class SlidingDrawable extends Drawable {

	public static final long TRANSALTE_DURATION = 300;
	public static final int STATE_IN = 0;
	public static final int STATE_OUT = 1;

	/**
	 * Starts at 0, so isAnimating is false until setState is called with affectOffset true.
	 */
	private long startTime;

	private boolean animate;
	private int mode;
	private final DrawableState in, out, bgIn, bgOut;

	private boolean disableInDrawing = false;
	private boolean vertical;

	public SlidingDrawable(Drawable inD, Drawable outD, Drawable bgIn, Drawable bgOut) {
		in = (inD == null) ? null : new DrawableState(inD);
		out = (outD == null) ? null : new DrawableState(outD);
		this.bgIn = (bgIn == null) ? null : new DrawableState(bgIn);
		this.bgOut = (bgOut == null) ? null : new DrawableState(bgOut);

		mode = STATE_IN;
	}

	/**
	 * Acts only on a real mode change and always animates it.
	 */
	public void setState(int mode) {
		if (this.mode != mode) {
			setState(mode, true);
		}
	}

	public void setState(int mode, boolean affectOffset) {
		// Asking for the current mode during its own transition does not restart it. When idle,
		// the call still goes through, so a false affectOffset snaps to the final look.
		if (this.mode == mode && isAnimating()) {
			return;
		}
		this.mode = mode;
		// With animate false, calculateNormalized ignores startTime and returns exactly 0 or 1 for
		// the mode.
		animate = affectOffset;
		if (affectOffset) {
			startTime = System.currentTimeMillis();
		}
		invalidateSelf();
	}

	public void setDisableInDrawing(boolean disableInDrawing) {
		this.disableInDrawing = disableInDrawing;
	}

	@Override
	public int getIntrinsicWidth() {
		// A missing drawable counts as -1, so the result is the other drawable's width, or -1 if
		// both are missing.
		return Math.max(in == null ? -1 : in.d.getIntrinsicWidth(),
		                out == null ? -1 : out.d.getIntrinsicWidth());
	}

	@Override
	public int getIntrinsicHeight() {
		return Math.max(in == null ? -1 : in.d.getIntrinsicHeight(),
		                out == null ? -1 : out.d.getIntrinsicHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		float fraction = calculateNormalized();

		if (bgIn != null && bgOut != null) {
			drawBackground(canvas, fraction);
		}

		if (in != null && out != null) {
			drawForeground(canvas, fraction);
		}

		if (isAnimating()) {
			invalidateSelf();
		}
	}

	private float calculateNormalized() {
		long t_now = System.currentTimeMillis();
		float normalizedTime;
		if (!animate) {
			if (mode == STATE_IN) {
				normalizedTime = 0;
			} else {
				normalizedTime = 1;
			}
		} else {
			long t_delta = t_now - startTime;
			// For example, 150 ms after the start gives 0.5. Values beyond 300 ms are clamped to 1
			// below.
			normalizedTime = t_delta / (float) TRANSALTE_DURATION;
		}

		if (normalizedTime > 1) {
			normalizedTime = 1;
		} else if (normalizedTime < 0) {
			normalizedTime = 0;
		}

		// Reverses the progress when moving back to in, so the fraction runs from 1 down to 0. In
		// therefore always ends at 0 and out at 1.
		if (animate && mode == STATE_IN) {
			normalizedTime = 1f - normalizedTime;
		}
		return normalizedTime;
	}

	public boolean isAnimating() {
		return (startTime + TRANSALTE_DURATION) > System.currentTimeMillis();
	}

	private void drawBackground(Canvas canvas, float fraction) {
		if (bgIn != null) {
			// At fraction 0.5, bgIn gets alpha 128 and bgOut gets 127, so the two sum to about
			// full opacity.
			bgIn.alpha = 255 - (int) (fraction * 255);
			bgIn.draw(canvas);
		}

		if (bgOut != null) {
			bgOut.alpha = (int) (fraction * 255);
			bgOut.draw(canvas);
		}
	}

	@Override
	public boolean setState(int[] stateSet) {
		// Only stores the state set; it is applied to each drawable when that drawable draws.
		if (in != null) in.stateSet = stateSet;
		if (out != null) out.stateSet = stateSet;
		if (bgIn != null) bgIn.stateSet = stateSet;
		if (bgOut != null) bgOut.stateSet = stateSet;
		invalidateSelf();
		return true;
	}

	@Override
	public boolean isStateful() {
		return (in != null && in.d.isStateful()) ||
		       (out != null && out.d.isStateful()) ||
		       (bgIn != null && bgIn.d.isStateful()) ||
		       (bgOut != null && bgOut.d.isStateful());
	}

	private void drawForeground(Canvas canvas, float fraction) {
		canvas.save();
		// Both foreground layers are clipped to the centered bounds of in, so out is visible only
		// inside that area.
		canvas.clipRect(in.bounds);

		// Right and bottom serve as width and height, the same values setBounds uses for
		// centering.
		final int w = getBounds().right, h = getBounds().bottom;
		if (vertical) {
			// At fraction 1 horizontally, in moves left by w. The later +w then puts out exactly
			// at its own centered position.
			canvas.translate(0, -h * fraction);
		} else {
			canvas.translate(-w * fraction, 0);
		}
		if (in != null && !disableInDrawing) in.draw(canvas);

		if (vertical) {
			canvas.translate(0, h);
		} else {
			canvas.translate(w, 0);
		}
		if (out != null) out.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the foreground layers take this alpha; the background alphas are recomputed from
		// the fraction on every draw.
		if (in != null) in.alpha = alpha;
		if (out != null) out.alpha = alpha;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// The filter reaches only the in drawable.
		if (in != null) in.d.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	/**
	 * Holds per-child bounds, alpha and state. The drawable itself is reconfigured from these on
	 * every draw.
	 */
	private static class DrawableState {
		final Drawable d;
		Rect bounds;
		int alpha;
		int[] stateSet;

		private DrawableState(Drawable d) {
			this.d = d;
			bounds = new Rect();
			alpha = 255;
			stateSet = new int[0];
		}

		void draw(Canvas canvas) {
			d.setBounds(bounds);
			d.setAlpha(alpha);
			d.setState(stateSet);
			d.draw(canvas);
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		if (bgIn != null) bgIn.bounds.set(left, top, right, bottom);
		if (bgOut != null) bgOut.bounds.set(left, top, right, bottom);
		centerBounds(in, right, bottom);
		centerBounds(out, right, bottom);
		super.setBounds(left, top, right, bottom);
	}

	private void centerBounds(DrawableState ds, int width, int height) {
		if (ds == null) {
			return;
		}
		int h = ds.d.getIntrinsicHeight(), w = ds.d.getIntrinsicWidth();
		// Centers by intrinsic size; for example, width 100 and intrinsic width 40 give left 30
		// and right 70.
		ds.bounds.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
	}

	public void setVertical(final boolean vertical) {
		this.vertical = vertical;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void getOutline(Outline outline) {
		// The outline follows whichever background is dominant: bgIn until the fraction reaches
		// 0.5, then bgOut.
		boolean useBgIn = isAnimating() ? (calculateNormalized() < 0.5f) : mode == STATE_IN;
		if (useBgIn) {
			if (bgIn != null) bgIn.d.getOutline(outline);
		} else {
			if (bgOut != null) bgOut.d.getOutline(outline);
		}
	}
}
