package com.obvitro.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that keeps its text on a 4dp grid: the line height is rounded up to a multiple of
 * 4dp, and padding is added so that the first baseline and the total height fall on the grid.
 */
public class BaselineGridTextView extends AppCompatTextView {
    private final float fourDip;
    private int extraTopPadding = 0;
    private int extraBottomPadding = 0;

    public BaselineGridTextView(Context context) {
        this(context, null);
    }

    public BaselineGridTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BaselineGridTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4dp in pixels, for example 8px at density 2.
        fourDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // Called from the constructor, before a subclass's own field initializers have run.
        initialize(context, attrs, defStyleAttr, 0);
    }

    /**
     * Sets the line height from the current typeface and size; subclasses set those first.
     */
    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        computeLineHeight();
    }

    @Override public int getCompoundPaddingTop() {
        // measuring the text asks for this too, so the extra padding moves the text down
        return super.getCompoundPaddingTop() + extraTopPadding;
    }

    @Override public int getCompoundPaddingBottom() {
        return super.getCompoundPaddingBottom() + extraBottomPadding;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset so that the parent measure, which reads the compound padding, sees nothing left
        // over from the last pass.
        extraTopPadding = 0;
        extraBottomPadding = 0;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // The baseline is aligned first, because the top padding it adds changes the height that
        // is rounded next.
        height += ensureBaselineOnGrid();
        height += ensureHeightGridAligned(height);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    private void computeLineHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        float fontHeight = Math.abs(fm.ascent - fm.descent) + fm.leading;
        // e.g. a 19.5px font at density 2 (8px grid) gets 24px lines
        int alignedLineHeight = (int) ((fourDip * (float) Math.ceil(fontHeight / fourDip)) + 0.5f);
        // In that example the 4.5px difference is added to every line as spacing; a multiplier of
        // 1 leaves the size unchanged.
        setLineSpacing(alignedLineHeight - fontHeight, 1f);
    }

    private int ensureBaselineOnGrid() {
        float baseline = getBaseline();
        // For example, a baseline at 27px on an 8px grid is 3px over, so 5px is added above.
        float gridAlign = baseline % fourDip;
        if (gridAlign != 0) {
            extraTopPadding = (int) (fourDip - Math.ceil(gridAlign));
        }
        return extraTopPadding;
    }

    private int ensureHeightGridAligned(float height) {
        // Same rule for the total height: a height of 61px on an 8px grid gets 3px more below.
        float gridOverhang = height % fourDip;
        if (gridOverhang != 0) {
            extraBottomPadding = (int) (fourDip - Math.ceil(gridOverhang));
        }
        return extraBottomPadding;
    }
}
