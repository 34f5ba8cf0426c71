/*
 * Combines a quarter-turn rotation, a perspective skew, a small free rotation and a crop into one
 * Android Matrix plus a crop rectangle for an image of a given size. Setters record amounts and
 * call dispatchOnTransformationChanged, which marks the state dirty and notifies weakly held
 * listeners. processTransformations then rebuilds mainMatrix and mainCropArea, but only when the
 * state is dirty. setImageArea must come first: the process steps need mainImageArea, and
 * processTransformations throws without it. State saved with toParcelable keeps the crop as
 * fractions of the image size, and it is injected back when an image area is set or
 * restoreFromParcelable is called.
 */
package com.obvitro.filters;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A class to handle multiple Matrixes changes becoming 1 matrix
 * This lets you use multiple transformations that output 1 single matrix
 * with one call only
 * <p/>
 * Use `processTransformations()` and then `getTransformationMatrix()` to get a single Matrix
 * <p/>
 * All manipulations defined below will be multiplied on a single matrix
 * using preConcat.
 * <p/>
 * rotate
 * skew
 * crop
 */
public class MatrixTransformations {

	private static final float MAX_SKEW = Float.MAX_VALUE;
	/**
	 * Limit in degrees, in both directions, for rotate; larger angles are rejected rather than
	 * clamped.
	 */
	private static final float MAX_ROTATION = 25f;

	/**
	 * Built by processTransformations; getTransformationMatrix hands out this same instance, so
	 * callers see it change on the next rebuild.
	 */
	private final Matrix mainMatrix = new Matrix();
	/**
	 * Scratch objects shared by getImageArea, setCropArea and processCropArea; each use overwrites
	 * them.
	 */
	private final Matrix tempMatrix = new Matrix();
	private final RectF tempRect = new RectF();

	private MatrixTransformationsData transformationsData;

	/**
	 * The image area after the quarter-turn rotation, intersected with the crop, in displayed
	 * orientation; rebuilt from mainImageArea on every processTransformations.
	 */
	private RectF mainCropArea;
	private RectF mainImageArea;
	/**
	 * Starts true so the first processTransformations builds the matrix; any change sets it back
	 * to true.
	 */
	private boolean isDirty = true;

	// rotate
	private Matrix rotateMatrix;
	private float rotateAngle = 0f;

	// skew
	private Matrix skewMatrix;
	/**
	 * Corners as x,y pairs in the order top-left, top-right, bottom-left, bottom-right, taken from
	 * the image size at the first initSkew; the processed array holds the moved corners.
	 */
	private float[] skewPointsOriginal;
	private float[] skewPointsProcessed;
	private float skewXAmount = 0f;
	private float skewYAmount = 0f;
	/**
	 * Height over width and width over height, so a corner shift is scaled by the image
	 * proportions; for 800x400 they become 0.5 and 2.
	 */
	private float skewRatioX = 1f;
	private float skewRatioY = 1f;

	// right angle rotation
	private int rightAngleRotation = 0;
	private Matrix rightAngleRotationMatrix;

	// crop
	private RectF originalCropArea;
	/**
	 * Crop in unrotated image coordinates; rotatedCropArea is its copy mapped into displayed
	 * orientation.
	 */
	private RectF rotatedCropArea;

	// listener
	private List<WeakReference<OnTransformationChangedListener>> listeners = new ArrayList<>();

	public MatrixTransformations() {
	}

	/**
	 * Holds restored state until setImageArea supplies the size needed to turn the fractional crop
	 * back into pixels.
	 */
	private MatrixTransformations(MatrixTransformationsData transformationsData) {
		this.transformationsData = transformationsData;
	}

	/**
	 * Check if object is ready for use
	 * The object is ready to get the transformation matrix only after setting an image area
	 * @see MatrixTransformations#setImageArea(int, int)
	 *
	 * @return true if a non-empty image area is set
	 */
	public boolean isReady() {
		return !(mainImageArea == null || mainImageArea.isEmpty());
	}
	
	/**
	 * @return true if all transformations are empty
	 */
	public boolean isEmpty() {
		if (rightAngleRotation != 0) return false;
		if (rotateAngle != 0f) return false;
		if (skewXAmount != 0f) return false;
		if (skewYAmount != 0f) return false;
		if (haveCrop()) return false;
		return true;
	}

	/**
	 * Set the image size on which transformations work
	 * Call as soon as possible or crop information won't work properly
	 *
	 * @param width  the image width
	 * @param height the image height
	 * @return reference to this object
	 */
	public MatrixTransformations setImageArea(int width, int height) {
		if (mainImageArea == null) {
			mainImageArea = new RectF();
		}
		if (mainCropArea == null) {
			mainCropArea = new RectF();
		}
		mainImageArea.set(0, 0, width, height);
		// Restored state is re-applied on every call until clearParcelableData drops it.
		if (transformationsData != null) {
			transformationsData.inject(this);
			dispatchOnTransformationChanged();
		}
		isDirty = true;
		return this;
	}

	/**
	 * Once called it makes sure that no data is hold unused
	 */
	public void clearParcelableData() {
		transformationsData = null;
	}

	/**
	 * Each time you have a new transformation to process you must call this
	 */
	public void processTransformations() {
		if (mainImageArea == null) {
			throw new RuntimeException("You must call `setImageArea(int, int)` before getting " +
					"a transformation matrix");
		}
		if (!isDirty) {
			return;
		}
		mainMatrix.reset();
		// The crop starts as the full image and is narrowed by the steps below.
		mainCropArea.set(mainImageArea);

		// Each step uses preConcat, so when the final matrix maps a point the free rotation acts
		// first, then the skew, then the quarter turn. The quarter turn also turns mainCropArea
		// into displayed orientation before the crop intersects it.
		processRightAngleRotation(mainMatrix, mainCropArea);
		processSkew(mainMatrix);
		processRotate(mainMatrix);
		processCropArea(mainCropArea);

		isDirty = false;
	}

    /*
	 * Data getters
     */

	public Matrix getTransformationMatrix() {
		return mainMatrix;
	}

	public RectF getCropArea() {
		// Returns a copy so callers cannot alter the stored crop.
		return new RectF(mainCropArea);
	}

	/**
	 * The image area transformed by the right angle rotation
	 */
	public RectF getImageArea() {
		// The same tempRect instance is returned each time and is overwritten by the next call
		// here or in setCropArea. Without an image area the result is a 10 by 10 rect at the
		// origin, because processRightAngleRotation then does nothing.
		tempMatrix.reset();
		if (mainImageArea == null) {
			tempRect.set(0, 0, 10, 10);
		} else {
			tempRect.set(mainImageArea);
		}
		processRightAngleRotation(tempMatrix, tempRect);
		return tempRect;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void invalidate() {
		isDirty = true;
		dispatchOnTransformationChanged();
	}
    /*
	 * Rotate code
     */

	private void initRotate() {
		if (rotateMatrix == null) {
			rotateMatrix = new Matrix();
		}
	}

	public void resetRotate() {
		rotateAngle = 0;
		dispatchOnTransformationChanged();
	}

	public float getRotateAngle() {
		return rotateAngle;
	}

	public boolean rotate(float newRotateAngle) {
		// clamp returns the value unchanged only within -25..25. For example, 30 yields 25, which
		// differs, so the call returns false and nothing changes.
		if (newRotateAngle != GeometryUtils.clamp(newRotateAngle, MAX_ROTATION, -MAX_ROTATION)) {
			return false;
		}
		this.rotateAngle = newRotateAngle;

		// The matrix is created lazily, so processRotate skips the step until a rotation is set;
		// resetRotate keeps the matrix, leaving an identity step.
		initRotate();
		dispatchOnTransformationChanged();
		return true;
	}

	private void processRotate(Matrix matrix) {
		if (rotateMatrix == null) {
			return;
		}
		if (mainImageArea == null) {
			return;
		}
		// The rotation and its compensating scale both pivot on the unrotated image center
		// because, with preConcat, this step acts on points first; the scale from
		// getRotationScaling is 1 at angle 0.
		rotateMatrix.setRotate(rotateAngle, mainImageArea.centerX(), mainImageArea.centerY());
		float scale = GeometryUtils.getRotationScaling(mainImageArea.width(),
				mainImageArea.height(), rotateAngle);
		rotateMatrix.preScale(scale, scale, mainImageArea.centerX(), mainImageArea.centerY());
		matrix.preConcat(rotateMatrix);
	}

    /*
	 * Skew code
     */

	private void initSkew() {
		// Without an image area no matrix is made, so processSkew keeps skipping until a later
		// increase calls this again.
		if (mainImageArea == null) {
			return;
		}
		if (skewMatrix == null) {
			skewMatrix = new Matrix();
			skewPointsOriginal = new float[8];
			skewPointsProcessed = new float[8];
			skewPointsOriginal[0] = 0f;
			skewPointsOriginal[1] = 0f;
			skewPointsOriginal[2] = mainImageArea.width();
			skewPointsOriginal[3] = 0f;
			skewPointsOriginal[4] = 0f;
			skewPointsOriginal[5] = mainImageArea.height();
			skewPointsOriginal[6] = mainImageArea.width();
			skewPointsOriginal[7] = mainImageArea.height();
			skewRatioX = mainImageArea.height() / mainImageArea.width();
			skewRatioY = mainImageArea.width() / mainImageArea.height();
		}
	}

	public void resetSkewX() {
		// In quarter turns 1 and 3 the screen X axis corresponds to the stored Y amount, so the
		// other field is cleared.
		if (rightAngleRotation == 0 || rightAngleRotation == 2) {
			skewXAmount = 0;
		} else {
			skewYAmount = 0;
		}
		dispatchOnTransformationChanged();
	}

	public void resetSkewY() {
		if (rightAngleRotation == 1 || rightAngleRotation == 3) {
			skewXAmount = 0;
		} else {
			skewYAmount = 0;
		}
		dispatchOnTransformationChanged();
	}

	public float getSkewX() {
		// Converts stored amounts to screen axes: a quarter turn swaps the axes and a half turn
		// flips the signs, matching how increaseSkewX routes input.
		switch (rightAngleRotation) {
			case 0:
				return skewXAmount;
			case 1:
				return skewYAmount;
			case 2:
				return -skewXAmount;
			case 3:
				return -skewYAmount;
			default:
				return 0f;
		}
	}

	public float getSkewY() {
		switch (rightAngleRotation) {
			case 3:
				return skewXAmount;
			case 2:
				return -skewYAmount;
			case 1:
				return -skewXAmount;
			case 0:
				return skewYAmount;
			default:
				return 0f;
		}
	}

	public boolean increaseSkewX(float skewXIncrease) {
		boolean changed = false;
		// Routes a screen-space increase to the stored amount for the current quarter turn; for
		// example, at turn 2 an increase of 1 lowers skewXAmount by 1. Listeners are notified only
		// if the helper reports a change.
		switch (rightAngleRotation) {
			case 1:
				changed = plusSkewY(skewXIncrease);
				break;
			case 2:
				changed = minusSkewX(skewXIncrease);
				break;
			case 3:
				changed = minusSkewY(skewXIncrease);
				break;
			case 0:
				changed = plusSkewX(skewXIncrease);
				break;
			default:
				changed = false;
				break;
		}
		if (changed) {
			initSkew();
			dispatchOnTransformationChanged();
		}
		return changed;
	}

	public boolean increaseSkewY(float skewYIncrease) {
		boolean changed = false;
		switch (rightAngleRotation) {
			case 3:
				changed = plusSkewX(skewYIncrease);
				break;
			case 2:
				changed = minusSkewY(skewYIncrease);
				break;
			case 1:
				changed = minusSkewX(skewYIncrease);
				break;
			case 0:
				changed = plusSkewY(skewYIncrease);
				break;
			default:
				changed = false;
				break;
		}
		if (changed) {
			initSkew();
			dispatchOnTransformationChanged();
		}
		return changed;
	}

	private boolean plusSkewY(float skewXIncrease) {
		// Returns false without change when the amount already sits at a limit and the increase
		// points further out; otherwise it adds the increase and clamps to plus or minus MAX_SKEW.
		if (skewYAmount >= MAX_SKEW && skewXIncrease > 0) {
			return false;
		}
		if (skewYAmount <= -MAX_SKEW && skewXIncrease < 0) {
			return false;
		}
		skewYAmount = GeometryUtils.clamp(skewYAmount + skewXIncrease, MAX_SKEW, -MAX_SKEW);
		return true;
	}

	/**
	 * Same as plusSkewY with the increase subtracted, used where a turn inverts the axis.
	 */
	private boolean minusSkewY(float skewXIncrease) {
		if (skewYAmount >= MAX_SKEW && skewXIncrease < 0) {
			return false;
		}
		if (skewYAmount <= -MAX_SKEW && skewXIncrease > 0) {
			return false;
		}
		skewYAmount = GeometryUtils.clamp(skewYAmount - skewXIncrease, MAX_SKEW, -MAX_SKEW);
		return true;
	}

	private boolean plusSkewX(float skewXIncrease) {
		if (skewXAmount >= MAX_SKEW && skewXIncrease > 0) {
			return false;
		}
		if (skewXAmount <= -MAX_SKEW && skewXIncrease < 0) {
			return false;
		}
		skewXAmount = GeometryUtils.clamp(skewXAmount + skewXIncrease, MAX_SKEW, -MAX_SKEW);
		return true;
	}

	private boolean minusSkewX(float skewXIncrease) {
		if (skewXAmount >= MAX_SKEW && skewXIncrease < 0) {
			return false;
		}
		if (skewXAmount <= -MAX_SKEW && skewXIncrease > 0) {
			return false;
		}
		skewXAmount = GeometryUtils.clamp(skewXAmount - skewXIncrease, MAX_SKEW, -MAX_SKEW);
		return true;
	}

	private void processSkew(Matrix matrix) {
		if (skewMatrix == null) {
			return;
		}
		if (mainImageArea == null) {
			return;
		}
		// Starts from the untouched corners each time, so the skew is recomputed from the amounts
		// rather than accumulated.
		System.arraycopy(skewPointsOriginal, 0, skewPointsProcessed, 0, skewPointsProcessed.length);

		// Amounts from -10 to 10 map linearly to plus or minus an eighth of the image side. For
		// width 800, maxSkew is 100 and skewXAmount 5 gives 50; amounts outside -10..10 map beyond
		// that range.
		float maxSkew = mainImageArea.width() / 8;
		float skewXValue = GeometryUtils.scale(skewXAmount, -10f, 10f, -maxSkew, maxSkew);
		maxSkew = mainImageArea.height() / 8;
		float skewYValue = GeometryUtils.scale(skewYAmount, -10f, 10f, -maxSkew, maxSkew);

		// Positive X moves the right corners: top-right up and bottom-right down by value times
		// skewRatioX, and both right by value times skewRatioY. Negative X moves the left corners
		// outward in the same way.
		if (skewXValue != 0) {
			if (skewXValue > 0) {
				skewPointsProcessed[3] -= skewXValue * skewRatioX;
				skewPointsProcessed[7] += skewXValue * skewRatioX;
				skewPointsProcessed[2] += skewXValue * skewRatioY;
				skewPointsProcessed[6] += skewXValue * skewRatioY;
			} else {
				skewPointsProcessed[1] += skewXValue * skewRatioX;
				skewPointsProcessed[5] -= skewXValue * skewRatioX;
				skewPointsProcessed[0] += skewXValue * skewRatioY;
				skewPointsProcessed[4] += skewXValue * skewRatioY;
			}
		}

		// Positive Y widens the top edge and raises it; negative Y widens the bottom edge and
		// lowers it.
		if (skewYValue != 0) {
			if (skewYValue > 0) {
				skewPointsProcessed[0] -= skewYValue * skewRatioY;
				skewPointsProcessed[2] += skewYValue * skewRatioY;
				skewPointsProcessed[1] -= skewYValue * skewRatioX;
				skewPointsProcessed[3] -= skewYValue * skewRatioX;
			} else {
				skewPointsProcessed[4] += skewYValue * skewRatioY;
				skewPointsProcessed[6] -= skewYValue * skewRatioY;
				skewPointsProcessed[5] -= skewYValue * skewRatioX;
				skewPointsProcessed[7] -= skewYValue * skewRatioX;
			}
		}

		// Four point pairs give a perspective matrix that maps the original corners onto the moved
		// ones.
		skewMatrix.setPolyToPoly(skewPointsOriginal, 0, skewPointsProcessed, 0, 4);
		matrix.preConcat(skewMatrix);
	}

	/*
	  * Right angle rotation code
	  */

	public int getRightAngleRotation() {
		return rightAngleRotation;
	}

	private void initRightAngleRotation() {
		if (rightAngleRotationMatrix == null) {
			rightAngleRotationMatrix = new Matrix();
		}
	}

	public void rotateClockWise() {
		// Kept in 0..3 quarter turns clockwise.
		rightAngleRotation++;
		if (rightAngleRotation == 4) {
			rightAngleRotation = 0;
		}
		initRightAngleRotation();
		dispatchOnTransformationChanged();
	}

	public void rotateCounterClockWise() {
		rightAngleRotation--;
		if (rightAngleRotation == -1) {
			rightAngleRotation = 3;
		}
		initRightAngleRotation();
		dispatchOnTransformationChanged();
	}

	private void processRightAngleRotation(Matrix matrix, RectF modifyDest) {
		if (rightAngleRotationMatrix == null) {
			return;
		}
		if (mainImageArea == null) {
			return;
		}
		float x, y;

		// Pivots are chosen so the turned image lands at the origin. For 400x300 the centers are
		// 200 and 150: turn 1 pivots at (150,150) and maps (0,0,400,300) to (0,0,300,400), turn 3
		// pivots at (200,200) with the same result, and turn 2 pivots at the center.
		if (rightAngleRotation == 0 || rightAngleRotation == 2) {
			x = mainImageArea.centerX();
			y = mainImageArea.centerY();
		} else if (rightAngleRotation == 1) {
			x = y = Math.min(mainImageArea.centerX(), mainImageArea.centerY());
		} else {
			x = y = Math.max(mainImageArea.centerX(), mainImageArea.centerY());
		}
		rightAngleRotationMatrix.setRotate(rightAngleRotation * 90, x, y);
		// modifyDest is mapped by this rotation alone, while matrix accumulates it.
		rightAngleRotationMatrix.mapRect(modifyDest);
		matrix.preConcat(rightAngleRotationMatrix);
	}

	/*
	 * Crop code
	  */

	public boolean haveCrop() {
		// A crop within half a pixel of every image edge counts as no crop.
		return !(originalCropArea == null || originalCropArea.isEmpty()) && !rectFIsEqual(originalCropArea, mainImageArea);
	}

	private boolean rectFIsEqual(RectF r1, RectF r2) {
		if (r1 == null || r2 == null) {
			return false;
		}
		return r1.equals(r2) ||
				(
						!GeometryUtils.changed(r1.left, r2.left, 0.5f) &&
								!GeometryUtils.changed(r1.top, r2.top, 0.5f) &&
								!GeometryUtils.changed(r1.right, r2.right, 0.5f) &&
								!GeometryUtils.changed(r1.bottom, r2.bottom, 0.5f)
				);
	}

	private void initCropArea() {
		if (originalCropArea == null) {
			originalCropArea = new RectF();
			rotatedCropArea = new RectF();
		}
	}

	public void setCropArea(RectF cropArea) {
		if (cropArea != null && !cropArea.isEmpty()) {
			initCropArea();
			originalCropArea.set(cropArea);
			if (rightAngleRotation != 0) {
				// calculate the crop area based on right angle changes
				processRightAngleRotation(tempMatrix, tempRect);
				rightAngleRotationMatrix.invert(tempMatrix);
				tempMatrix.mapRect(originalCropArea);
			}
		} else {
			if (originalCropArea != null) {
				originalCropArea.setEmpty();
			}
		}
		dispatchOnTransformationChanged();
	}

	private void adjustCropArea() {
		// Shrinks and moves the stored crop in place so it lies inside the image; the change
		// persists in originalCropArea.
		GeometryUtils.fitRectIntoRect(originalCropArea, mainImageArea);
	}

	private void processCropArea(RectF modifyDest) {
		if (originalCropArea == null || originalCropArea.isEmpty()) {
			return;
		}
		adjustCropArea();
		rotatedCropArea.set(originalCropArea);
		// tempMatrix serves only as a scratch target here. The crop copy is turned into displayed
		// orientation and intersected with the already rotated image area.
		processRightAngleRotation(tempMatrix, rotatedCropArea);
		modifyDest.intersect(rotatedCropArea);
	}

    /*
    * Listener code
     */

	public void addListener(OnTransformationChangedListener listener) {
		// Duplicates are detected with equals against live references; listeners are held weakly,
		// so one referenced only here is dropped once collected.
		for (WeakReference<OnTransformationChangedListener> reference : listeners) {
			if (listener != null && listener.equals(reference.get())) {
				return;
			}
		}
		this.listeners.add(new WeakReference<>(listener));
	}

	public void removeListener(OnTransformationChangedListener listener) {
		OnTransformationChangedListener tmp;
		// Iterates backward so removals don't shift unvisited entries; cleared references are
		// pruned too.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			tmp = listeners.get(i).get();
			if (tmp == null || listener.equals(tmp)) {
				listeners.remove(i);
			}
		}
	}

	private void dispatchOnTransformationChanged() {
		// Every setter reaches this, so any change marks the matrix for rebuild.
		isDirty = true;
		OnTransformationChangedListener tmp;
		for (int i = listeners.size() - 1; i >= 0; i--) {
			tmp = listeners.get(i).get();
			if (tmp == null) {
				listeners.remove(i);
			} else {
				tmp.onTransformationChanged(this);
			}
		}
	}

    /*
    * Parcelable methods
     */

	public Parcelable toParcelable() {
		return new MatrixTransformationsData(this);
	}

	public static MatrixTransformations buildFromParcelable(Parcelable data) {
		if (!(data instanceof MatrixTransformationsData)) {
			throw new IllegalArgumentException(
					"Invalid Parcelable. Must be an instance of MatrixTransformationsData");
		}
		// The returned object stays unset until setImageArea injects the data.
		return new MatrixTransformations((MatrixTransformationsData) data);
	}

	public void restoreFromParcelable(Parcelable data) {
		if (!(data instanceof MatrixTransformationsData)) {
			throw new IllegalArgumentException(
					"Invalid Parcelable. Must be an instance of MatrixTransformationsData");
		}
		((MatrixTransformationsData) data).inject(this);
		// inject reads mainImageArea, so an image area must be set before this is called.
		dispatchOnTransformationChanged();
	}

	private static class MatrixTransformationsData implements Parcelable {

		private RectF percentCropArea;
		private float rotateAngle;
		private float skewXAmount;
		private float skewYAmount;
		private int rightAngleRotation;

		private MatrixTransformationsData(MatrixTransformations mt) {
			this.rotateAngle = mt.rotateAngle;
			this.skewXAmount = mt.skewXAmount;
			this.skewYAmount = mt.skewYAmount;
			this.rightAngleRotation = mt.rightAngleRotation;

			this.percentCropArea = new RectF();
			// Stored as fractions so the crop fits a different image size: crop (100,50,300,150)
			// on 400x200 becomes (0.25,0.25,0.75,0.75), and no crop becomes (0,0,1,1).
			setPercentCropArea(mt.originalCropArea, mt.mainImageArea);
		}

		private void setPercentCropArea(RectF cropArea, RectF imageArea) {
			if (cropArea == null || cropArea.isEmpty()) {
				this.percentCropArea.set(0, 0, 1, 1);
			} else {
				float imageWidth = imageArea.width();
				float imageHeight = imageArea.height();
				this.percentCropArea.left = cropArea.left / imageWidth;
				this.percentCropArea.top = cropArea.top / imageHeight;
				this.percentCropArea.right = cropArea.right / imageWidth;
				this.percentCropArea.bottom = cropArea.bottom / imageHeight;
			}
		}

		private void inject(MatrixTransformations mt) {
			// Matrices are created only when a value differs, so restored zero amounts leave those
			// steps uninitialized and skipped.
			if (rotateAngle != mt.rotateAngle) {
				mt.rotateAngle = this.rotateAngle;
				mt.initRotate();
			}
			if (skewXAmount != mt.skewXAmount || skewYAmount != mt.skewYAmount) {
				mt.skewXAmount = skewXAmount;
				mt.skewYAmount = skewYAmount;
				mt.initSkew();
			}
			if (rightAngleRotation != mt.rightAngleRotation) {
				mt.rightAngleRotation = rightAngleRotation;
				mt.initRightAngleRotation();
			}
			// (0,0,1,1) is not empty, so a saved absence of crop restores a crop equal to the
			// whole image, which haveCrop still treats as no crop.
			if (!percentCropArea.isEmpty()) {
				mt.initCropArea();
				float imageWidth = mt.mainImageArea.width();
				float imageHeight = mt.mainImageArea.height();
				mt.originalCropArea.left = this.percentCropArea.left * imageWidth;
				mt.originalCropArea.top = this.percentCropArea.top * imageHeight;
				mt.originalCropArea.right = this.percentCropArea.right * imageWidth;
				mt.originalCropArea.bottom = this.percentCropArea.bottom * imageHeight;
			}
			// Forces a rebuild so mainMatrix and mainCropArea reflect the injected values at once.
			mt.isDirty = true;
			mt.processTransformations();
		}

		/**
		 * Recreate the object in a state (hopefully) ready
		 * to use `processTransformations` after injection
		 *
		 * @param in The parcel
		 */
		protected MatrixTransformationsData(Parcel in) {
			// Reads fields in exactly the order writeToParcel writes them.
			this.rotateAngle = in.readFloat();
			this.skewXAmount = in.readFloat();
			this.skewYAmount = in.readFloat();
			this.rightAngleRotation = in.readInt();
			this.percentCropArea = (RectF) in.readValue(RectF.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeFloat(this.rotateAngle);
			dest.writeFloat(this.skewXAmount);
			dest.writeFloat(this.skewYAmount);
			dest.writeInt(this.rightAngleRotation);
			dest.writeValue(this.percentCropArea);
		}

		public static final Parcelable.Creator<MatrixTransformationsData> CREATOR = new Parcelable.Creator<MatrixTransformationsData>() {
			@Override
			public MatrixTransformationsData createFromParcel(Parcel source) {
				return new MatrixTransformationsData(source);
			}

			@Override
			public MatrixTransformationsData[] newArray(int size) {
				return new MatrixTransformationsData[size];
			}
		};
	}

	/**
	 * Called synchronously on each change, after the state is marked dirty but before it is
	 * reprocessed, so a listener that needs the new matrix must call processTransformations.
	 */
	public interface OnTransformationChangedListener {
		public void onTransformationChanged(MatrixTransformations mt);
	}
}
