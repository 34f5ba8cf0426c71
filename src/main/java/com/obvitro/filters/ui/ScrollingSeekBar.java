/*
 * Draws a row of marker drawables that the user drags or flings to pick a float value, along one
 * axis (horizontal or vertical). The current value is held as a pixel offset, valuePx, and
 * converted to and from values through the marker spacing and the value per marker. Touch events
 * move valuePx directly and then start a Scroller fling. onDraw polls the fling each frame, moves
 * valuePx with it, tells the listener of each change, and draws the visible markers around the
 * view centre. setConfiguration must be called before anything is drawn, before setValue takes
 * effect and before touches are handled, since onMoveTouchEvent reads the bounds from config.
 */
package com.obvitro.filters.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.NonNull;

import com.cybetor.obvitro.plus.R;
import com.obvitro.filters.GeometryUtils;

public class ScrollingSeekBar extends View {

    /**
     * Multiplies the platform scroll friction, so flings slow down three times as fast as a
     * default fling.
     */
    private static final float DEFAULT_FRICTION_SCALE = 3;
    private static final int DEFAULT_ORIENTATION = ScrollingSeekBar.HORIZONTAL;

    /**
     * Stateful markers get the active state when they lie within centerThreshold of the current
     * value, and an empty state otherwise.
     */
    private static final int[] STATE_ACTIVE = {android.R.attr.state_active};
    private static final int[] STATE_DEFAULT = new int[]{};

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;


    /**
     * Supplies the range, spacing and marker drawables; most of it is read once into
     * StaticConfiguration, but the drawables are fetched again on every draw.
     */
    public interface Configuration {
        float getMinimumValue();
        float getMaximumValue();
        float getMarkerValue();
        float getMarkersDistance();
        Drawable getDrawableAt(int markerIndex);
        Drawable getCenterMarker();
        float getCentralMarkerThreshold();
    }


    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; only the superclass
     * state and valuePx are kept.
     */
    private static final String SS_SUPER = "ScrollingSeekBar.ss.super";
    private static final String SS_VALUE_PX = "ScrollingSeekBar.ss.valuePx";


    public interface ScrollingSeekBarChangeListener {
        void onStartTrackingTouch(ScrollingSeekBar seekBar);
        void onStopTrackingTouch(ScrollingSeekBar seekBar);
        void onValueChanged(ScrollingSeekBar seekBar, float value, float delta);
    }


    /**
     * Stays null until setConfiguration runs; onDraw, getValue and setValue do nothing or return 0
     * while it is null.
     */
    private StaticConfiguration config;
    private ScrollingSeekBarChangeListener listener;

    private Scroller scroller;
    /**
     * Last value sent to the listener; onValueChanged reports the difference from it, and setValue
     * overwrites it so that a value set from code is not reported as a change.
     */
    private float lastReportedValue;
    private VelocityTracker velocityTracker;

    /**
     * Set on ACTION_DOWN and cleared on stop; move and stop events without a prior down are
     * ignored, which also guards the velocityTracker being null.
     */
    private boolean isDragging;
    private float lastFingerPosition;

    private int orientation = DEFAULT_ORIENTATION;

    /** the seek bar current value converted to pixels */
    private float valuePx = 0f;

    /** pixels available for markers  */
    private int availablePixels;

    /** the max space available for the item drawables */
    private int drawableMaxWidth, drawableMaxHeight;



    /**
     * Snapshot of the Configuration taken by setConfiguration, so changes to its numeric getters
     * are seen only after setConfiguration is called again.
     */
    private static class StaticConfiguration {

        final Configuration drawables;

        final float centerThreshold;
        final float markerDistance;
        final float markerValue;
        final int minValuePx;
        final int maxValuePx;

        public StaticConfiguration(Configuration d) {
            drawables = d;
            centerThreshold = d.getCentralMarkerThreshold();
            markerDistance = d.getMarkersDistance();
            markerValue = d.getMarkerValue();
            // Converts the value bounds into pixels; for example, minimum -100 with markerDistance
            // 20 and markerValue 10 gives -100 * 20 / 10 = -200 px, truncated toward zero by the
            // int cast.
            minValuePx = (int) (d.getMinimumValue() * markerDistance / markerValue);
            maxValuePx = (int) (d.getMaximumValue() * markerDistance / markerValue);
            // Sizes the centre marker once, to its intrinsic size minus its padding, since onDraw
            // only reads its bounds.
            SeekBarUtils.setDrawableBoundaries(d.getCenterMarker(), Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }



    // -------------------------------------------------------------------------------------------//
    // INIT
    // -------------------------------------------------------------------------------------------//

    public ScrollingSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public ScrollingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScrollingSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollingSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    /**
     * Creates the scroller before reading attributes, so a view built in code without attributes
     * still has one and keeps the default orientation.
     */
    private void init(Context context, AttributeSet attrs) {
        // The third argument turns on flywheel mode, in which a new fling started during a running
        // one can add to its speed.
        scroller = new Scroller(context, null, true);
        scroller.setFriction(ViewConfiguration.getScrollFriction() * DEFAULT_FRICTION_SCALE);

        if (attrs == null) {
            return;
        }
        /**
         * Styled Attributes
         */
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarkersSeekBar, 0, 0);
        // Reads the first attribute of the MarkersSeekBar styleable as HORIZONTAL (0) or VERTICAL
        // (1).
        orientation = a.getInt(0, DEFAULT_ORIENTATION);
        a.recycle();
    }


    // -------------------------------------------------------------------------------------------//
    // TOUCH
    // -------------------------------------------------------------------------------------------//

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Every gesture is consumed (true is returned), so this view keeps receiving the moves and
        // the up after a down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onStartTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onMoveTouchEvent(event);
                break;

            // The final position is applied before stopping, so the last finger movement is
            // counted in both the value and the fling velocity.
            case MotionEvent.ACTION_UP:
                onMoveTouchEvent(event);
                onStopTouchEvent(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                onStopTouchEvent(event);
                break;
        }
        return true;
    }

    private float getEventPosition(MotionEvent event) {
        return orientation == HORIZONTAL ? event.getX() : event.getY();
    }

    /**
     * Takes over from any running fling: abortAnimation leaves valuePx at the position onDraw last
     * copied from the scroller.
     */
    private void onStartTouchEvent(MotionEvent event) {
        isDragging = true;
        lastFingerPosition = getEventPosition(event);
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.clear();
        velocityTracker.addMovement(event);

        scroller.abortAnimation();

        // Stops parent containers from intercepting the rest of the gesture, for example to scroll
        // themselves.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        dispatch_onStartTrackingTouch();
    }

    /**
     * Moves valuePx by the finger travel between two events; horizontally, a finger going from
     * x=100 to x=80 gives delta 20 and raises the value.
     */
    private void onMoveTouchEvent(MotionEvent event) {
        if (!isDragging) {
            return;
        }
        velocityTracker.addMovement(event);
        final float fingerPosition  = getEventPosition(event);

        // delta is the difference between two consecutive touch events;
        // the sign is inverted for the vertical orientation
        float delta = lastFingerPosition - fingerPosition;
        if (orientation == VERTICAL) {
            delta = -delta;
        }

        lastFingerPosition = fingerPosition;

        if (delta != 0f) {
            valuePx += delta;

            // Keeps the offset inside the configured bounds while dragging; a fling is bounded
            // separately by the scroller limits.
            if (valuePx > config.maxValuePx) {
                valuePx = config.maxValuePx;

            } else if (valuePx < config.minValuePx) {
                valuePx = config.minValuePx;
            }
            invalidate();
        }

        // Called even when delta is 0, since the dispatcher itself skips values equal to the last
        // reported one.
        dispatch_onValueChanged();
    }

    /**
     * Converts the finger speed at release into a fling that onDraw then plays out frame by frame.
     */
    private void onStopTouchEvent(MotionEvent event) {
        if (!isDragging) {
            return;
        }
        isDragging = false;

        // 1000 gives the velocity in pixels per second.
        velocityTracker.computeCurrentVelocity(1000);

        // Negate current velocity because the up direction is actually the negative scroller axis
        float velocity = -(orientation == HORIZONTAL ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity());

        // Cleanup velocity tracker
        velocityTracker.clear();
        velocityTracker.recycle();
        velocityTracker = null;

        // The vertical orientation scrolls in the opposite direction
        float scrollerSpeed = velocity;
        if (orientation == VERTICAL) {
            scrollerSpeed = -scrollerSpeed;
        }

        // Only the x axis of the scroller carries the value; the y start, speed and limits are all
        // 0, and the fling is clamped to minValuePx..maxValuePx.
        scroller.fling(
                (int) valuePx, 0,
                (int) scrollerSpeed, 0,
                config.minValuePx, config.maxValuePx,
                0, 0);

        invalidate();
        dispatch_onStopTrackingTouch();
    }

    @Override
    protected void drawableStateChanged() {
        // intentionally empty: drawable states are set while drawing the markers
    }

    @Override
    public boolean willNotDraw() {
        // so that our views are drawn (overrides extended View's behaviour)
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No configuration means no range or drawables, so nothing is drawn.
        if (config == null) {
            return;
        }

        // translates the canvas so that (0,0) coordinates are aligned to the top left
        // corner of the drawables area (where the markers will be drawn)
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // Midpoint of the marker axis, where the centre marker sits and where the current value is
        // shown.
        final float centerPx = availablePixels / 2f;


        /* Draw central marker */
        // TODO: contemplate to move this out of the scrolling seek bar view: passed as view param
        //       or managed through another component
        Drawable centerMarker = config.drawables.getCenterMarker();
        // The centre marker is drawn before the fling update below, so it does not move with the
        // value.
        if (centerMarker != null) {
            canvas.save();
            canvas.translate(orientation == HORIZONTAL ? centerPx : 0, orientation == VERTICAL ? centerPx : 0);
            //noinspection SuspiciousNameCombination
            if (orientation == VERTICAL) {
                canvas.rotate(-90, 0, 0); // changes canvas from horizontal to vertical
            }

            // Shifts back by half the drawable width so that the marker is centred on the axis
            // midpoint.
            canvas.translate(-SeekBarUtils.halfWidth(centerMarker), 0);
            centerMarker.draw(canvas);
            // Restores translation and orientation
            canvas.restore();
        }
        /* Draw central marker */



        /* Draws the markers */
        if (scroller.computeScrollOffset()) {
            // Requests the next frame while the fling runs; valuePx then follows the scroller and
            // each change is sent to the listener.
            invalidate();
            valuePx = scroller.getCurrX();
            dispatch_onValueChanged();
        }

        // In vertical mode, markers are placed at negated positions, which is why the visibility
        // test below uses negated bounds.
        float realValuePx = valuePx;
        if (orientation == VERTICAL) {
            realValuePx = -realValuePx;
        }

        // if close to 0, force 0
        if (!GeometryUtils.changed(getValue(), 0F, 0.05F)) {
            realValuePx = 0;
        }

        // Position of the left edge of the axis in marker space; with availablePixels 300 and a
        // value at 0 px, remainder is -150.
        float remainder = realValuePx - centerPx;

        // Splits the remainder into whole markers and a fraction; with markerDistance 40, offset
        // -3.75 gives markerIndex -3, since the int cast truncates toward zero, and displacement
        // 30.
        final float offset = remainder / config.markerDistance;
        int markerIndex = (int) offset;
        // That gives markerLocationPx -120 (marker -3) drawn at x=30, and marker 0 at 30 + 3 * 40
        // = 150, the centre; a positive remainder gives a negative displacement, so the first
        // marker is partly off the edge.
        final float displacement = -((offset - markerIndex) * config.markerDistance);

        // Approximate leftmost visible marker location taking in consideration the marker's displacement
        float markerLocationPx = remainder + displacement;

        // Pixels still to be filled with markers, including the leftmost marker.
        // The displacement is taken in consideration as the fragment is hidden by design
        float allocatedPixels = availablePixels - displacement;

        // Translate the screen to account for the leftmost marker displacement
        canvas.translate(orientation == HORIZONTAL ? displacement : 0, orientation == VERTICAL ? displacement : 0);

        // Steps one marker at a time until the axis length, including the displacement, is used
        // up.
        while ( allocatedPixels > 0 ) {

            // Draws only the markers inside the value range; the upper end is widened by
            // centerThreshold so that the marker at the maximum is still drawn.
            if (orientation == VERTICAL
                    ? markerLocationPx > -(config.maxValuePx + config.centerThreshold) && markerLocationPx <= -config.minValuePx
                    : markerLocationPx >= config.minValuePx && markerLocationPx < (config.maxValuePx + config.centerThreshold)) {
                // TODO if marker is one item, we can keep a reference and never call getDrawableAt(marker)
                Drawable item = config.drawables.getDrawableAt(markerIndex);

                if (item.isStateful()) {
                    // Marks as active the markers that lie strictly within centerThreshold on
                    // either side of the displayed value.
                    if (markerLocationPx > (realValuePx - config.centerThreshold) && markerLocationPx < (config.centerThreshold + realValuePx)) {
                        item.setState(STATE_ACTIVE);
                    } else {
                        item.setState(STATE_DEFAULT);
                    }
                }

                // Bounds are reset for each marker, since the same drawable may come back for
                // several indices.
                SeekBarUtils.setDrawableBoundaries(item, drawableMaxWidth, drawableMaxHeight);

                float width = SeekBarUtils.halfWidth(item);
                //noinspection SuspiciousNameCombination
                if (orientation == VERTICAL) {
                    // The rotation and translation are undone right after drawing, so the canvas
                    // is back on the main axis before the step to the next marker.
                    canvas.rotate(-90, 0, 0); // changes canvas from horizontal to vertical
                }
                canvas.translate(-width, 0);

                item.draw(canvas);

                // restore canvas after item drawn
                canvas.translate(width, 0);
                if (orientation == VERTICAL) {
                    canvas.rotate(90, 0, 0); // changes canvas back from vertical to horizontal
                }
            }

            // Index and location advance together, so getDrawableAt receives the index that
            // matches markerLocationPx / markerDistance.
            markerIndex++;

            // Draw doesn't actually increase left coordinate; instead it translates
            // the canvas by the specified amount
            canvas.translate(orientation == HORIZONTAL ? config.markerDistance : 0, orientation == VERTICAL ? config.markerDistance : 0);

            allocatedPixels -= config.markerDistance;
            markerLocationPx += config.markerDistance;
        }
        /* Draws the markers */
    }

    /**
     * Replaces the whole snapshot; valuePx is kept, so an old offset can lie outside new bounds
     * until the next drag clamps it.
     */
    public void setConfiguration(Configuration c) {
        config = new StaticConfiguration(c);
        invalidate();
    }

    /**
     * Converts pixels back to a value; valuePx 50 with markerValue 10 and markerDistance 20 gives
     * 10 * 50 / 20 = 25.
     */
    public float getValue() {
        if (config == null) {
            return 0;
        }
        return config.markerValue * valuePx / config.markerDistance;
    }

    /**
     * Ignored before setConfiguration, because the conversion needs the marker spacing; it does
     * not call invalidate or notify the listener.
     */
    public void setValue(float value) {
        if (config == null) {
            return;
        }
        lastReportedValue = value;
        valuePx = value * config.markerDistance / config.markerValue;
    }

    /**
     * Starts the new listener from the current value, so its first onValueChanged delta is
     * measured from this point.
     */
    public void setScrollingSeekBarChangeListener(ScrollingSeekBarChangeListener l) {
        listener = l;
        lastReportedValue = getValue();
    }

    private void dispatch_onStartTrackingTouch() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    private void dispatch_onStopTrackingTouch() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    private void dispatch_onValueChanged() {
        if (listener == null) {
            return;
        }
        float newValue = getValue();
        // Exact float comparison: a repeated value, such as a fling frame at the clamp limit,
        // sends nothing.
        if (newValue != lastReportedValue) {
            listener.onValueChanged(this, newValue, newValue - lastReportedValue);
            lastReportedValue = newValue;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setAvailablePixels();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        setAvailablePixels();
    }

    /**
     * Recomputed on every size or padding change, because both the marker axis length and the
     * drawable limits depend on the content area.
     */
    private void setAvailablePixels() {
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (orientation == HORIZONTAL) {
            drawableMaxHeight = viewHeight;
            drawableMaxWidth = viewWidth;
            availablePixels = viewWidth;
        } else {
            // orientation == VERTICAL => we paint over a turned graphic context
            drawableMaxHeight = viewWidth;
            drawableMaxWidth = viewHeight;
            availablePixels = viewHeight;
        }
    }


    // -------------------------------------------------------------------------------------------//
    // State
    // -------------------------------------------------------------------------------------------//

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves the offset in pixels rather than the value, so that restoring does not need the
        // configuration.
        Bundle ss = new Bundle();
        ss.putParcelable(SS_SUPER, super.onSaveInstanceState());
        ss.putFloat(SS_VALUE_PX, valuePx);
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Uses the saved offset only if both keys are present; any other state goes to the
        // superclass unchanged.
        if (state instanceof Bundle) {
            Bundle ss = (Bundle) state;
            if (ss.containsKey(SS_SUPER) &&
                    ss.containsKey(SS_VALUE_PX)) {
                super.onRestoreInstanceState(ss.getParcelable(SS_SUPER));
                valuePx = ss.getFloat(SS_VALUE_PX);
                return;
            }
        }
        super.onRestoreInstanceState(state);
    }

}
