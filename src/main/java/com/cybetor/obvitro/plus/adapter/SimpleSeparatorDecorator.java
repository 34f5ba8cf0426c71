/*
 * Gives every item the same fixed left, top, right and bottom offsets, and can optionally give the
 * item at adapter position 0 none.
 */
package com.cybetor.obvitro.plus.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Simple decorator used to set padding to items.
 */
public class SimpleSeparatorDecorator extends RecyclerView.ItemDecoration {

    private final int spaceLeft;
    private final int spaceRight;
    private final int spaceTop;
    private final int spaceBottom;
    private boolean disableHeaderSpacing = false;

    public SimpleSeparatorDecorator(int space) {
        this(space, space, space, space);
    }

    /**
     * Arguments run left, top, right, bottom, the same order as Rect.set.
     */
    public SimpleSeparatorDecorator(int spaceLeft, int spaceTop, int spaceRight, int spaceBottom) {
        this.spaceLeft = spaceLeft;
        this.spaceRight = spaceRight;
        this.spaceTop = spaceTop;
        this.spaceBottom = spaceBottom;
    }

    public SimpleSeparatorDecorator(int spaceLeft, int spaceTop, int spaceRight, int spaceBottom, boolean disableHeaderSpacing) {
        this(spaceLeft, spaceTop, spaceRight, spaceBottom);
        this.disableHeaderSpacing = disableHeaderSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An item with no adapter position reports NO_POSITION, which is not 0, so it gets the
        // normal spacing.
        if(disableHeaderSpacing && parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, 0, 0 ,0);
        } else {
            outRect.set(this.spaceLeft, this.spaceTop, this.spaceRight, this.spaceBottom);
        }
    }
}
