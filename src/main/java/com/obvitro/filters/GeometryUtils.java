package com.obvitro.filters;

import android.graphics.Matrix;
import android.graphics.RectF;

public class GeometryUtils {

	private static Matrix tempMatrix;

	/**
	 * One Matrix is shared by every caller and reset on each use, so these helpers are not safe to
	 * call from several threads at once.
	 */
	private static Matrix getTempMatrix() {
		if (tempMatrix == null) {
			tempMatrix = new Matrix();
		} else {
			tempMatrix.reset();
		}
		return tempMatrix;
	}

	// Scale needed so that the image rotated by rotationAngle still covers its original bounds
	public static float getRotationScaling(float width, float height, float rotationAngle) {
		double angleRad = Math.toRadians(Math.abs(rotationAngle));

		double sin = Math.sin(angleRad);
		double cos = Math.cos(angleRad);

		double w = width;
		double h = height;

		// Taking the smaller of the two candidate heights gives the larger scale, so the rotated
		// image covers both axes. With a 0 angle both terms equal h and the result is 1. Angles
		// are made absolute first because the cover scale is symmetric in sign.
		return (float) (h / Math.min(height * height / (w * sin + h * cos),
				width * height / (w * cos + sin * h)));
	}

	/**
	 * The bounds may be passed in either order; a value between them, or equal to one, comes back
	 * unchanged.
	 */
	public static float clamp(float value, float a, float b) {
		if (value > a && value > b) {
			return Math.max(a, b);
		} else if (value < a && value < b) {
			return Math.min(a, b);
		}
		return value;
	}

	/**
	 * Maps val from the 0..1 range onto min..max, so 0.5 with 10..20 gives 15.
	 */
	public static float scale(float val, float min, float max) {
		return scale(val, 0, 1, min, max);
	}

	public static void changeAspectRatio(RectF rect, float width, float height) {
		float area = rect.width() * rect.height();
		float ratioArea = width * height;
		// The scale factor keeps the area unchanged. A 100x100 rect with ratio 4:1 gives factor
		// sqrt(10000/4)=50, so the result is 200x50 around the same center.
		float factor = (float) Math.sqrt(area / ratioArea);
		float w = width * factor;
		float h = height * factor;
		float cx = rect.centerX();
		float cy = rect.centerY();
		float w2 = w / 2;
		float h2 = h / 2;

		rect.left = cx - w2;
		rect.top = cy - h2;
		rect.right = cx + w2;
		rect.bottom = cy + h2;
	}

	// Adjusts rect to fit it into targetRect. Mutates rect
	public static void fitRectIntoRect(final RectF rect, final RectF targetRect) {
		// Remember previous values
		float l = rect.left;
		float t = rect.top;

		// Step 1: Scale rect to make it fit targetRect
		final boolean exceedX = rect.width() > targetRect.width(); // Should we scale by X
		final boolean exceedY = rect.height() > targetRect.height(); // Should we scale by Y
		// Shrinking happens before moving, so the offsets below only need to handle a rect that
		// already fits in size.
		if (exceedX || exceedY) {
			scaleCenterInside(rect, targetRect);

			// When only one side exceeds, restore the previous position on the other axis
			if (exceedY != exceedX) {
				// When only one side exceeds, the scaled axis keeps its centred position and the
				// other axis goes back to its old edge.
				l = exceedY ? l : rect.left;
				t = exceedX ? t : rect.top;
				rect.offsetTo(l, t);
			}
		}

		// Step 2: Set position so that rect is inside targetRect
		// Move rect inside of targetRect
		if (rect.right > targetRect.right) {
			rect.offsetTo(targetRect.right - rect.width(), rect.top);
		} else if (rect.left < targetRect.left) {
			rect.offsetTo(targetRect.left, rect.top);
		}

		if (rect.bottom > targetRect.bottom) {
			rect.offsetTo(rect.left, targetRect.bottom - rect.height());
		} else if (rect.top < targetRect.top) {
			rect.offsetTo(rect.left, targetRect.top);
		}

		// Snaps edges lying within 0.001 of a whole number, which removes float drift from the
		// scale and offset steps.
		floatRound(rect, 0.001f);
	}

	// Scales rect to make it inscribed into targetRect with preserving ratio and aligned to center.
	// Mutates rect
	public static void scaleCenterInside(RectF rect, RectF targetRect) {
		Matrix matrix = getTempMatrix();
		// CENTER keeps the aspect ratio and centres the result, so one axis fills targetRect and
		// the other is inset.
		matrix.setRectToRect(rect, targetRect, Matrix.ScaleToFit.CENTER);
		matrix.mapRect(rect);
	}

	public static boolean changed(float f1, float f2, float threshold) {
		return Math.abs(f1 - f2) > threshold;
	}

	/**
	 * Rounds only when value is within threshold of the nearest integer; otherwise the original
	 * value is returned.
	 */
	public static float floatRound(float value, float threshold) {
		float round = Math.round(value);
		if (!changed(value, round, threshold)) {
			return round;
		}
		return value;
	}

	public static void floatRound(RectF rect, float threshold) {
		rect.left = floatRound(rect.left, threshold);
		rect.top = floatRound(rect.top, threshold);
		rect.right = floatRound(rect.right, threshold);
		rect.bottom = floatRound(rect.bottom, threshold);
	}

	/**
	 * Re-maps a number from one range to another.
	 *
	 * @param value  the value to map
	 * @param istart lower bound of the input range
	 * @param istop  upper bound of the input range
	 * @param ostart lower bound of the output range
	 * @param ostop  upper bound of the output range
	 * @return the mapped value
	 */
	public static float scale(float value, float istart, float istop,
	                        float ostart, float ostop) {
		// There is no guard for istart == istop; that case divides by zero and gives Infinity or
		// NaN.
		return ostart + (ostop - ostart) * ((value - istart) / (istop - istart));
	}

}
