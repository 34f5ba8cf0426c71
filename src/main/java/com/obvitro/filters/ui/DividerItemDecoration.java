/*
 * A RecyclerView decoration that reserves a gap after items through getItemOffsets and paints a
 * drawable into that gap after each attached child in onDraw, for either a vertical or a
 * horizontal list. setExtraSpace picks evenly spread item positions, and each occurrence adds one
 * pixel to that item's trailing gap. drawFirstAndLast chooses between giving the first item a
 * leading gap plus a trailing gap on every item, and giving no trailing gap to the last item. For
 * horizontal lists, setEmptyPixelsLeftRight adds fixed extra space at the ends.
 */
package com.obvitro.filters.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
	public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

	private Drawable drawable;
	private int dividerSize;
	private int orientation;
	/**
	 * When true, the first item gets a leading gap and every item a trailing one; when false, the
	 * last item gets no trailing gap.
	 */
	private boolean drawFirstAndLast = false;

	private int extraLeft = 0;
	private int extraRight = 0;
	/**
	 * Item positions that receive one extra pixel per occurrence; a position can appear more than
	 * once.
	 */
	private int[] extraPixelsPos;
	
	public DividerItemDecoration(int orientation, int dividerSize, Drawable drawable) {
		this.dividerSize = dividerSize;
		this.drawable = drawable;
		setOrientation(orientation);
	}

	public DividerItemDecoration(int orientation, int dividerSize, Drawable drawable, boolean drawFirstAndLast) {
		this(orientation, dividerSize, drawable);
		this.drawFirstAndLast = drawFirstAndLast;
	}

	public void setOrientation(int orientation) {
		// Only the two LinearLayoutManager orientations are accepted.
		if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}

	/**
	 * Spreads divisor marks over positions 0..itemCount-1. Example: divisor 3, itemCount 7 gives
	 * step 2 and marks 0, 2 and 4. Divisor 4, itemCount 3 gives step 0.5 and marks 0, 1, 1 and 2,
	 * so position 1 gains 2 px. A negative divisor clears the marks; itemCount of 1 or less keeps
	 * the previous ones.
	 */
	public void setExtraSpace(int divisor, int itemCount){
		if(divisor < 0){
			extraPixelsPos = null;
			return;
		}
		int div = itemCount - 1;
		if(div <= 0) return;
		extraPixelsPos = new int[divisor];
		float step = div / (float)divisor;
		for(int i = 0; i < extraPixelsPos.length; i++){
			extraPixelsPos[i] = Math.round(i * step);
		}
	}

	public int getExtraPixelsForPosition(int pos){
		// Negative positions get nothing.
		if(extraPixelsPos == null || pos < 0) return 0;
		int ret = 0;
		// Counts every occurrence, so duplicate marks add up.
		for(int i : extraPixelsPos){
			if(i == pos) ret++;
		}
		return ret;
	}

	/**
	 * Left space applies only to the first item in horizontal lists with drawFirstAndLast; right
	 * space applies only to non-last horizontal items without it.
	 */
	public void setEmptyPixelsLeftRight(int left, int right) {
		extraLeft = left;
		extraRight = right;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (orientation == VERTICAL_LIST) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	/**
	 * The divider spans the padded width directly below each child's bottom margin, dividerSize
	 * tall.
	 */
	public void drawVertical(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + dividerSize;
			drawable.setBounds(left, top, right, bottom);
			drawable.draw(c);
		}
	}

	/**
	 * The divider spans the padded height directly right of each child's right margin, dividerSize
	 * wide.
	 */
	public void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int left = child.getRight() + params.rightMargin;
			final int right = left + dividerSize;
			drawable.setBounds(left, top, right, bottom);
			drawable.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		int position = parent.getChildPosition(view);
		// The last item is recognised against the adapter's total count, not the number of
		// attached children.
		boolean last = parent.getAdapter().getItemCount() == parent.getChildPosition(view) + 1;
		boolean first = position == 0;
		int extra = getExtraPixelsForPosition(position);

		if (drawFirstAndLast) {
			if (orientation == VERTICAL_LIST) {
				outRect.set(0, first ? dividerSize : 0, 0, dividerSize + extra);
			} else {
				outRect.set(first ? dividerSize + extraLeft : 0, 0, dividerSize + extra, 0);
			}
		} else {
			if (orientation == VERTICAL_LIST) {
				outRect.set(0, 0, 0, last ? 0 : dividerSize + extra);
			} else {
				outRect.set(0, 0, last ? 0 : dividerSize + extra + extraRight, 0);
			}
		}
	}
}
