/*
 * Lays the text out with StaticLayout at the content width and caches the result in a LayoutBuild
 * (full layout, shown layout, shown text). The cache is kept until a setter or expand clears it,
 * or until it is asked for a different width. onMeasure, onDraw and expand all get their layout
 * from build(). Touch handling hit-tests the cached shown layout to find the BubbleSpan under the
 * finger, keeps it pressed while the finger stays on it, and reports it to the listener on release
 * over the same span.
 */
package com.obvitro.chips;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows text with bubbles and tappable words ({@link BubbleSpan}s) and tells a listener which one
 * was tapped. The text can be cut to a number of lines, ending with a "more" text, until
 * {@link #expand(boolean)} is called; a shorter text can be given to show while it isn't
 * expanded.
 */
public class ChipsTextView extends View {

    public interface OnBubbleClickedListener {
        void onBubbleClicked(View view, BubbleSpan span);
    }

    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float lineSpacing = 1f;
    /**
     * Zero or less means no line limit; build() cuts only when this is positive.
     */
    private int maxLines = -1;
    private CharSequence moreText;
    private CharSequence text;
    private CharSequence truncatedText;
    private boolean expanded;
    private LayoutBuild layoutBuild;
    /**
     * The content width the cached build was made for; -1 forces the next build() to lay out
     * again.
     */
    private int builtWidth = -1;
    private OnBubbleClickedListener listener;
    private BubbleSpan pressedSpan;
    private ValueAnimator expandAnimator;
    /**
     * -1 lets onMeasure use the layout's height; any other value is the expand animation's current
     * height and overrides it.
     */
    private int animatedHeight = -1;

    public ChipsTextView(Context context) {
        this(context, null);
    }

    public ChipsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChipsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default text size of 14 sp until setTextPaint replaces the paint.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setText(CharSequence text) {
        setText(text, null);
    }

    /**
     * @param truncated shown instead of text until the view is expanded (null: text itself)
     */
    public void setText(CharSequence text, CharSequence truncated) {
        this.text = text;
        this.truncatedText = truncated;
        // A new text starts collapsed with nothing pressed; the animation is stopped so a stale
        // animated height can't size the new text.
        this.expanded = false;
        this.pressedSpan = null;
        cancelExpandAnimation();
        invalidateLayout();
    }

    public void setTextPaint(TextPaint paint) {
        this.textPaint = paint;
        invalidateLayout();
    }

    /**
     * @param spacing multiplier of the line height (1 is normal)
     */
    public void setLineSpacing(float spacing) {
        this.lineSpacing = spacing;
        invalidateLayout();
    }

    /**
     * Cuts the text to maxLines lines, ending with more (tapify it to let a tap expand the text).
     */
    public void setMaxLines(int maxLines, CharSequence more) {
        this.maxLines = maxLines;
        this.moreText = more;
        invalidateLayout();
    }

    /**
     * Shows the whole text; animated, the view grows to it.
     */
    public void expand(boolean animated) {
        if (expanded) return;
        // The height is read before invalidating, so the animation starts from what is currently
        // on screen.
        final int from = getHeight();
        expanded = true;
        invalidateLayout();
        // Without animation, or before the first layout, the requested relayout alone jumps to the
        // full height.
        if (!animated || from <= 0 || getWidth() <= 0) return;

        // expanded is already true here, so the shown layout is the full one; the build is cached
        // for the next onMeasure at the same width.
        LayoutBuild build = build(getWidth() - getPaddingLeft() - getPaddingRight());
        final int to = build.shown.getHeight() + getPaddingTop() + getPaddingBottom();
        cancelExpandAnimation();
        expandAnimator = ValueAnimator.ofInt(from, to);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (Integer) animation.getAnimatedValue();
                // On the last frame the override is dropped, so later measuring follows the layout
                // again.
                if (animation.getAnimatedFraction() >= 1f) animatedHeight = -1;
                requestLayout();
            }
        });
        expandAnimator.start();
    }

    public LayoutBuild getLayoutBuild() {
        return layoutBuild;
    }

    public void setOnBubbleClickedListener(OnBubbleClickedListener listener) {
        this.listener = listener;
    }

    private void cancelExpandAnimation() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator = null;
        }
        animatedHeight = -1;
    }

    private void invalidateLayout() {
        layoutBuild = null;
        builtWidth = -1;
        requestLayout();
        invalidate();
    }

    private StaticLayout layout(CharSequence source, int width) {
        // Padding wider than the view would give a negative width, so it is clamped to 0; without
        // include-pad the height follows the line metrics only.
        return StaticLayout.Builder.obtain(source, 0, source.length(), textPaint, Math.max(0, width))
                .setLineSpacing(0f, lineSpacing)
                .setIncludePad(false)
                .build();
    }

    private LayoutBuild build(int width) {
        if (layoutBuild != null && builtWidth == width) return layoutBuild;

        CharSequence full = text == null ? "" : text;
        StaticLayout fullLayout = layout(full, width);
        CharSequence shownText = full;
        StaticLayout shownLayout = fullLayout;

        if (!expanded) {
            CharSequence base = truncatedText != null ? truncatedText : full;
            StaticLayout baseLayout = layout(base, width);
            // Example with maxLines 3: a base of 5 lines is cut; a shorter truncated text of 2
            // lines gets the more text appended; a full text that fits is shown as is.
            boolean tooLong = maxLines > 0 && baseLayout.getLineCount() > maxLines;
            // Shortened is judged by length alone.
            boolean shortened = base.length() < full.length();
            if (tooLong) {
                shownText = cut(base, width);
            } else if (shortened && moreText != null) {
                shownText = new SpannableStringBuilder(base).append(moreText);
            } else {
                shownText = base;
            }
            // The identity check reuses the full layout when the shown text is the full text.
            shownLayout = shownText == full ? fullLayout : layout(shownText, width);
        }

        layoutBuild = new LayoutBuild(fullLayout, shownLayout, shownText);
        builtWidth = width;
        return layoutBuild;
    }

    /**
     * The longest start of source that, followed by the more text, fits in maxLines lines. A cut
     * never splits a bubble.
     */
    private CharSequence cut(CharSequence source, int width) {
        CharSequence more = moreText != null ? moreText : "";
        // Only called when maxLines is positive, so maxLines - 1 is a valid line; the end of the
        // last allowed line is the first guess.
        int end = layout(source, width).getLineEnd(maxLines - 1);
        // The loop steps back one character at a time. At each step it moves out of any bubble,
        // trims trailing blanks, appends the more text and tests the line count. E.g. if the
        // second line ends at 57 and adding the more text makes three lines, it tries 56, 55 and
        // so on.
        while (end > 0) {
            end = outsideBubble(source, end);
            SpannableStringBuilder candidate = new SpannableStringBuilder(source, 0, end);
            // no blank before the more text
            while (candidate.length() > 0 && Character.isWhitespace(candidate.charAt(candidate.length() - 1))) {
                candidate.delete(candidate.length() - 1, candidate.length());
            }
            candidate.append(more);
            if (layout(candidate, width).getLineCount() <= maxLines) {
                return candidate;
            }
            end--;
        }
        // When no start of the text fits, only the more text is shown.
        return new SpannableStringBuilder(more);
    }

    private static int outsideBubble(CharSequence source, int offset) {
        if (!(source instanceof Spanned)) return offset;
        Spanned spanned = (Spanned) source;
        for (BubbleSpanImpl bubble : spanned.getSpans(offset, offset, BubbleSpanImpl.class)) {
            int start = spanned.getSpanStart(bubble);
            // Only a bubble strictly around the offset counts; e.g. a bubble over 40..50 moves an
            // end of 45 to 40, while an end of 40 or 50 stays.
            if (start < offset && spanned.getSpanEnd(bubble) > offset) {
                offset = start;
            }
        }
        return offset;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();

        if (widthMode != MeasureSpec.EXACTLY) {
            // as wide as the text's widest line, within what is allowed
            CharSequence full = text == null ? "" : text;
            // The desired width is measured on the full text without wrapping, even while a
            // truncated text is shown.
            int desired = (int) Math.ceil(Layout.getDesiredWidth(full, textPaint)) + horizontalPadding;
            // UNSPECIFIED takes the desired width unbounded.
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(desired, width) : desired;
        }

        LayoutBuild build = build(width - horizontalPadding);
        int height = build.shown.getHeight() + getPaddingTop() + getPaddingBottom();
        if (animatedHeight >= 0) height = animatedHeight;
        // resolveSize keeps the height within the parent's constraint.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LayoutBuild build = build(getWidth() - getPaddingLeft() - getPaddingRight());
        canvas.save();
        // The clip hides lines below the current height while the expand animation runs.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(getPaddingLeft(), getPaddingTop());
        build.shown.draw(canvas);
        canvas.restore();
    }

    private BubbleSpan spanAt(float x, float y) {
        // Only the cached build is used, so there is no hit before the first measure or draw, nor
        // after an invalidation until the next one.
        if (layoutBuild == null || !(layoutBuild.shownText instanceof Spanned)) return null;
        Layout layout = layoutBuild.shown;
        int px = (int) x - getPaddingLeft();
        int py = (int) y - getPaddingTop();
        if (py < 0 || py > layout.getHeight()) return null;
        int line = layout.getLineForVertical(py);
        // Taps beside a line's text, such as the empty end of a short line, hit nothing.
        if (px < layout.getLineLeft(line) || px > layout.getLineRight(line)) return null;
        int offset = layout.getOffsetForHorizontal(line, px);

        Spanned spanned = (Spanned) layoutBuild.shownText;
        // Spans one character either side are checked, since the offset found is the nearest
        // character boundary and may lie just before or after the span.
        for (BubbleSpan span : spanned.getSpans(Math.max(0, offset - 1), Math.min(spanned.length(), offset + 1), BubbleSpan.class)) {
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            float left = layout.getPrimaryHorizontal(start);
            // A span that reaches the end of the line ends at the line's right edge.
            float right = end >= layout.getLineEnd(line) ? layout.getLineRight(line) : layout.getPrimaryHorizontal(end);
            // The span must cover this line. When its start and end fall on different lines, any x
            // within the line's text counts; otherwise x must lie between its edges.
            if (layout.getLineForOffset(start) <= line && layout.getLineForOffset(Math.max(start, end - 1)) >= line
                    && (layout.getLineForOffset(start) != layout.getLineForOffset(end) || (px >= left && px <= right))) {
                return span;
            }
        }
        return null;
    }

    private void press(BubbleSpan span) {
        // At most one span is pressed at a time; the old one is released first.
        if (pressedSpan != null) pressedSpan.setPressed(false);
        pressedSpan = span;
        if (span != null) span.setPressed(true);
        invalidate();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                BubbleSpan span = spanAt(event.getX(), event.getY());
                // Touches that miss every span get the default handling, so the view's own click
                // handling still works.
                if (span == null) return super.onTouchEvent(event);
                press(span);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Sliding off the pressed span releases it for good, so that gesture can't report
                // a click.
                if (pressedSpan != null && spanAt(event.getX(), event.getY()) != pressedSpan) {
                    press(null);
                }
                return pressedSpan != null || super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_UP: {
                BubbleSpan span = pressedSpan;
                // The press is cleared before the listener runs. A click is reported only when the
                // finger is lifted over the span pressed on down.
                press(null);
                if (span != null && spanAt(event.getX(), event.getY()) == span) {
                    if (listener != null) listener.onBubbleClicked(this, span);
                    return true;
                }
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only clears the press, without reporting a click.
                press(null);
                return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
