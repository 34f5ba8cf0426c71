/*
 * Draws a row of dots whose per-dot colour and size scale come from a State, starting at
 * State.startX and centred vertically in the bounds. A caller hands in a new State. With
 * animation, a ValueAnimator runs the Evaluator from the current State to the new one over 300 ms
 * and feeds each interpolated State back through setState, which invalidates the drawable. At most
 * one animator is held in currentAnimator, and it is cancelled before a new one starts. size and
 * offset are used as pixels, exactly as passed.
 */
package com.obvitro.flexibleindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public class FlexibleIndicatorDrawable extends Drawable implements ViewPager.OnPageChangeListener {

    /**
     * Running transition, or null; replaced on each animated state change.
     */
    ValueAnimator currentAnimator = null;
    /**
     * Current dot layout; while null, nothing is drawn and the intrinsic width is 0.
     */
    State state;

    private final Paint paint;

    /**
     * Integer diameter of the dot in px
     */
    public final float size;

    /**
     * Integer offset (gap in between) in px
     */
    public final float offset;

    public FlexibleIndicatorDrawable(Context context, int size, int offset) {
        this.size = size;
        this.offset = offset;

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Animates only when there is a previous state to start from; otherwise the new state is
     * applied at once.
     */
    public FlexibleIndicatorDrawable setState(State state, boolean animate) {
        if (this.state != null && animate) {
            animate(new WeakReference<>(this), this.state, state);
        } else {
            setState(state);
        }

        return this;
    }

    public FlexibleIndicatorDrawable setState(State state) {
        this.state = state;
        invalidateSelf();

        return this;
    }

    /**
     * Static, and holding only a WeakReference, so the animator's listeners do not keep the
     * drawable alive.
     */
    private static void animate(final WeakReference<FlexibleIndicatorDrawable> indicatorRef, final State state, final State stateNew) {
        final FlexibleIndicatorDrawable out = indicatorRef.get();
        if(out == null)
            return;

        // The catch also absorbs the NullPointerException thrown when no animator is running.
        try {
            out.currentAnimator.cancel();
            out.currentAnimator = null;
        } catch (Throwable t) {
        }

        // A fresh Evaluator is made for each animation, because an Evaluator keeps and reuses one
        // output State.
        final ValueAnimator animator = ValueAnimator.ofObject(new Evaluator(), state, stateNew);
        animator.setDuration(300);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // Each frame installs the Evaluator's shared State object, so the drawable
                    // holds one instance that is changed in place while the animation runs. Once
                    // the drawable has been collected, get() returns null and the exception is
                    // swallowed.
                    indicatorRef.get().setState((State) animation.getAnimatedValue());
                } catch (Throwable t) {
                    // eat it please
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Finishes on the exact target instance rather than on the Evaluator's last
                    // interpolated value.
                    indicatorRef.get().setState(stateNew);
                    indicatorRef.get().currentAnimator = null;
                } catch (Throwable t) {
                    // eat it please
                }
            }
        });
        animator.start();

        out.currentAnimator = animator;
    }

    public State _getState() {
        return state;
    }

    float totalSize() {
        return state == null ? 0 : totalSize(state.count());
    }

    float totalSize(int count) {
        // count diameters plus count - 1 gaps; 5 dots of 10 px with 4 px gaps give 66.
        return count * size + (count - 1) * offset;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();

        if(state == null) return;

        // A State built while the bounds had no width leaves the half-width term out of startX. It
        // is added here once, on the first draw, and the flag stops it from being added again.
        if(!state.isMeasured) {
            state.startX += b.width() / 2;
            state.isMeasured = true;
        }

        float x = state.startX, y = b.exactCenterY();

        int len = state.count();
        for(int i=0;i<len;i++)
        {
            paint.setColor(state.color[i]);
            // size[i] scales the diameter: 1 is a full dot, 0.5 a half-size dot, and 0 gives
            // radius 0.
            canvas.drawCircle(x, y, size * state.size[i] / 2, paint);
            // Dots advance by a fixed step even at size 0, so hidden dots still keep their slot.
            x += size + offset;
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) totalSize();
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
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setLevel(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The color and size arrays are expected to have the same length; count() reads that length
     * from color.
     */
    public static class State {
        public float startX;
        public int[] color;
        public float[] size;
        public boolean isMeasured;

        State(int count) {
            color = new int[count];
            size = new float[count];
            // Defaults to measured; FlexibleIndicatorProxy sets it to false when the bounds width
            // is still 0.
            isMeasured = true;
        }

        // readability sake
        int count() {
            return color.length;
        }
    }

    public static class Evaluator implements TypeEvaluator<State> {

        State state;
        ArgbEvaluator colorEval = new ArgbEvaluator();

        /**
         * Linearly interpolates dot sizes, dot colors and the start position between
         * <code>startValue</code> and <code>endValue</code>. Dots missing in one of the
         * states count as size 0 and color 0. The returned state is reused between calls.
         *
         * @param fraction       The fraction from the starting to the ending values
         * @param startValue     The state at which the animation should start
         * @param endValue       The state at which the animation should end
         * @return the interpolated state
         */
        @Override
        public State evaluate(float fraction, State startValue, State endValue) {
            // Covers the longer of the two states, so dots that are added or removed grow from, or
            // shrink to, size 0 and colour 0.
            int count = Math.max(startValue.count(), endValue.count());
            // The output State is allocated on the first call and then overwritten on every later
            // frame.
            if(state == null) {
                state = new State(count);
            }

            float start, end;
            int startC, endC;

            for(int i=0;i<count;i++) {

                start = end = 0;
                try {
                    start = startValue.size[i];
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                try {
                    end = endValue.size[i];
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                // Example: start 1, end 0.5 and fraction 0.5 give 0.75.
                state.size[i] = start + (end - start) * fraction;

                startC = endC = 0;
                try {
                    startC = startValue.color[i];
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                try {
                    endC = endValue.color[i];
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                // ArgbEvaluator interpolates each channel, alpha included, so a missing colour 0
                // fades the dot to transparent.
                state.color[i] = (int) colorEval.evaluate(fraction, startC, endC);
            }

            start = startValue.startX;
            end = endValue.startX;
            state.startX = start + fraction * (end - start);

            return state;
        }
    }
}
