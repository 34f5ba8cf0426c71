/*
 * Text view that draws its text centered through its own StaticLayout. The layout is narrowed to
 * the smallest width that keeps the line count of a full-width layout, which evens out line
 * lengths. onSizeChanged rebuilds the layout and onDraw centers it.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import com.cybetor.obvitro.plus.utils.Tools;

public class BalancedTextView extends FallbackTextView{


	public BalancedTextView(Context context) {
		super(context);
	}

	public BalancedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BalancedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private StaticLayout staticLayout;
	float lineSpacing = 1;
	/**
	 * Line spacing passed to every StaticLayout: a multiplier of 1 plus 8sp of extra space per
	 * line.
	 */
	float lineSpacingExtra = Tools.sp2px(8);

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w > 0) {
			// Builds the layout only for a positive width, measured inside the horizontal padding.
			buildStaticLayout(w - (getPaddingLeft() + getPaddingRight()));
			setMeasuredDimension(staticLayout.getWidth(), staticLayout.getHeight());
		}
	}

	private void buildStaticLayout(int maxWidth) {
		getPaint().setColor(getCurrentTextColor());

		//Hide \n when avoiding orphans
		setText(getText().toString().replace("\n", " "));

		// First pass find the correct width with less lines

		staticLayout = new StaticLayout(getText(), getPaint(), maxWidth, Layout.Alignment.ALIGN_CENTER, lineSpacing, lineSpacingExtra, false);
		int rowCount = staticLayout.getLineCount();

		// Shrinks the width by one pixel per pass and builds a full layout each time. Suppose text
		// fits in two lines down to 180px and wraps to three at 179: the loop exits with maxWidth
		// at 178, and the +2 below brings it back to 180.
		while(staticLayout.getLineCount() == rowCount && maxWidth > 0){
			staticLayout = new StaticLayout(getText(), getPaint(), maxWidth, Layout.Alignment.ALIGN_CENTER, lineSpacing, lineSpacingExtra, false);
			maxWidth--;
		}

		// Need to add a bit to the correct width (no orphans)
		maxWidth+=2;
		staticLayout = new StaticLayout(getText(), getPaint(), maxWidth, Layout.Alignment.ALIGN_CENTER, lineSpacing, lineSpacingExtra, false);
	}

	@Override protected void onDraw(Canvas canvas) {
		if (staticLayout == null) {
			return;
		}

		int canvasWidth = canvas.getWidth();
		// Shifts the drawing by half of the spare canvas width, so the narrowed layout is
		// centered.
		int centerOffset = (canvasWidth - staticLayout.getWidth()) / 2;
		canvas.translate(centerOffset, 0);

		staticLayout.draw(canvas);
	}
}
