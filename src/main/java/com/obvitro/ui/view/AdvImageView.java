/*
 * Extends ImageView with an optional round rendering, a square 1:1 measure, two custom bitmap
 * positioning modes, a rectangular clip, and overlay and tap-feedback drawables drawn over the
 * content. Attributes read in init go through the same public setters callers use, so they get the
 * same side effects. onCircleChange picks a circle strategy whenever the image, size or circle
 * flag changes; internalOnDraw and dispatchDraw both read that choice, and applyCircle and
 * restoreCircle bracket canvas clipping with a shared save count. The positioning modes scale
 * against maxW and maxH, the largest sizes seen during measuring, and a gesture detector exists
 * only while a tap listener is set.
 */
package com.obvitro.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.core.view.GestureDetectorCompat;

import com.cybetor.obvitro.plus.drawables.PicassoLoHiResDrawable;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.obvitro.features.base.R;

public class AdvImageView extends ImageView {

	/**
	 * Receives single taps and double taps from the internal gesture detector; callbacks fire only
	 * after setOnDoubleTapListener installs a non-null listener.
	 */
	public interface OnTapListener {
		void onTap(AdvImageView view);
		void onDoubleTap(AdvImageView view);
	}

	private static final String DEBOUNCE_FEEDBACK = "double_tap_press_state";
	private static final String TAG = "AdvImageView";
	/**
	 * Circle strategy codes held in circleType; UNKNOWN marks a choice that onCircleChange has not
	 * resolved yet.
	 */
	private static final int NOT_A_CIRCLE = 0;
	private static final int PAINT = 1;
	private static final int CANVAS = 2;
	private static final int OVAL_SHAPE = 3;
	private static final int UNKNOWN = -1;

	/**
	 * Set only on ACTION_UP, so it is null until the first finger lift and then holds the last
	 * release position in view coordinates.
	 */
	private PointF lastTouchPoint;
	private GestureDetectorCompat gestureDetector;
	private Drawable overlay;
	private Drawable feedback;
	private Path circlePath;
	private Paint circlePaint;
	private RectF circleRect = new RectF();
	private RectF bitmapRect = new RectF();
	/**
	 * An empty rect means no clipping; when it is set, it bounds the overlay, the drawn content
	 * and the outline.
	 */
	private Rect clipRect = new Rect();

	private int overlayAlpha = 255;
	private int positionMode;
	private int circleType;
	/**
	 * Save count from applyCircle, consumed by restoreCircle so the circle clip is undone exactly
	 * once per apply.
	 */
	private int circleRestore;

	private Paint paint;

	private boolean feedbackEnabled = true;
	private boolean staySquared;

	/**
	 * Running maxima of the measure spec sizes; they only grow and are the reference area for the
	 * best-fit and center-crop drawing.
	 */
	private float maxH = 0;
	private float maxW = 0;

	public static final int POSITION_MODE_DEFAULT = 0;
	public static final int POSITION_MODE_CENTER_CROP = 1;
	public static final int POSITION_MODE_BEST_FIT = 2;

	private OnTapListener tapListener;

	/**
	 * Routes detector callbacks to tapListener; returning false when no listener is set leaves the
	 * event unconsumed.
	 */
	private GestureDetector.OnDoubleTapListener doubleTapListenerInternal = new GestureDetector.OnDoubleTapListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (tapListener != null) {
				tapListener.onTap(AdvImageView.this);
				return true;
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// lets feedback the double tap
			if (feedback != null) {
				// Registers the feedback key with Debounce; dispatchDraw skips drawing feedback
				// while Debounce.peek reports this key.
				Debounce.debounceByKey(DEBOUNCE_FEEDBACK, 333L);
				// An empty state set drops any pressed-style state the feedback drawable was
				// showing.
				feedback.setState(new int[0]);
			}
			if (tapListener != null) {
				tapListener.onDoubleTap(AdvImageView.this);
				return true;
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
	};

	/**
	 * Does not call init, so this instance starts with no overlay, no feedback, default
	 * positioning, no square and no circle.
	 */
	public AdvImageView(Context context) {
		super(context);
	}

	public AdvImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	public AdvImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdvImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Unset attributes fall back to null drawables, POSITION_MODE_DEFAULT and false; recycle
		// must follow the reads.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdvImageView, 0, 0);

		this.setOverlay(a.getDrawable(R.styleable.AdvImageView_overlay));
		this.setFeedback(a.getDrawable(R.styleable.AdvImageView_feedback));
		this.setPositionMode(a.getInt(R.styleable.AdvImageView_positioningMode, POSITION_MODE_DEFAULT));
		this.setStaySquared(a.getBoolean(R.styleable.AdvImageView_square, false));
		this.setCircle(a.getBoolean(R.styleable.AdvImageView_circle, false));

		a.recycle();
	}

	@Override
	protected boolean verifyDrawable(Drawable dr) {
		// Accepting feedback and overlay lets their invalidation callbacks redraw this view, for
		// example during state animations.
		return super.verifyDrawable(dr) || dr == feedback || dr == overlay;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			lastTouchPoint = new PointF(event.getX(), event.getY());
		}
		if (gestureDetector != null) {
			// The detector's return value is ignored, so super.onTouchEvent still decides whether
			// the event is consumed.
			gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Fix the layout of the view to 1:1 ratio when it should stay squared.
	 *
	 * @param widthMeasureSpec  the given measurements
	 * @param heightMeasureSpec the given measurements
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (staySquared) {
			int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
			// Both dimensions resolve from the width size, so a 300-wide spec asks for 300x300,
			// each constrained by its own spec mode.
			setMeasuredDimension(resolveSize(widthMeasure, widthMeasureSpec), resolveSize(widthMeasure, heightMeasureSpec));

			// Square mode feeds the width size into both maxima, keeping the reference area square
			// as well.
			maxH = Math.max(MeasureSpec.getSize(widthMeasureSpec), maxH);
			maxW = Math.max(MeasureSpec.getSize(widthMeasureSpec), maxW);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			maxH = Math.max(MeasureSpec.getSize(heightMeasureSpec), maxH);
			maxW = Math.max(MeasureSpec.getSize(widthMeasureSpec), maxW);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (feedback != null) {
			// Resizing resets overlay and feedback to the full view, replacing any clipRect bounds
			// set during a previous draw; the circle geometry depends on the padded size, so it is
			// recomputed.
			feedback.setBounds(0, 0, w, h);
		}
		if (overlay != null) {
			overlay.setBounds(0, 0, w, h);
		}
		onCircleChange();
	}

	@Override
	public void drawableHotspotChanged(float x, float y) {
		super.drawableHotspotChanged(x, y);
		if (feedback != null) {
			feedback.setHotspot(x, y);
		}
		if (overlay != null) {
			overlay.setHotspot(x, y);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int[] drawableState = getDrawableState();
		// Feedback only follows the drawable state while enabled; a redraw is requested when any
		// setState call reports a change.
		if ((feedbackEnabled && feedback != null && feedback.setState(drawableState))
				|| (overlay != null && overlay.setState(drawableState))) {
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Runs after onDraw, so overlay and feedback paint over the image, inside the circle clip
		// when the CANVAS strategy is active.
		super.dispatchDraw(canvas);
		applyCircle(canvas);
		if (overlay != null) {
			if (!clipRect.isEmpty()) {
				overlay.setBounds(clipRect);
			}
			// Alpha is reapplied on every draw, so setOverlayAlpha takes effect on the next
			// redraw.
			overlay.setAlpha(overlayAlpha);
			overlay.draw(canvas);
		}
		if (feedbackEnabled && feedback != null && !Debounce.peek(DEBOUNCE_FEEDBACK)) {
			feedback.draw(canvas);
		}
		restoreCircle(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any runtime failure while drawing clears the image, and setImageDrawable then recomputes
		// the circle state for the empty view.
		try {
			internalOnDraw(canvas);
		} catch (RuntimeException e) {
			setImageDrawable(null);
		}
	}

	@SuppressLint("WrongCall")
	private void internalOnDraw(Canvas canvas) {
		// The lo/hi-res drawable gets its own best-fit path, but only once measuring has produced
		// non-zero reference sizes.
		if (getDrawable() instanceof PicassoLoHiResDrawable && positionMode == POSITION_MODE_BEST_FIT && maxH > 0 && maxW > 0) {
			bestFitPicassoLoHiResDraw(canvas, (PicassoLoHiResDrawable) getDrawable());
			return;
		}

		switch (positionMode) {
			case POSITION_MODE_CENTER_CROP:
			case POSITION_MODE_BEST_FIT: {
				// Without a usable bitmap these modes fall through to the normal circle-aware
				// drawing below; with one, the circle strategy is skipped entirely.
				BitmapDrawable bitmapDrawable = getBitmapDrawable();
				if (bitmapDrawable != null) {
					if (positionMode == POSITION_MODE_BEST_FIT) {
						bestFitOnDraw(canvas, bitmapDrawable.getBitmap(), bitmapDrawable.getBounds());
					} else {
						centerCropOnDraw(canvas, bitmapDrawable.getBitmap(), bitmapDrawable.getBounds());
					}
					return;
				}
			}
		}

		// Resolves the strategy if onCircleChange has not yet replaced UNKNOWN.
		if (circleType == UNKNOWN) {
			// something changed and we don't know what type is the next
			onCircleChange();
		}

		switch (circleType) {
			case NOT_A_CIRCLE:
			case OVAL_SHAPE: {
				// The save count is taken only when a clip is applied, so restoreToCount runs only
				// in the same case.
				int restore = 0;
				if (!clipRect.isEmpty()) {
					restore = canvas.save();
					canvas.clipRect(clipRect);
				}
				super.onDraw(canvas);
				if (!clipRect.isEmpty()) {
					canvas.restoreToCount(restore);
				}
				break;
			}
			case PAINT: {
				// The shader already carries the positioned bitmap, so one oval draw replaces
				// super.onDraw and the image drawable is never drawn itself.
				canvas.drawOval(circleRect, circlePaint);
				break;
			}
			case CANVAS: {
				applyCircle(canvas);
				super.onDraw(canvas);
				restoreCircle(canvas);
				break;
			}
		}
	}

	/**
	 * Letterboxes the whole bitmap inside maxW x maxH. Example: a 400x800 area gives 2.0, a
	 * 1000x500 bitmap gives 0.5, so r is 400x200 and translateY is (800-200)/2 = 300.
	 */
	private void bestFitOnDraw(Canvas canvas, Bitmap bitmap, Rect bitmapBounds) {
		// fit the image into the available space
		float refProportion = maxH / maxW;
		float imageProportion = bitmap.getHeight() / (float) bitmap.getWidth();

		int translateX = 0, translateY = 0;
		Rect r;
		if (imageProportion < refProportion) {
			// fill screen horizontally
			r = new Rect(0, 0, (int) maxW, (int) (maxW * imageProportion));
			translateY = (int) (maxH - r.bottom) / 2;
		} else {
			// fill screen vertically
			r = new Rect(0, 0, (int) (maxH / imageProportion), (int) maxH);
			translateX = (int) (maxW - r.right) / 2;
		}
		canvas.translate(translateX, translateY);
		canvas.drawBitmap(bitmap, bitmapBounds, r, paint);
		// Translating back leaves the canvas matrix as it was for the overlay and feedback drawn
		// afterwards.
		canvas.translate(-translateX, -translateY);
	}

	/**
	 * Scales so the bitmap covers the area and centers the overflow with a negative offset.
	 * Example: 400x800 area, 1000x500 bitmap: r is 1600x800 and translateX is -(1600-400)/2 =
	 * -600.
	 */
	private void centerCropOnDraw(Canvas canvas, Bitmap bitmap, Rect bitmapBounds) {
		// crop the image to fill the available space
		float refProportion = maxH / maxW;
		float imageProportion = bitmap.getHeight() / (float) bitmap.getWidth();

		int translateX = 0, translateY = 0;
		Rect r;
		if (imageProportion < refProportion) {
			// fill screen vertically
			r = new Rect(0, 0, (int) (maxH / imageProportion), (int) maxH);
			translateX = -(int) (r.right - maxW) / 2;
		} else {
			// fill screen horizontally
			r = new Rect(0, 0, (int) maxW, (int) (maxW * imageProportion));
			translateY = -(int) (r.bottom - maxH) / 2;
		}
		canvas.translate(translateX, translateY);
		canvas.drawBitmap(bitmap, bitmapBounds, r, paint);
		canvas.translate(-translateX, -translateY);
	}

	/**
	 * Same letterbox geometry as bestFitOnDraw, using intrinsic sizes and letting the drawable
	 * render into r.
	 */
	private void bestFitPicassoLoHiResDraw(Canvas canvas, PicassoLoHiResDrawable pic) {
		// fit the image into the available space
		float refProportion = maxH / maxW;
		float imageProportion = pic.getIntrinsicHeight() / (float) pic.getIntrinsicWidth();

		int translateX = 0, translateY = 0;
		Rect r;
		if (imageProportion < refProportion) {
			// fill screen horizontally
			r = new Rect(0, 0, (int) maxW, (int) (maxW * imageProportion));
			translateY = (int) (maxH - r.bottom) / 2;
		} else {
			// fill screen vertically
			r = new Rect(0, 0, (int) (maxH / imageProportion), (int) maxH);
			translateX = (int) (maxW - r.right) / 2;
		}

		canvas.translate(translateX, translateY);
		pic.drawBestFit(canvas, r);
		canvas.translate(-translateX, -translateY);
	}

	/**
	 * Unwraps nested DrawableWrapper layers; returns null for missing or zero-sized bitmaps so
	 * callers use their fallback drawing.
	 */
	private BitmapDrawable getBitmapDrawable() {
		Drawable d = getDrawable();
		while (d instanceof DrawableWrapper) {
			d = ((DrawableWrapper) d).getWrappedDrawable();
		}
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
			// check size
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
				return bitmapDrawable;
			}
		}
		return null;
	}

	/**
	 * Only the CANVAS strategy clips; for the others this and restoreCircle do nothing, keeping
	 * the pair balanced.
	 */
	private void applyCircle(Canvas canvas) {
		if (circleType != CANVAS || circlePath == null) {
			return;
		}
		circleRestore = canvas.save();
		canvas.clipPath(circlePath);
	}

	private void restoreCircle(Canvas canvas) {
		if (circleType != CANVAS || circlePath == null) {
			return;
		}
		canvas.restoreToCount(circleRestore);
	}

	public PointF getLastTouchPoint() {
		return lastTouchPoint;
	}

	public void setFeedbackEnabled(boolean feedbackEnabled) {
		this.feedbackEnabled = feedbackEnabled;
	}

	/**
	 * The old drawable's callback is detached so it can no longer invalidate this view; the new
	 * one starts at the current view size.
	 */
	public void setOverlay(Drawable drawable) {
		if (this.overlay != null) {
			this.overlay.setCallback(null);
		}
		this.overlay = drawable;
		if (this.overlay != null) {
			this.overlay.setCallback(this);
			this.overlay.setBounds(0, 0, getWidth(), getHeight());
		}
	}

	public void setFeedback(@DrawableRes int drawableId) {
		// Zero means no feedback drawable.
		setFeedback(drawableId != 0 ? getResources().getDrawable(drawableId) : null);
	}

	public void setFeedback(Drawable drawable) {
		if (this.feedback != null) {
			this.feedback.setCallback(null);
		}
		this.feedback = drawable;
		if (this.feedback != null) {
			this.feedback.setCallback(this);
			this.feedback.setBounds(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * The filtering paint is created only for the modes that draw the bitmap directly; other modes
	 * leave it as it was.
	 */
	public void setPositionMode(int mode) {
		positionMode = mode;
		switch (positionMode) {
			case POSITION_MODE_CENTER_CROP:
			case POSITION_MODE_BEST_FIT: {
				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setDither(true);
			}
		}
	}

	@Override
	public void setClipToOutline(boolean clipToOutline) {
		super.setClipToOutline(clipToOutline);
		// outline follows the clip rect
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setRect(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
			}
		});
	}

	/**
	 * Also invalidates the outline on Lollipop and later so a clip-to-outline view picks up the
	 * new rect.
	 */
	public void setClipping(int left, int top, int right, int bottom) {
		clipRect.set(left, top, right, bottom);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			invalidateOutline();
		}
		invalidate();
	}

	public void setClipping(Rect rect) {
		clipRect.set(rect);
		invalidate();
	}

	public void resetClipping() {
		clipRect.setEmpty();
		invalidate();
	}

	public void setStaySquared(boolean staySquared) {
		this.staySquared = staySquared;
	}

	public void setCircle(boolean circle) {
		// A circle starts as UNKNOWN so onCircleChange chooses the concrete strategy right away.
		circleType = circle ? UNKNOWN : NOT_A_CIRCLE;
		onCircleChange();
	}

	public void setOnDoubleTapListener(OnTapListener tapListener) {
		AdvImageView.this.tapListener = tapListener;
		if (AdvImageView.this.tapListener != null) {
			// A new detector is built on each non-null listener; setOnClickListener marks the view
			// clickable, so super.onTouchEvent consumes the down event and the rest of the gesture
			// reaches the detector.
			gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener());
			gestureDetector.setOnDoubleTapListener(doubleTapListenerInternal);
			setOnClickListener(null);
		} else if (gestureDetector != null) {
			// Clearing the listener drops the detector, which stops onTouchEvent from forwarding
			// events.
			gestureDetector.setOnDoubleTapListener(null);
			gestureDetector = null;
		}
	}

	/**
	 * Each image setter recomputes the circle state because the strategy depends on the drawable
	 * type and bitmap.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		onCircleChange();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		onCircleChange();
	}

	@Override
	public void setImageResource(@DrawableRes int resId) {
		super.setImageResource(resId);
		onCircleChange();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		onCircleChange();
	}

	public void setOverlayAlpha(int overlayAlpha) {
		this.overlayAlpha = overlayAlpha;
	}

	private void onCircleChange() {
		boolean clipPath = false;
		try {
			// Cleared first so a strategy that no longer applies does not keep a stale path or
			// paint.
			circlePath = null;
			circlePaint = null;
			if (circleType == NOT_A_CIRCLE) {
				return;
			}

			// The circle fills the padded content box, so padding shrinks and offsets it.
			circleRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			BitmapDrawable bitmapDrawable = getBitmapDrawable();

			// first lets check if this can be done with BitmapShader
			if (bitmapDrawable != null) {
				Bitmap image = bitmapDrawable.getBitmap();
				if (image != null && !image.isRecycled()) {
					BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

					// update matrix
					bitmapRect.set(0, 0, image.getWidth(), image.getHeight());
					Matrix posMatrix = new Matrix();
					// CENTER keeps the bitmap aspect ratio and centers it in circleRect, so a
					// non-square image leaves part of the oval unfilled.
					posMatrix.setRectToRect(bitmapRect, circleRect, Matrix.ScaleToFit.CENTER);
					shader.setLocalMatrix(posMatrix);

					// move forward
					circlePaint = new Paint();
					circlePaint.setAntiAlias(true);
					circlePaint.setShader(shader);
					circleType = PAINT;
					Log.d(TAG, "Circle draw by BitmapShader");
					return;
				}
			}

			// an oval shape drawable is already round
			Drawable drawable = getDrawable();
			// An oval ShapeDrawable is drawn as is, with no extra clipping.
			if (drawable instanceof ShapeDrawable && ((ShapeDrawable) drawable).getShape() instanceof OvalShape) {
				circleType = OVAL_SHAPE;
				Log.d(TAG, "Circle draw by OvalShape");
				return;
			}

			// worse case scenario :@
			circleType = CANVAS;
			clipPath = true;
			circlePath = new Path();
			circlePath.addOval(circleRect, Path.Direction.CW);
			Log.d(TAG, "Circle draw by Canvas clip");

		} finally {
			// Runs on every return path, including NOT_A_CIRCLE, so the layer type is always reset
			// when no path clip is used.
			if (clipPath && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// We need to setLayerType because clipPath is not hardware accelerated on old Androids
				setLayerType(LAYER_TYPE_SOFTWARE, null);
			} else {
				// Restore layer type to let Android manage itself
				setLayerType(LAYER_TYPE_NONE, null);
			}
		}
	}
}
