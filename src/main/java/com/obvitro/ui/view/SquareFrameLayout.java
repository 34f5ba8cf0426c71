/*
 * A FrameLayout that measures as a square by giving the parent the same measure spec for both
 * dimensions. The public widthPrio field picks whether width or height decides the size.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public boolean widthPrio = true;

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, with width EXACTLY 300px and height wrap_content, both dimensions are
        // measured as EXACTLY 300px. Changing widthPrio does not remeasure by itself; it takes
        // effect on the next measure pass.
        if(widthPrio) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }
}
