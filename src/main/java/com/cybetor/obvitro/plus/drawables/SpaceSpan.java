/*
 * Reserves a fixed gap in text. The span reports the given size as the width of the replaced
 * characters and draws nothing there.
 */
package com.cybetor.obvitro.plus.drawables;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class SpaceSpan extends ReplacementSpan {

	private final int size;

	public SpaceSpan(int size){
		super();
		this.size=size;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// The width is the same for any text range, and the font metrics are left untouched.
		return size;
	}

	@Override
	public void draw(Canvas c, CharSequence charSequence, int start, int end, float x, int offsetTop, int y, int bottom, Paint paint) {
		/*
		 * Do nothing, nothing to draw
		 */
	}
}
