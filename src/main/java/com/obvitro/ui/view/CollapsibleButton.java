/*
 * Animates a button between an extended state that shows its text and a collapsed state that shows
 * only an icon, with the background shrinking toward the right edge. onMeasure records the full
 * width and the icon-only width. onSizeChanged places the icon and reapplies the animated values.
 * setState either applies the target values at once through setValues or plays runAnimation's
 * sequence of property animators, which drive the public setAnimation* setters by name; those
 * setters write fields that onDraw and the wrapped background read. The measuring, layout, drawing
 * and setState paths return early when there is no icon.
 */
package com.obvitro.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cybetor.obvitro.plus.drawables.DrawableWrapper;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.obvitro.features.base.R;
import com.obvitro.util.FontCache;

import java.util.ArrayList;
import java.util.List;

/**
 * A Button which implements collapsible effect with animation.
 */
public class CollapsibleButton extends FallbackButton {

    /**
     * Joined with hashCode() to form a per-instance key, so buttons with different hash codes use
     * separate Debounce entries.
     */
    private static final String ANIMATION_DEBOUNCE = CollapsibleButton.class.getCanonicalName();

    /**
     * Read after the parent constructor has applied the style; setAnimationTextAlpha scales it by
     * the text alpha so the shadow fades along with the text.
     */
    private final float originalElevation;
    /**
     * Last list passed to setTextColor. The text fade applies alpha through super.setTextColor, so
     * this baseline is left unchanged and can be restored exactly.
     */
    private ColorStateList originalColorStateList;

    /**
     * Replaced on every runAnimation; isAnimating checks whether it has started.
     */
    private AnimatorSet animatorSet;
    /**
     * The four step animators are kept after a run so a later runAnimation can find which step is
     * in progress and how long it has played. A step skipped with zero duration keeps its previous
     * animator.
     */
    private ObjectAnimator textFade;
    private ObjectAnimator bgCollapse;
    private ObjectAnimator bgFadeOut;
    private ObjectAnimator drawableFadeIn;
    /**
     * Icon drawn by onDraw; while it is null the collapse logic does nothing.
     */
    private Drawable drawable;
    /**
     * Caller's listener; internalOnClickListener forwards to it after recording the Debounce key.
     */
    private OnClickListener externalOnClickListener;

    // Dimen values
    private int collapsedWidth;
    /**
     * Width measured by the parent with the text, kept even while collapsed because the text is
     * still measured when faded.
     */
    private int extendedWidth;
    /**
     * How far the background's left edge moves when collapsed. Example: measured width 200, icon
     * 24 and padding 16 on each side give collapsedWidth 56 and widthDifference 144.
     */
    private int widthDifference;

    // Animation durations
    private int textFadeAnimationDuration = 150;
    /**
     * Defaults in milliseconds. initAttr can replace them, and runAnimation zeroes the two
     * background durations when no background is set.
     */
    private int backgroundSizeAnimationDuration = 233;
    private int drawableFadeAnimationDuration = 150;
    private int backgroundFadeAnimationDuration = 150;

    // State
    private boolean isCollapsed = false;

    // Animation sources
    private TimeInterpolator interpolatorSet = new AccelerateDecelerateInterpolator();

    // Other
    private final Rect drawableBounds = new Rect();

    public CollapsibleButton(Context context) {
        super(context);
        originalElevation = ViewCompat.getElevation(this);
    }

    public CollapsibleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(attrs);
        originalElevation = ViewCompat.getElevation(this);
    }

    public CollapsibleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(attrs);
        originalElevation = ViewCompat.getElevation(this);
    }

    /**
     * Called only by the two constructors that take attributes, so the one-argument constructor
     * starts with no icon until setImageDrawable.
     */
    private void initAttr(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CollapsibleButton);

        // Initial drawable
        drawable = typedArray.getDrawable(R.styleable.CollapsibleButton_src);
        // Vector drawable resource id, if provided
        int vectorDrawableId = typedArray.getResourceId(R.styleable.CollapsibleButton_vcSrc, -1);
        // If no drawable provided and vector drawable is provided, find it by id
        if (drawable == null && vectorDrawableId != -1) {
            // The vcSrc id is used only when src gave no drawable; -1 marks the attribute as
            // absent.
            drawable = VectorDrawableCompat.create(getResources(), vectorDrawableId, getContext().getTheme());
        }
        // Without an icon the method recycles and stops, so the durations and the font keep their
        // defaults.
        if (drawable == null) {
            typedArray.recycle();
            return;
        }

        // Animation duration
        textFadeAnimationDuration = typedArray.getInt(R.styleable.CollapsibleButton_textFadeDuration, textFadeAnimationDuration);
        // Each getInt falls back to the field's current value when the attribute is missing.
        backgroundSizeAnimationDuration = typedArray.getInt(R.styleable.CollapsibleButton_textFadeDuration, backgroundSizeAnimationDuration);
        drawableFadeAnimationDuration = typedArray.getInt(R.styleable.CollapsibleButton_textFadeDuration, drawableFadeAnimationDuration);
        backgroundFadeAnimationDuration = typedArray.getInt(R.styleable.CollapsibleButton_textFadeDuration, backgroundFadeAnimationDuration);

        // Text font
        String typefaceString = typedArray.getString(R.styleable.CollapsibleButton_textFontFace);
        // The attribute holds a font name, and ".ttf" is appended before the FontCache lookup; a
        // missing or empty value leaves the typeface unchanged.
        if (!TextUtils.isEmpty(typefaceString)) {
            Typeface typeface = FontCache.Companion.getTypeface(typefaceString + ".ttf", getContext());
            setTypeface(typeface);
        }

        typedArray.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels a running sequence so its animators stop calling the property setters on a
        // detached view; cancel also triggers onAnimationEnd on animatorListener.
        if (isAnimating()) {
            animatorSet.cancel();
        }
    }

    /**
     * Both background setters wrap the drawable in InternalWrap, which setAnimationBgWidth needs
     * in order to move the left edge. An already wrapped drawable is reused and null stays null.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(getWrapper(background));
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(getWrapper(background));
    }

    /**
     * The parent gets internalOnClickListener only when a listener is given, so passing null also
     * clears the parent's click handling.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        externalOnClickListener = onClickListener;
        if (externalOnClickListener != null) {
            super.setOnClickListener(internalOnClickListener);
        } else {
            super.setOnClickListener(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (drawable == null) {
            return;
        }

        // Get measured width
        extendedWidth = getMeasuredWidth();

        // Calculate width needed to show only the drawable
        collapsedWidth = drawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();

        // Calculate width difference
        widthDifference = extendedWidth - collapsedWidth;

        // Set width to be size of content if collapsed
        if (isCollapsed && !isAnimating()) {
            // Only a settled collapsed button is forced to icon width. While animating it keeps
            // the full width so the background can shrink inside it.
            setMeasuredDimension(collapsedWidth, getMeasuredHeightAndState());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (drawable == null) {
            return;
        }

        // During an animation only the background edge is refreshed for the new size. Otherwise
        // every animated value is set to match isCollapsed, and that needs the layout that has
        // just happened.
        if (isAnimating()) {
            setAnimationBgWidth(widthDifference);
        } else {
            setValues(isCollapsed);
        }

        // Compute drawable position
        drawableBounds.set(getPaddingLeft(), getPaddingTop(), collapsedWidth - getPaddingRight(), getBottom() - getTop() - getPaddingBottom());
        // The base box is the icon's width starting at the left padding. In the extended state it
        // moves right by widthDifference, so the icon sits at the right end where the collapsed
        // background ends up; with widthDifference 144 and left padding 16, its left edge is at
        // 160.
        if (!isCollapsed) {
            drawableBounds.offset(widthDifference, 0);
        }

        // Centers the icon when the box is larger than its intrinsic size. The box width equals
        // the intrinsic width, so x stays 0. With a box 40 high and an icon 24 high, y is 8 and
        // inset trims 8 from the top and the bottom.
        int w2 = drawable.getIntrinsicWidth();
        int h2 = drawable.getIntrinsicHeight();
        int w1 = drawableBounds.width();
        int h1 = drawableBounds.height();

        int x = 0;
        if (w2 < w1) x = (w1 - w2) / 2;
        int y = 0;
        if (h2 < h1) y = (h1 - h2) / 2;

        if (x > 0 || y > 0)
            drawableBounds.inset(x, y);

        drawable.setBounds(drawableBounds);
    }

    /**
     * Routed through the list overload so originalColorStateList is updated for both forms.
     */
    @Override
    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        originalColorStateList = colors;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (drawable == null) {
            return;
        }

        // Passes the button's pressed, focused and other states to the icon, so a state-list icon
        // follows the button.
        drawable.setState(getDrawableState());
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the icon here lets invalidations and scheduled frames from it reach this view.
        return super.verifyDrawable(who) || (drawable != null && who.equals(drawable));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        if (drawable == null) {
            return;
        }

        // The icon is drawn over the text with alpha animationDrawableFade. At 0, the extended
        // value, it is not drawn at all.
        if (animationDrawableFade == 0) {
            return;
        }

        drawable.setAlpha(animationDrawableFade);
        drawable.draw(canvas);
    }

    public void setImageDrawable(Drawable drawable) {
        // Replaces only the reference; the new icon gets its bounds from the next onSizeChanged
        // and its state from the next drawableStateChanged.
        this.drawable = drawable;
    }

    //region Public methods

    /**
     * Sets initial state of view. Also used for ability to animate.
     * Valid after view is measured.
     *
     * @param collapsed true for collapsed state, false for extended
     */
    public void setState(boolean collapsed) {
        if (drawable == null) {
            return;
        }

        // If state is equivalent, stop here to avoid unnecessary work
        if (collapsed && isCollapsed) {
            return;
        }
        if (!collapsed && !isCollapsed) {
            return;
        }

        // needsAnimation is true when Debounce.peek returns false for this button's key, and that
        // branch applies the values at once without animating. The animated branch runs only when
        // peek returns true; internalOnClickListener records this key on each click.
        boolean needsAnimation = !Debounce.peek(ANIMATION_DEBOUNCE + hashCode());

        // Updated before either branch, so onMeasure and animatorListener read the new state.
        isCollapsed = collapsed;

        // No animation run
        if (needsAnimation) {
            // Applies the end values; requestLayout then lets onMeasure force or release the icon
            // width.
            setValues(isCollapsed);
            requestLayout();
            invalidate();
        } else { // Animation needed, run it
            runAnimation(isCollapsed);
        }
    }

    /**
     * @return TRUE when state is CLOSED, FALSE for OPENED
     */
    public boolean getState() {
        return isCollapsed;
    }
    //endregion

    //region Animations
    private boolean isAnimating() {
        return animatorSet != null && animatorSet.isStarted();
    }

    /**
     * Instantly sets all values of animated properties, based on provided collapsed param.
     * NOTE: Values set requires layout in order to have result (setBackgroundWidth needs it)
     *
     * @param collapsed True to consider button in closed state, false otherwise.
     */
    private void setValues(boolean collapsed) {
        // Collapsed sets text and elevation to 0, the background edge to widthDifference, the icon
        // to opaque and the background to transparent; extended reverses each value. Bounds are
        // applied right away because no animation frame follows.
        if (collapsed) {
            setAnimationTextAlpha(0);
            setAnimationBgWidth(widthDifference, true);
            setAnimationDrawableFade(255);
            setAnimationBgFade(0);
        } else {
            resetAnimationTextAlpha();
            setAnimationBgWidth(0, true);
            setAnimationDrawableFade(0);
            setAnimationBgFade(255);
        }
    }

    /**
     * Builds one sequential run toward the target. Collapsing plays text fade, background shrink,
     * icon fade-in, background fade-out; extending plays the same steps in reverse order with
     * reversed targets. A step with zero duration gets no animator and keeps its current value.
     */
    private void runAnimation(boolean collapse) {
        // If there is background set
        boolean bgExists = getBackground() != null;

        // Set durations
        long textFadeDuration = textFadeAnimationDuration;
        // Without a background both background steps are skipped, so only the text and the icon
        // animate.
        long bgFadeDuration = bgExists ? backgroundFadeAnimationDuration : 0;
        long bgCollapseDuration = bgExists ? backgroundSizeAnimationDuration : 0;
        long drawableFadeDuration = drawableFadeAnimationDuration;

        // An interrupted run is reversed only as far as it got. The checks go through the running
        // sequence's steps in its own order, so the first match is the step in progress. That step
        // gets its elapsed time as its duration, steps it had not reached get 0, and finished
        // steps keep their full durations.
        if (isAnimating()) {
            if (collapse) {
                if (bgFadeOut != null && bgFadeOut.isStarted()) {
                    bgFadeDuration = bgFadeOut.getCurrentPlayTime();
                    bgCollapseDuration = 0;
                    textFadeDuration = 0;
                    drawableFadeDuration = 0;
                } else if (drawableFadeIn.isStarted()) {
                    // Example: an extend interrupted 60 ms into its icon fade gives the collapse a
                    // 60 ms icon fade-in and the full background fade-out, and skips the text and
                    // background-size steps.
                    drawableFadeDuration = drawableFadeIn.getCurrentPlayTime();
                    bgCollapseDuration = 0;
                    textFadeDuration = 0;
                } else if (bgCollapse != null && bgCollapse.isStarted()) {
                    bgCollapseDuration = bgCollapse.getCurrentPlayTime();
                    textFadeDuration = 0;
                } else if (textFade.isStarted()) {
                    textFadeDuration = textFade.getCurrentPlayTime();
                }
            } else {
                if (textFade.isStarted()) {
                    textFadeDuration = textFade.getCurrentPlayTime();
                    bgCollapseDuration = 0;
                    bgFadeDuration = 0;
                    drawableFadeDuration = 0;
                } else if (bgCollapse != null && bgCollapse.isStarted()) {
                    bgCollapseDuration = bgCollapse.getCurrentPlayTime();
                    bgFadeDuration = 0;
                    drawableFadeDuration = 0;
                } else if (drawableFadeIn.isStarted()) {
                    drawableFadeDuration = drawableFadeIn.getCurrentPlayTime();
                    bgFadeDuration = 0;
                } else if (bgFadeOut != null && bgFadeOut.isStarted()) {
                    bgFadeDuration = bgFadeOut.getCurrentPlayTime();
                }
            }
            // Cancelled before the new set is built so the two runs don't write the same
            // properties; the new animators start from the values the old run reached.
            animatorSet.cancel();
        }

        List<Animator> animators = new ArrayList<>(4);

        // When collapsing, animations are added in order; when extending, in reverse

        if (textFadeDuration > 0) {
            // The property name maps by reflection to setAnimationTextAlpha and
            // getAnimationTextAlpha. With only an end value the start is read from the getter, so
            // renaming either method breaks the animation; the same holds for the other three
            // steps.
            textFade = ObjectAnimator.ofFloat(this, "animationTextAlpha", collapse ? 0 : 1);
            textFade.setDuration(textFadeDuration);
            if (collapse) {
                animators.add(textFade);
            } else {
                // At the end of an extend the original color list is restored, replacing the
                // single alpha that withAlpha applied to every state.
                textFade.addListener(resetTextColor);
                animators.add(0, textFade);
            }
        }

        if (bgCollapseDuration > 0) {
            // The target widthDifference moves the background's left edge so that only the icon's
            // width stays covered.
            bgCollapse = ObjectAnimator.ofInt(this, "animationBgWidth", collapse ? widthDifference : 0);
            bgCollapse.setDuration(bgCollapseDuration);
            if (collapse) {
                animators.add(bgCollapse);
            } else {
                animators.add(0, bgCollapse);
            }
        }

        if (drawableFadeDuration > 0) {
            drawableFadeIn = ObjectAnimator.ofInt(this, "animationDrawableFade", collapse ? 255 : 0);
            drawableFadeIn.setDuration(drawableFadeDuration);
            if (collapse) {
                animators.add(drawableFadeIn);
            } else {
                animators.add(0, drawableFadeIn);
            }
        }

        if (bgFadeDuration > 0) {
            bgFadeOut = ObjectAnimator.ofInt(this, "animationBgFade", collapse ? 0 : 255);
            bgFadeOut.setDuration(bgFadeDuration);
            if (collapse) {
                animators.add(bgFadeOut);
            } else {
                animators.add(0, bgFadeOut);
            }
        }

        // The set passes its interpolator to each child. animatorListener makes the layout changes
        // at the start and the end.
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(interpolatorSet);
        animatorSet.addListener(animatorListener);
        animatorSet.playSequentially(animators);
        animatorSet.start();
    }

    //region Animated properties
    private float animationTextAlpha = 1;

    /**
     * Scales the alpha of the color for the current drawable state and applies it to the whole
     * original list. Example: an opaque color (alpha 255) at 0.5 gives 127. Elevation is scaled by
     * the same fraction on API 21 and up.
     */
    public void setAnimationTextAlpha(float alpha) {
        animationTextAlpha = alpha;

        // Set text color alpha
        int originalAlpha = originalColorStateList.getColorForState(getDrawableState(), originalColorStateList.getDefaultColor());
        int newAlpha = (int) (Color.alpha(originalAlpha) * alpha);
        super.setTextColor(originalColorStateList.withAlpha(newAlpha));

        // Set elevation alpha
        if (Build.VERSION.SDK_INT >= 21) {
            ViewCompat.setElevation(this, originalElevation * alpha);
        }
    }

    public float getAnimationTextAlpha() {
        return animationTextAlpha;
    }

    private void resetAnimationTextAlpha() {
        super.setTextColor(originalColorStateList);
        animationTextAlpha = 1;
    }

    private int animationBgWidth = 0;

    /**
     * Used by the animator; the rectangle is applied at draw time only.
     */
    public void setAnimationBgWidth(int width) {
        setAnimationBgWidth(width, false);
    }

    /**
     * Puts the background's left edge at width and keeps the right edge at the view width.
     * Example: width 144 on a view 200 wide leaves a background 56 wide. This works only on an
     * InternalWrap; applyToDrawable also sets the bounds immediately.
     */
    public void setAnimationBgWidth(int width, boolean applyToDrawable) {
        animationBgWidth = width;

        Drawable bg = getBackground();
        if (bg == null) return;

        if (bg instanceof InternalWrap) {
            InternalWrap wrap = (InternalWrap) bg;
            wrap.hack.set(width, 0, getRight() - getLeft(), getBottom() - getTop());
            if (applyToDrawable) {
                bg.setBounds(wrap.hack);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public int getAnimationBgWidth() {
        return animationBgWidth;
    }

    private int animationDrawableFade = 0;

    public void setAnimationDrawableFade(int alpha) {
        // Posts a redraw for the next frame so onDraw uses the new icon alpha.
        animationDrawableFade = alpha;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public int getAnimationDrawableFade() {
        return animationDrawableFade;
    }

    private int animationBgFade = 255;

    public void setAnimationBgFade(int alpha) {
        animationBgFade = alpha;
        // Sets the alpha on the current background, which is the InternalWrap when the background
        // was set through this class.
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setAlpha(animationBgFade);
        }
    }

    public int getAnimationBgFade() {
        return animationBgFade;
    }

    //endregion
    //endregion

    private static class InternalWrap extends DrawableWrapper {
        /**
         * Written by setAnimationBgWidth. While empty, as it is at creation, the wrapped drawable
         * keeps its own bounds.
         */
        public final Rect hack = new Rect();

        private InternalWrap(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(Canvas c) {
            // Reapplied on every draw, so the latest rectangle replaces any bounds set before
            // drawing.
            if (!hack.isEmpty()) {
                wrapped.setBounds(hack);
            }
            wrapped.draw(c);
        }
    }

    private static InternalWrap getWrapper(Drawable drawable) {
        if (drawable == null) return null;
        // An already wrapped drawable is returned as it is, so setting the current background
        // again doesn't nest wrappers.
        if (drawable instanceof InternalWrap)
            return (InternalWrap) drawable;
        return new InternalWrap(drawable);
    }

    //region Animation listeners
    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {

        // An extend requests layout when it starts, so the view reaches full width before the
        // background widens. A collapse requests it in onAnimationEnd, so the view shrinks to icon
        // width only after the steps finish, once isAnimating is false.
        @Override
        public void onAnimationStart(Animator animation) {
            // If extending, set layout right away
            if (!isCollapsed) {
                requestLayout();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // If collapsing, set layout in the end
            if (isCollapsed) requestLayout();
        }
    };

    private final Animator.AnimatorListener resetTextColor = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            resetAnimationTextAlpha();
        }
    };

    private final OnClickListener internalOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The key is recorded with 700 before the external listener runs, so any setState
            // called from that listener checks Debounce.peek after the key is set.
            Debounce.debounceByKey(ANIMATION_DEBOUNCE + CollapsibleButton.this.hashCode(), 700);
            if (externalOnClickListener != null) externalOnClickListener.onClick(view);
        }
    };
    //endregion
}
