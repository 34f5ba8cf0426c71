/*
 * A marker-style seek bar view that draws one drawable per index from a Configuration and lets a
 * touch pick one index as the current position. Nothing is drawn or consumed by touch until
 * setConfiguration has been called. Touch events pass through start, move and stop handlers: move
 * maps the coordinate to an index using the same step and offset math that onDraw uses to place
 * markers, and it notifies the listener only when the index changes. While dragging, the selected
 * marker's text fades from half to full alpha and back again on release. The value is driven by a
 * ValueAnimator that onDraw polls. The position survives instance-state saving in a Bundle.
 */
package com.obvitro.filters.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.cybetor.obvitro.plus.R;

public class DiscreteSeekBar extends View {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Bundle keys used by onSaveInstanceState; onRestoreInstanceState reads the position only when
     * both keys are present.
     */
    private static final String SS_SUPER = "ScrollingSeekBar.ss.super";
    private static final String SS_POSITION = "ScrollingSeekBar.ss.position";

    private static final float DEFAULT_TEXT_SIZE = 32f;
    private static final float DEFAULT_TEXT_PAD = 8f;
    private static final int DEFAULT_TEXT_ANIM_TIME = 333;
    private static final int DEFAULT_TEXT_COLOR = Color.rgb(0xff, 0xff, 0xff);
    private static final int DEFAULT_ORIENTATION = HORIZONTAL;

    /**
     * These four state sets are applied to stateful markers in onDraw, and getBiggestState
     * measures each drawable under the same four sets.
     */
    private static final int[] STATE_SELECTED_PRESSED = new int[]{
            android.R.attr.state_selected, android.R.attr.state_pressed
    };
    private static final int[] STATE_SELECTED = new int[]{
            android.R.attr.state_selected
    };
    private static final int[] STATE_ACTIVE = new int[]{
            android.R.attr.state_active
    };
    private static final int[] STATE_DEFAULT = new int[]{
    };

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; move and stop handling are ignored
     * otherwise.
     */
    private boolean isDragging;

    private int orientation = DEFAULT_ORIENTATION;
    private int position = 0;
    private float textSize = DEFAULT_TEXT_SIZE;
    private float textPadding = DEFAULT_TEXT_PAD;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textAnimTime = DEFAULT_TEXT_ANIM_TIME;

	/**
	 * Length of the bar axis inside the padding (width for horizontal, height for vertical),
	 * recomputed on size or padding changes and shared by drawing and touch mapping.
	 */
	private int availablePixels;
    /**
     * Largest extent of the first and last drawables across the four states; half of each is inset
     * at the ends so the end markers fit inside availablePixels.
     */
    private float markerSizeFirst;
    private float markerSizeLast;
    private StaticConfiguration config;
    private OnPositionChangeListener listener;

    private ValueAnimator textOverlayAnimator;
    private Paint textOverlayPaint;
    /**
     * Current overlay alpha: 0x80 at rest, 0xff while dragging; it is the start value of the next
     * fade, so a fade reversed midway continues from where it was.
     */
    private int textOverlayLastValue = 0x80;
    private Rect textBounds = new Rect();

    public DiscreteSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Styled attributes fall back to the defaults above; the TypedArray must be recycled
            // after reading.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarkersSeekBar, 0, 0);
            orientation = a.getInt(R.styleable.MarkersSeekBar_mskb_orientation, DEFAULT_ORIENTATION);
            textSize = a.getDimension(R.styleable.MarkersSeekBar_mskb_textSize, DEFAULT_TEXT_SIZE);
            textPadding = a.getDimension(R.styleable.MarkersSeekBar_mskb_textPad, DEFAULT_TEXT_PAD);
            textColor = a.getColor(R.styleable.MarkersSeekBar_mskb_textColor, DEFAULT_TEXT_COLOR);
            textAnimTime = a.getInt(R.styleable.MarkersSeekBar_mskb_textAnimationTime, DEFAULT_TEXT_ANIM_TIME);
            a.recycle();
        }

        // The animator gets its values only in showOverlayText or hideOverlayText and has no
        // update listener; onDraw reads its animated value and keeps invalidating while it runs.
        textOverlayAnimator = new ValueAnimator();
        textOverlayAnimator.setDuration(textAnimTime);

        textOverlayPaint = new Paint();
        textOverlayPaint.setStyle(Paint.Style.FILL);
        textOverlayPaint.setTextSize(textSize);
        textOverlayPaint.setColor(textColor);
        textOverlayPaint.setTextAlign(Paint.Align.CENTER);
        textOverlayPaint.setAntiAlias(true);
    }

    @Override
    public boolean willNotDraw() {
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Without a configuration there are no markers to map to, so the event is not consumed.
        if (config == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN also runs a move so a tap selects the touched marker immediately; UP moves
                // before stopping so the release point counts.
                onStartTouchEvent(event);
                onMoveTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                onMoveTouchEvent(event);
                onStopTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMoveTouchEvent(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel stops tracking without applying the final coordinate.
                onStopTouchEvent(event);
                break;
        }
        return true; // always consume
    }

    /**
     * Coordinate along the bar axis, measured from the inner edge of the padding.
     */
    private float getEventPosition(MotionEvent event) {
        if (orientation == HORIZONTAL)
            return event.getX() - getPaddingLeft();
        else
            return event.getY() - getPaddingTop();
    }

    private void onStartTouchEvent(MotionEvent event) {
        isDragging = true;
        setPressed(true);
        invalidate();
        dispatch_onStartTrackingTouch();
    }

    private void onMoveTouchEvent(MotionEvent event) {
        if (!isDragging) return;
        final float step = getStep();
        float eventPosition = getEventPosition(event);
        // Clamp to the bar, then shift by half the first marker so 0 is the first marker's centre.
        // Example: availablePixels 500, both end markers 20 px wide, 5 markers gives a step of
        // 120. A touch at 260 becomes 250, and round(250/120) = 2.
        eventPosition = Math.max(0, Math.min(availablePixels, eventPosition));
        eventPosition -= markerSizeFirst / 2f;
        int newPos = Math.round(eventPosition / step);
        if (newPos >= config.numOfMarkers)
            newPos = config.numOfMarkers - 1;
        else if (newPos < 0)
            newPos = 0;
        // Vertical markers are drawn from the bottom up while the coordinate grows downward, so
        // the index is mirrored: with 5 markers, a touch near the top (index 0) becomes 4.
        if (orientation == VERTICAL)
            newPos = config.numOfMarkers - newPos - 1;
        // The listener fires and the view redraws only on a real change, not on every move event.
        if (newPos != position) {
            position = newPos;
            dispatch_onPositionChanged();
            invalidate();
        }
    }

    private void onStopTouchEvent(MotionEvent event) {
        if (!isDragging) return;
        isDragging = false;
        setPressed(false);
        invalidate();
        dispatch_onStopTrackingTouch();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        if (config == null) return;

        c.save();

        // translate to the start of the available area, centered across the bar;
        // markers are then spaced by the step between the first and last marker centers

        if (orientation == HORIZONTAL)
            c.translate(getPaddingLeft(), getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
        else
            c.translate(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f, getPaddingTop());

        Drawable drawable;
        // Per marker state: the current index is selected (plus pressed while touched); indices
        // between the centre index and the position are active. Example: centre 2, position 5
        // marks 2, 3 and 4 active; position 0 marks 1 and 2.
        for (int i = 0; i < config.numOfMarkers; i++) {
            drawable = config.config.getDrawableAt(i);
            if (drawable.isStateful()) {
                if (i == position && isPressed())
                    drawable.setState(STATE_SELECTED_PRESSED);
                else if (i == position)
                    drawable.setState(STATE_SELECTED);
                else if (isDrawableAtPositionActive(i))
                    drawable.setState(STATE_ACTIVE);
                else
                    drawable.setState(STATE_DEFAULT);
            }
            SeekBarUtils.setDrawableCentralBoundaries(drawable, Integer.MAX_VALUE, Integer.MAX_VALUE);
            c.save();
            // Each marker is drawn in its own saved canvas state so its translation and rotation
            // do not accumulate into the next one.
            float off = getIndexOffset(i);
            if (orientation == HORIZONTAL)
                c.translate(off, 0);
            else {
                // Vertical offsets run upward from the bottom of the bar, and the -90° rotation
                // turns each drawable to lie along the vertical axis.
                c.translate(0f, availablePixels - off);
                c.rotate(-90f, 0, 0);
            }
            drawable.draw(c);
            c.restore();
        }

        // Restored before the text so the overlay is positioned in view coordinates rather than in
        // the bar-centred frame.
        c.restore();

        Object animatedValue = textOverlayAnimator.getAnimatedValue();
        // Before any animation has values the animated value is not an Integer, so the resting
        // 0x80 alpha is used.
        if (animatedValue instanceof Integer) {
            textOverlayLastValue = (int) animatedValue;
        } else {
            textOverlayLastValue = 0x80;
        }

        if (textOverlayLastValue > 0) {
            textOverlayPaint.setAlpha(textOverlayLastValue);

            String text = config.config.getTextAt(position);
            if (text == null || TextUtils.isEmpty(text)) return;
            // dx is the text baseline's y coordinate: one text size plus padding below the top of
            // the view.
            float dx = textPadding + textSize;
            float offx;
            // Horizontal text is centred (the paint uses CENTER alignment) over the selected
            // marker; vertical text is centred across the bar's width.
            if (orientation == HORIZONTAL)
                offx = getIndexOffset(position) + getPaddingLeft();
            else {
                offx = getPaddingLeft() + (c.getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            }

            textOverlayPaint.getTextBounds(text, 0, text.length(), textBounds);

            c.drawText(text, offx, dx, textOverlayPaint);
        }

        // With no update listener on the animator, repeated invalidation while it runs is what
        // advances the fade frame by frame.
        if (textOverlayAnimator.isStarted()) {
            invalidate();
        }
    }

	/**
	 * Distance between adjacent marker centres: the bar minus the two half end-markers, divided
	 * into numOfMarkers - 1 gaps. It assumes at least two markers.
	 */
	private float getStep() {
		return (availablePixels - markerSizeFirst / 2f - markerSizeLast / 2f) / (config.numOfMarkers - 1);
	}

    /**
     * Centre of marker index along the bar. With step 120 and a 20 px first marker, index 2 sits
     * at 120*2 + 10 = 250.
     */
    private float getIndexOffset(int index) {
        return getStep() * index + markerSizeFirst / 2f;
    }

    /**
     * An index is active when it lies between the centre index (inclusive) and the current
     * position (exclusive), on either side of the centre.
     */
    private boolean isDrawableAtPositionActive(int pos) {
        return pos >= config.centerIndex && pos < position || pos <= config.centerIndex && pos > position;
    }

    /**
     * The marker count and centre index are copied once here, so later changes in the
     * Configuration need another call. The end markers are measured along the current orientation.
     */
    public void setConfiguration(Configuration configuration) {
        config = new StaticConfiguration(configuration);
        markerSizeFirst = getBiggestState(configuration.getDrawableAt(0));
        markerSizeLast = getBiggestState(configuration.getDrawableAt(config.numOfMarkers - 1));
        invalidate();
    }

    /**
     * A null drawable counts as 1 px. Measuring leaves the drawable in STATE_DEFAULT; onDraw sets
     * the state again for stateful drawables.
     */
    private int getBiggestState(Drawable drawable) {
        if (drawable == null) return 1;
        int sizeSelectedPressed = getDrawableSize(drawable, STATE_SELECTED_PRESSED);
        int sizeSelected = getDrawableSize(drawable, STATE_SELECTED);
        int sizeActive = getDrawableSize(drawable, STATE_ACTIVE);
        int sizeDefault = getDrawableSize(drawable, STATE_DEFAULT);
        return Math.max(Math.max(sizeSelectedPressed, sizeSelected), Math.max(sizeActive, sizeDefault));
    }

    private int getDrawableSize(Drawable drawable, int[] state) {
        drawable.setState(state);
        return orientation == HORIZONTAL ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
    }


    /**
     * Start and stop only fade the overlay text; the listener receives only position changes.
     */
    private void dispatch_onStartTrackingTouch() {
        showOverlayText();
    }

    private void dispatch_onStopTrackingTouch() {
        hideOverlayText();
    }

    private void dispatch_onPositionChanged() {
        if (listener != null) listener.onPositionChanged(position);
    }

    public void setPositionChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Sets the index without notifying the listener and without a range check; onDraw passes it to
     * getTextAt, so it should stay within 0..numOfMarkers-1.
     */
    public void setPosition(int position) {
        if (this.position != position) {
            this.position = position;
            invalidate();
        }
    }

    private void showOverlayText() {
        // Fades from the current alpha up to full opacity.
        textOverlayAnimator.setIntValues(textOverlayLastValue, 0xff);
        textOverlayAnimator.start();
        invalidate();
    }

    private void hideOverlayText() {
        // Fades back to the 0x80 resting alpha, starting from wherever the last fade left off.
        textOverlayAnimator.setIntValues(textOverlayLastValue, 0x80);
        textOverlayAnimator.start();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // availablePixels depends on the view's size, so it is recomputed whenever the size
        // changes.
        calculateAvailablePixels();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        calculateAvailablePixels();
    }

    private void calculateAvailablePixels() {
        availablePixels = orientation == HORIZONTAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Intentionally empty: marker states are set explicitly in onDraw from position and
     * isPressed().
     */
    @Override
    protected void drawableStateChanged() {
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable(SS_SUPER, super.onSaveInstanceState());
        bundle.putInt(SS_POSITION, position);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Only a Bundle holding both keys is unpacked; any other state goes to the superclass
            // unchanged.
            if (bundle.containsKey(SS_SUPER) && bundle.containsKey(SS_POSITION)) {
                super.onRestoreInstanceState(bundle.getParcelable(SS_SUPER));
                position = bundle.getInt(SS_POSITION);
                return;
            }
        }
        super.onRestoreInstanceState(state);
    }

    public interface OnPositionChangeListener {
        void onPositionChanged(int currentPosition);
    }

    /**
     * Supplies the marker count, the centre index used for the active state, and the drawable and
     * overlay text for each index.
     */
    public interface Configuration {
        int getNumOfMarkers();

        int getCenterIndex();

        Drawable getDrawableAt(int pos);

        String getTextAt(int pos);
    }

    public static abstract class SimpleConfiguration implements Configuration {
        @Override
        public String getTextAt(int pos) {
            // Text is the signed offset from the centre index. Example: with centre 2, index 0
            // gives "-2", index 2 gives "0" and index 4 gives "+2".
            int val = pos - getCenterIndex();
            if (val > 0) {
                return "+" + Integer.toString(val);
            } else {
                return Integer.toString(val);
            }
        }

        @Override
        public int getCenterIndex() {
            return 0;
        }
    }

    /**
     * Holds the count and centre index read once in setConfiguration, together with the source
     * used for the per-index drawables and text.
     */
    private static class StaticConfiguration {
        final int numOfMarkers;
        final int centerIndex;
        final Configuration config;

        public StaticConfiguration(Configuration configuration) {
            config = configuration;
            numOfMarkers = configuration.getNumOfMarkers();
            centerIndex = configuration.getCenterIndex();
        }
    }
}
