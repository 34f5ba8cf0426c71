/*
 * Draws a dimmed overlay over an image area with either an editable crop rectangle and corner
 * handles, or a grid, and reports crop edits back in the caller's coordinates. Callers switch
 * modes with startCrop, showGrid and hide. Each maps the given area and rect into view coordinates
 * through a centering matrix and starts an animator from a start rect to the target. Animator
 * frames reach animationChangeListener, which copies the rect into animatedCropRect, fades alpha
 * and repaints; onDraw paints only animatedCropRect. In crop mode, touches edit cropRect directly
 * (drag inside to move, drag near a corner to resize at a fixed ratio), and
 * dispatchCropAreaChanged maps the result back through reverseScaleMatrix. startCrop must run
 * before changeRatio, and the view should already be laid out because the mapping uses its padded
 * bounds.
 */
package com.obvitro.filters.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.etc.ObvitroAppSettings;
import com.obvitro.filters.GeometryUtils;

public class CropOverlay extends View {

    /**
     * View modes read by onTouchEvent and onDraw: NULL draws nothing once the fade-out ends, CROP
     * shows the editable rect with handles and takes touches, GRID shows a grid over the rect
     * without touch handling.
     */
    public static final int VIEW_STATE_NULL = 0;
    public static final int VIEW_STATE_CROP = 1;
    public static final int VIEW_STATE_GRID = 2;

    /**
     * Which part of the crop rect the current gesture drags; corner codes are positive so
     * onTouchEvent can test "> TOUCH_ACTION_NULL" for resizing, while MOVE is negative.
     */
    private static final int TOUCH_ACTION_NULL = 0;
    private static final int TOUCH_ACTION_TOP_LEFT = 1;
    private static final int TOUCH_ACTION_TOP_RIGHT = 2;
    private static final int TOUCH_ACTION_BOTTOM_LEFT = 3;
    private static final int TOUCH_ACTION_BOTTOM_RIGHT = 4;
    private static final int TOUCH_ACTION_MOVE = -1;

    /**
     * Static, so each instance's init overwrites them for all instances; TOUCH_THRESHOLD is half
     * the side of the square hit box around a corner, CROP_THRESHOLD is the minimum crop side in
     * view pixels and is replaced in startCrop.
     */
    private static float TOUCH_THRESHOLD;
    private static float CROP_THRESHOLD;
    /**
     * Values handed to animatorRect.setDuration: DURATION for mode changes, the shorter
     * DURATION_RATIO for aspect-ratio changes.
     */
    private static final long DURATION = 275;
    private static final long DURATION_RATIO = 111;

    public interface CropAreaChangedListener {
        void onCropAreaChanged(RectF newCropArea);
    }

    private GridOverlayDrawable cropDrawable;
    private GridOverlayDrawable gridDrawable;
    private Paint circlePaint;
    private float circleRadius;
    private int cropPadding;
    /**
     * Current overlay color, whose alpha the animation listener rewrites each frame; the split
     * channels keep the full-strength alpha and RGB from the resource so the fade can rebuild it.
     */
    private int overlayColor;
    private int overlayColorAlpha;
    private int overlayColorR, overlayColorG, overlayColorB;

    private float lastX;
    private float lastY;

    private int viewState = VIEW_STATE_NULL;
    /**
     * Mode before the latest transition; MIN_VALUE matches no state, so onDraw draws no outgoing
     * mode before the first transition.
     */
    private int lastViewState = Integer.MIN_VALUE;
    private int currentTouchAction = TOUCH_ACTION_NULL;
    private boolean shouldAnimate = true;
    /**
     * Set by changeRatio so a ratio change only moves the rect without re-running the fade of
     * overlay and handles.
     */
    private boolean dontAnimateColor = false;

    private CropAreaChangedListener listener;
    /**
     * scaleMatrix maps the caller's coordinates into view coordinates; reverseScaleMatrix is its
     * inverse and is only recomputed in startCrop.
     */
    private Matrix scaleMatrix = new Matrix();
    private Matrix reverseScaleMatrix = new Matrix();

    private RectF viewRect = new RectF();
    /**
     * In view coordinates once startCrop or showGrid maps it; touches edit it in place, while
     * drawing uses animatedCropRect.
     */
    private RectF cropRect = new RectF();       // always reflects current crop area
    private RectF cropAbleArea = new RectF();
    private RectF touchArea = new RectF();
    private RectF scaledRect = new RectF();
    /**
     * Last rect reported to the listener, so an unchanged rect is not dispatched twice; scaledRect
     * is reused as the output buffer of each dispatch.
     */
    private RectF listenerTestRect = new RectF();

    /**
     * The rect actually drawn, filled only by animationChangeListener from animator frames.
     */
    private RectF animatedCropRect;
    private RectFAnimator animatorRect;

    /**
     * Height/width and width/height of the crop aspect; they are reciprocals and turn a change on
     * one side into the matching change on the other.
     */
    private float cropRatioX = 1, cropRatioY = 1;

    public CropOverlay(final Context context) {
        super(context);
        init(context);
    }

    public CropOverlay(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropOverlay(final Context context, final AttributeSet attrs,
                       final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CropOverlay(final Context context, final AttributeSet attrs,
                       final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    /**
     * Loads colors and sizes, builds the paint, both drawables and the animator; every constructor
     * calls it after the View constructor. The listener is attached here, so animation frames
     * reach animationChangeListener from the first animation on.
     */
    private void init(final Context context) {

        int circleColor, glassColorSelected, gridColor;
        float cutoutWidth;
        float gridWidth, dividerWidth;

        circleColor = getResources().getColor(R.color.ck_white);
        glassColorSelected = getResources().getColor(R.color.ck_glass_active);

        cutoutWidth = getResources().getDimension(R.dimen.ck_bound_width);
        gridWidth = dividerWidth = getResources().getDimension(R.dimen.ck_divider_width);
        cropPadding = getResources().getDimensionPixelSize(R.dimen.ck_crop_view_padding);
        overlayColor = getResources().getColor(R.color.ck_mission_gradient_dark);
        overlayColorAlpha = Color.alpha(overlayColor);
        overlayColorR = Color.red(overlayColor);
        overlayColorG = Color.green(overlayColor);
        overlayColorB = Color.blue(overlayColor);
        // A color int of 0 is fully transparent; it is passed as the crop drawable's grid color.
        gridColor = 0;

        circleRadius = getResources().getDimension(R.dimen.ck_crop_circle_radius);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(circleColor);
        circlePaint.setStrokeWidth(0);
        circlePaint.setAntiAlias(true);

        cropDrawable = new GridOverlayDrawable(3, 0, circleColor, glassColorSelected, gridColor, cutoutWidth, dividerWidth, 0);
        cropDrawable.setPadding(circleRadius);
        gridDrawable = new GridOverlayDrawable(3, 6, circleColor, circleColor, glassColorSelected, gridWidth, dividerWidth, gridWidth);

        // 48dp in pixels; CROP_THRESHOLD starts at twice that until startCrop sets it from the
        // crop area.
        TOUCH_THRESHOLD = context.getResources().getDisplayMetrics().density * 48.0F;
        CROP_THRESHOLD = context.getResources().getDisplayMetrics().density * 48.0F * 2F;

        Interpolator interpolator = new AccelerateInterpolator();
        animatedCropRect = new RectF();
        animatorRect = new RectFAnimator();
        animatorRect.setDuration(DURATION);
        animatorRect.setInterpolator(interpolator);
        animatorRect.setListener(animationChangeListener);
    }

    /**
     * Enters crop mode. Both rects arrive in the caller's coordinates, are copied into the fields
     * and mapped into view coordinates, and the rect animates into place. The ratios come from the
     * incoming cropRect, so it needs nonzero width and height or they become Infinity or NaN.
     */
    public void startCrop(RectF cropAbleArea, RectF cropRect, CropAreaChangedListener listener) {
        // Padding first: the overridden setPadding recomputes viewRect, which the matrix below is
        // built from.
        setPadding(cropPadding);

        this.cropAbleArea = newOrSet(this.cropAbleArea, cropAbleArea);
        this.cropRect = newOrSet(this.cropRect, cropRect);

        // Example: a 400x300 rect gives cropRatioY 0.75 and cropRatioX about 1.333.
        cropRatioY = cropRect.height() / cropRect.width();
        cropRatioX = cropRect.width() / cropRect.height();

        GeometryUtils.fitRectIntoRect(this.cropRect, this.cropAbleArea);

        // CENTER scales uniformly and centers, so the area keeps its aspect inside the padded view
        // bounds; the matrix and its inverse must be built from the unmapped area, before the two
        // in-place mapRect calls below convert both rects.
        scaleMatrix.setRectToRect(this.cropAbleArea, getViewRect(), Matrix.ScaleToFit.CENTER);
        scaleMatrix.invert(reverseScaleMatrix);
        scaleMatrix.mapRect(this.cropAbleArea);
        scaleMatrix.mapRect(this.cropRect);

        // Example: a mapped area of 1000x800 gives a minimum side of 280 pixels.
        CROP_THRESHOLD = Math.min(this.cropAbleArea.width(), this.cropAbleArea.height()) * 0.35F;

        this.listener = listener;
        // Seeds the last-reported rect so the first dispatch only fires after an actual change.
        listenerTestRect.set(this.cropRect);

        lastViewState = viewState;
        viewState = VIEW_STATE_CROP;

        // Start of the intro animation: the crop rect passed through
        // GeometryUtils.scaleCenterInside with the view bounds, animating onto its real place.
        RectF newAnimatedRect = new RectF(this.cropRect);
        GeometryUtils.scaleCenterInside(newAnimatedRect, getViewRect());

        dontAnimateColor = false;
        if (shouldAnimate) {
            animatorRect.set(newAnimatedRect);
            animatorRect.setDuration(DURATION);
            animatorRect.animate(this.cropRect);
        } else {
            animatorRect.set(this.cropRect);
        }
    }

    /**
     * Changes the aspect to x:y while in crop mode; outside it, debug builds throw and others
     * return with nothing changed. The new rect is fitted to the area, reported and animated with
     * the shorter duration.
     */
    public void changeRatio(float x, float y) {
        if (viewState != VIEW_STATE_CROP) {
            if (ObvitroAppSettings.DEBUG)
                throw new RuntimeException("First start crop, then change the ratio");
            return;
        }

        // Example: x=16, y=9 gives cropRatioY 0.5625 and cropRatioX about 1.778.
        cropRatioY = y / x;
        cropRatioX = x / y;

        // Taken only when the rect spans neither the full width nor the full height of the area;
        // otherwise the else branch spans the area along the longer side of the new ratio.
        if (cropRect.width() != cropAbleArea.width() && cropRect.height() != cropAbleArea.height()) {
            GeometryUtils.changeAspectRatio(cropRect, x, y);

            // Grows a too-small result around its center to the minimum width, keeping the new
            // ratio. Example: threshold 280 and width 200 give dl 40, so the width becomes 280 and
            // the height grows by 80*cropRatioY.
            if (cropRect.width() < CROP_THRESHOLD) {
                float dl = (CROP_THRESHOLD - cropRect.width()) / 2F;

                cropRect.left -= dl;
                cropRect.right += dl;
                cropRect.top -= (dl * cropRatioY);
                cropRect.bottom += (dl * cropRatioY);
            }

            if (cropRect.height() < CROP_THRESHOLD) {
                float dl = (CROP_THRESHOLD - cropRect.height()) / 2F;

                cropRect.top -= dl;
                cropRect.bottom += dl;
                cropRect.left -= (dl * cropRatioX);
                cropRect.right += (dl * cropRatioX);
            }
        } else {
            // Landscape ratio: take the full area width and center the new height on the old
            // center. Example: area width 1000 at 16:9 gives half-height 281.25, a rect 562.5
            // tall.
            if (x > y) {
                cropRect.left = cropAbleArea.left;
                cropRect.right = cropAbleArea.right;

                float dw = (cropRect.width() * cropRatioY) / 2F;

                float cY = cropRect.centerY();
                cropRect.top = cY - dw;
                cropRect.bottom = cY + dw;
            } else {
                cropRect.top = cropAbleArea.top;
                cropRect.bottom = cropAbleArea.bottom;

                float dh = (cropRect.height() * cropRatioX) / 2F;

                float cX = cropRect.centerX();
                cropRect.left = cX - dh;
                cropRect.right = cX + dh;
            }
        }

        // The rect goes through GeometryUtils.fitRectIntoRect with the area before it is reported,
        // so the listener sees the fitted rect.
        GeometryUtils.fitRectIntoRect(cropRect, cropAbleArea);
        dispatchCropAreaChanged();

        // Ratio changes keep the current overlay and handle alpha; only the rect moves.
        dontAnimateColor = true;
        if (shouldAnimate) {
            animatorRect.setDuration(DURATION_RATIO);
            animatorRect.animate(cropRect);
        } else {
            animatorRect.set(cropRect);
        }
    }

    /**
     * Enters grid mode, mapping the area and rect into view coordinates like startCrop but with no
     * padding and no listener, and animating from the full area down to the rect.
     * reverseScaleMatrix is left as it was.
     */
    public void showGrid(RectF cropAbleArea, RectF cropRect) {
        setPadding(0);
        this.cropAbleArea = newOrSet(this.cropAbleArea, cropAbleArea);
        this.cropRect = newOrSet(this.cropRect, cropRect);

        scaleMatrix.setRectToRect(this.cropAbleArea, getViewRect(), Matrix.ScaleToFit.CENTER);
        scaleMatrix.mapRect(this.cropAbleArea);
        scaleMatrix.mapRect(this.cropRect);

        lastViewState = viewState;
        viewState = VIEW_STATE_GRID;

        listener = null;
        dontAnimateColor = false;

        if (shouldAnimate) {
            animatorRect.set(this.cropAbleArea);
            animatorRect.setDuration(DURATION);
            animatorRect.animate(this.cropRect);
        } else {
            animatorRect.set(this.cropRect);
        }
    }

    /**
     * Leaves either mode: viewState becomes NULL, so the listener fades handles and overlay out
     * while the rect animates toward its scaleCenterInside target. The listener is dropped, so no
     * further crop changes are reported.
     */
    public void hide() {
        // Built before setPadding(0), so it uses the view bounds with the old padding still
        // applied.
        RectF animationRect = new RectF(cropRect);
        GeometryUtils.scaleCenterInside(animationRect, getViewRect());

        setPadding(0);
        lastViewState = viewState;
        viewState = VIEW_STATE_NULL;
        listener = null;
        dontAnimateColor = false;

        if (shouldAnimate) {
            animatorRect.animate(animationRect);
            animatorRect.setDuration(DURATION);
        } else {
            animatorRect.set(animationRect);
        }
    }

    public int getCropPadding() {
        return cropPadding;
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }

    public int getViewState() {
        return viewState;
    }

    /**
     * Every background setter is ignored, so the view shows only the overlay it draws itself.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // dont do anything
    }

    @Override
    public void setBackground(Drawable background) {
        // dont do anything
    }

    @Override
    public void setBackgroundColor(int color) {
        // dont do anything
    }

    @Override
    public void setBackgroundResource(int resid) {
        // dont do anything
    }

    /**
     * Reports only when cropRect differs from the last reported rect; the last-reported rect is
     * updated even with no listener. The rect is mapped back to the caller's coordinates into the
     * shared scaledRect, so a listener that keeps it must copy it.
     */
    private void dispatchCropAreaChanged() {
        if (!listenerTestRect.equals(cropRect)) {
            listenerTestRect.set(cropRect);

            if (listener != null) {
                reverseScaleMatrix.mapRect(scaledRect, cropRect);
                listener.onCropAreaChanged(scaledRect);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewRect is the content area inside the padding, in view pixels.
        getViewRect().set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    /**
     * Keeps viewRect in step with the padding; before layout getWidth and getHeight are 0, so the
     * matrix built in startCrop or showGrid needs the view laid out.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        getViewRect().set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    /**
     * Creates viewRect lazily in case it is used before field initializers run, as when an
     * overridden method is called from the View constructor.
     */
    private RectF getViewRect() {
        if (viewRect == null)
            viewRect = new RectF();
        return viewRect;
    }

    /**
     * Handles touches only in crop mode; returning false otherwise lets them pass to views
     * beneath, and returning true in crop mode keeps the gesture's later events coming here.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (viewState != VIEW_STATE_CROP)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onStartTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // MOVE is tested first because it is negative; any positive code is a corner
                // resize.
                if (currentTouchAction == TOUCH_ACTION_MOVE) {
                    onMoveEvent(event);
                } else if (currentTouchAction > TOUCH_ACTION_NULL) {
                    onScrollEvent(event);
                }

                // Each move step is passed to fitRectIntoRect with the area, stored as the new
                // last position and reported.
                GeometryUtils.fitRectIntoRect(cropRect, cropAbleArea);
                lastX = event.getX();
                lastY = event.getY();
                dispatchCropAreaChanged();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                currentTouchAction = TOUCH_ACTION_NULL;
                break;
        }

        // Pushes the edited rect straight to the animator, without animating, so drawing follows
        // the finger.
        animatorRect.set(cropRect);
        invalidate();

        return true;
    }

    /**
     * Picks the gesture from the down point. The hit box is a square 2*TOUCH_THRESHOLD wide
     * centered on the touch, and corners are tested in a fixed order, so on a small rect with
     * several corners inside it, top-left wins. A touch outside every box and the rect leaves
     * currentTouchAction unchanged, which is NULL after a prior UP or CANCEL.
     */
    private void onStartTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();

        touchArea.set(lastX - TOUCH_THRESHOLD,
                lastY - TOUCH_THRESHOLD,
                lastX + TOUCH_THRESHOLD,
                lastY + TOUCH_THRESHOLD);

        if (touchArea.contains(cropRect.left, cropRect.top)) {
            currentTouchAction = TOUCH_ACTION_TOP_LEFT;
        } else if (touchArea.contains(cropRect.right, cropRect.top)) {
            currentTouchAction = TOUCH_ACTION_TOP_RIGHT;
        } else if (touchArea.contains(cropRect.left, cropRect.bottom)) {
            currentTouchAction = TOUCH_ACTION_BOTTOM_LEFT;
        } else if (touchArea.contains(cropRect.right, cropRect.bottom)) {
            currentTouchAction = TOUCH_ACTION_BOTTOM_RIGHT;
        } else if (cropRect.contains(lastX, lastY)) {
            currentTouchAction = TOUCH_ACTION_MOVE;
        }
    }

    /**
     * Shifts the rect by the finger's step, then offsets it back inside the area side by side; its
     * size never changes.
     */
    private void onMoveEvent(MotionEvent event) {
        float dx, dy;
        dx = event.getX() - lastX;
        dy = event.getY() - lastY;

        // The step on an axis counts only if the previous finger position lies within the rect's
        // span on that axis.
        if (cropRect.left > lastX || cropRect.right < lastX)
            dx = 0;

        if (cropRect.top > lastY || cropRect.bottom < lastY)
            dy = 0;

        if (dx == 0 && dy == 0)
            return;

        cropRect.offset(dx, dy);

        // test for bounds
        if (cropRect.top < cropAbleArea.top) {
            // Clamps run top, left, bottom, right, so for a rect larger than the area the bottom
            // and right clamps decide the final position.
            cropRect.offset(0, cropAbleArea.top - cropRect.top);
        }
        if (cropRect.left < cropAbleArea.left) {
            cropRect.offset(cropAbleArea.left - cropRect.left, 0);
        }
        if (cropRect.bottom > cropAbleArea.bottom) {
            cropRect.offset(0, cropAbleArea.bottom - cropRect.bottom);
        }
        if (cropRect.right > cropAbleArea.right) {
            cropRect.offset(cropAbleArea.right - cropRect.right, 0);
        }
    }

    /**
     * Resizes from the dragged corner while the opposite corner stays put, keeping the ratio. The
     * axis with the larger signed difference between finger and corner drives the change and the
     * other side follows by cropRatioX or cropRatioY; the rect is then pulled back inside the area
     * and grown to the minimum side.
     */
    private void onScrollEvent(MotionEvent event) {
        float diffX, diffY;
        float cX = event.getX();
        float cY = event.getY();

        switch (currentTouchAction) {
            case TOUCH_ACTION_TOP_LEFT:
                diffX = cX - cropRect.left;
                diffY = cY - cropRect.top;

                // Signed comparison: with cropRatioY 1, corner (100,100) and finger (130,110),
                // diffX 30 wins and both edges move to 130; with finger (80,90) the diffs are -20
                // and -10, so diffY wins and both edges move to 90.
                if (diffX > diffY) {
                    cropRect.left += diffX;
                    cropRect.top += (diffX * cropRatioY);
                } else {
                    cropRect.top += diffY;
                    cropRect.left += (diffY * cropRatioX);
                }

                // crop boundaries
                if (cropRect.top < cropAbleArea.top) {
                    // Pushes the edge back to the area and moves the adjacent edge by the same
                    // amount times the ratio, so the aspect is kept.
                    float offset = cropAbleArea.top - cropRect.top;
                    cropRect.top += offset;
                    cropRect.left += offset * cropRatioX;
                }
                if (cropRect.left < cropAbleArea.left) {
                    float offset = cropAbleArea.left - cropRect.left;
                    cropRect.left += offset;
                    cropRect.top += offset * cropRatioY;
                }

                // keep minimum size
                if (cropRect.width() < CROP_THRESHOLD) {
                    // Sets left so the width is exactly CROP_THRESHOLD and moves top in
                    // proportion; for example right 500 and threshold 280 give left 220.
                    float offset = (cropRect.right - CROP_THRESHOLD) - cropRect.left;

                    cropRect.left += offset;
                    cropRect.top += offset * cropRatioY;
                }
                if (cropRect.height() < CROP_THRESHOLD) {
                    float offset = (cropRect.bottom - CROP_THRESHOLD) - cropRect.top;

                    cropRect.top += offset;
                    cropRect.left += offset * cropRatioX;
                }

                break;

            case TOUCH_ACTION_TOP_RIGHT:
                // Mirror of the top-left case: diffX is measured inward from the right edge, so
                // positive values shrink the rect the same way.
                diffX = cropRect.right - cX;
                diffY = cY - cropRect.top;

                if (diffX > diffY) {
                    cropRect.right -= diffX;
                    cropRect.top += (diffX * cropRatioY);
                } else {
                    cropRect.top += diffY;
                    cropRect.right -= (diffY * cropRatioX);
                }

                // crop boundaries
                if (cropRect.top < cropAbleArea.top) {
                    float offset = cropAbleArea.top - cropRect.top;
                    cropRect.top += offset;
                    cropRect.right -= offset * cropRatioX;
                }
                if (cropRect.right > cropAbleArea.right) {
                    float offset = cropAbleArea.right - cropRect.right;
                    cropRect.right += offset;
                    cropRect.top -= offset * cropRatioY;
                }

                // keep minimum size
                if (cropRect.width() < CROP_THRESHOLD) {
                    float offset = (cropRect.left + CROP_THRESHOLD) - cropRect.right;

                    cropRect.right += offset;
                    cropRect.top -= offset * cropRatioY;
                }
                if (cropRect.height() < CROP_THRESHOLD) {
                    float offset = (cropRect.bottom - CROP_THRESHOLD) - cropRect.top;

                    cropRect.top += offset;
                    cropRect.right -= offset * cropRatioX;
                }

                break;

            // Here diffY is measured inward from the bottom edge, so positive values again shrink
            // the rect.
            case TOUCH_ACTION_BOTTOM_LEFT:
                diffX = cX - cropRect.left;
                diffY = cropRect.bottom - cY;

                if (diffX > diffY) {
                    cropRect.left += diffX;
                    cropRect.bottom -= (diffX * cropRatioY);
                } else {
                    cropRect.bottom -= diffY;
                    cropRect.left += (diffY * cropRatioX);
                }

                // crop boundaries
                if (cropRect.bottom > cropAbleArea.bottom) {
                    float offset = cropAbleArea.bottom - cropRect.bottom;
                    cropRect.bottom += offset;
                    cropRect.left -= offset * cropRatioX;
                }
                if (cropRect.left < cropAbleArea.left) {
                    float offset = cropAbleArea.left - cropRect.left;
                    cropRect.left += offset;
                    cropRect.bottom -= offset * cropRatioY;
                }

                // keep minimum size
                if (cropRect.width() < CROP_THRESHOLD) {
                    float offset = (cropRect.right - CROP_THRESHOLD) - cropRect.left;

                    cropRect.left += offset;
                    cropRect.bottom -= offset * cropRatioY;
                }
                if (cropRect.height() < CROP_THRESHOLD) {
                    float offset = (cropRect.top + CROP_THRESHOLD) - cropRect.bottom;

                    cropRect.bottom += offset;
                    cropRect.left -= offset * cropRatioX;
                }

                break;

            // Both differences are measured inward from the right and bottom edges.
            case TOUCH_ACTION_BOTTOM_RIGHT:
                diffX = cropRect.right - cX;
                diffY = cropRect.bottom - cY;

                if (diffX > diffY) {
                    cropRect.right -= diffX;
                    cropRect.bottom -= (diffX * cropRatioY);
                } else {
                    cropRect.bottom -= diffY;
                    cropRect.right -= (diffY * cropRatioX);
                }

                // crop boundaries
                if (cropRect.bottom > cropAbleArea.bottom) {
                    // The offset is negative here, so bottom and right both move inward, the
                    // second by its ratio share.
                    float offset = cropAbleArea.bottom - cropRect.bottom;
                    cropRect.bottom += offset;
                    cropRect.right += offset * cropRatioX;
                }
                if (cropRect.right > cropAbleArea.right) {
                    float offset = cropAbleArea.right - cropRect.right;
                    cropRect.right += offset;
                    cropRect.bottom += offset * cropRatioY;
                }

                // keep minimum size
                if (cropRect.width() < CROP_THRESHOLD) {
                    float offset = (cropRect.left + CROP_THRESHOLD) - cropRect.right;

                    cropRect.right += offset;
                    cropRect.bottom += offset * cropRatioY;
                }
                if (cropRect.height() < CROP_THRESHOLD) {
                    float offset = (cropRect.top + CROP_THRESHOLD) - cropRect.bottom;

                    cropRect.bottom += offset;
                    cropRect.right += offset * cropRatioX;
                }

                break;
        }
    }

    /**
     * Receives each frame of animatorRect, copies it into animatedCropRect and repaints. Unless
     * dontAnimateColor is set, it fades drawables, handles and overlay: 0 to 1 with the animation
     * for CROP and GRID, 1 to 0 for NULL, and fully on or off when the animator is not running.
     */
    private final MultipleValueAnimator.MultiAnimatorUpdateListener<RectF> animationChangeListener = new MultipleValueAnimator.MultiAnimatorUpdateListener<RectF>() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation, RectF rect) {
            animatedCropRect.set(rect);

            if (!dontAnimateColor) {
                float fraction = 1F;
                if (viewState == VIEW_STATE_NULL)
                    fraction = animation.isRunning() ? (1.0F - animation.getAnimatedFraction()) : 0F;
                else
                    fraction = animation.isRunning() ? animation.getAnimatedFraction() : 1F;

                // Example: fraction 0.5 gives handle alpha 127 and, with a resource overlay alpha
                // of 200, an overlay alpha of 100.
                int circleAlpha = (int) (255 * fraction);
                int overlayAlpha = (int) (fraction * overlayColorAlpha);
                overlayColor = Color.argb(overlayAlpha, overlayColorR, overlayColorG, overlayColorB);

                cropDrawable.setAlpha(circleAlpha);
                gridDrawable.setAlpha(circleAlpha);
                circlePaint.setAlpha(circleAlpha);
            }

            invalidate();
        }
    };

    /**
     * Draws the grid, or the crop frame with four handles, at animatedCropRect; grid is tested
     * first. While an animation runs after leaving a mode, lastViewState keeps the old mode drawn;
     * in NULL with no animation running nothing is drawn.
     */
    @Override
    protected void onDraw(final Canvas canvas) {

        if (viewState == VIEW_STATE_GRID || (lastViewState == VIEW_STATE_GRID && animatorRect.isRunning())) {

            gridDrawable.drawGridAndOverlay(animatedCropRect, canvas, overlayColor);

        } else if (viewState == VIEW_STATE_CROP || (lastViewState == VIEW_STATE_CROP && animatorRect.isRunning())) {
            cropDrawable.drawGridAndOverlay(animatedCropRect, canvas, overlayColor);
            drawCircle(canvas, animatedCropRect.left, animatedCropRect.top);
            drawCircle(canvas, animatedCropRect.right, animatedCropRect.top);
            drawCircle(canvas, animatedCropRect.left, animatedCropRect.bottom);
            drawCircle(canvas, animatedCropRect.right, animatedCropRect.bottom);
        }

    }

    private void drawCircle(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, circleRadius, circlePaint);
    }

    /**
     * Copies newRectF into old, allocating when old is null, and returns the rect to store, so the
     * caller's rect is never held by reference.
     */
    private RectF newOrSet(RectF old, RectF newRectF) {
        if (old == null) {
            old = new RectF(newRectF);
        } else
            old.set(newRectF);

        return old;
    }

    /**
     * Same padding on all four sides; it goes through the override, so viewRect updates too.
     */
    private void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

}
