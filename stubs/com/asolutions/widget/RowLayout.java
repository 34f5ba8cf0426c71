// Stand-in for com.asolutions.widget.RowLayout, which no registry serves here: a ViewGroup that
// lays its children out left to right in rows, starting a new row when the next child would not
// fit in the available width. Children in a row are android:horizontalSpacing apart and rows
// android:verticalSpacing apart (5px each when not given). Gone children are skipped.
package com.asolutions.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RowLayout extends ViewGroup {
    private static final int DEFAULT_HORIZONTAL_SPACING = 5;
    private static final int DEFAULT_VERTICAL_SPACING = 5;
    // must stay sorted by attribute id (horizontalSpacing 0x01010114 < verticalSpacing 0x01010115)
    private static final int[] ATTRS = {android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing};

    private final int horizontalSpacing;
    private final int verticalSpacing;

    public RowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            horizontalSpacing = a.getDimensionPixelSize(0, DEFAULT_HORIZONTAL_SPACING);
            verticalSpacing = a.getDimensionPixelSize(1, DEFAULT_VERTICAL_SPACING);
        } finally {
            a.recycle();
        }
    }

    /** Left plus right padding. */
    protected int getHorizontalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }

    /** Top plus bottom padding. */
    protected int getVerticalPadding() {
        return getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getHorizontalPadding());

        int widestRow = 0;
        int totalHeight = 0;
        int rowWidth = 0; // width used in the current row, including the spacing after its last child
        int rowHeight = 0;
        boolean hasRow = false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (rowWidth > 0 && rowWidth + childWidth > maxRowWidth) {
                // close the row and start the next one with this child
                widestRow = Math.max(widestRow, rowWidth - horizontalSpacing);
                totalHeight += rowHeight + verticalSpacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            hasRow = true;
            rowWidth += childWidth + horizontalSpacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        if (hasRow) {
            widestRow = Math.max(widestRow, rowWidth - horizontalSpacing);
            totalHeight += rowHeight;
        }

        int width = Math.max(widestRow + getHorizontalPadding(), getSuggestedMinimumWidth());
        int height = Math.max(totalHeight + getVerticalPadding(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int maxRowWidth = Math.max(0, r - l - getHorizontalPadding());
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > left && x - left + childWidth > maxRowWidth) {
                x = left;
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + horizontalSpacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }
}
