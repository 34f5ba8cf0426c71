/*
 * Draws coloured, titled section bands for a RecyclerView whose adapter implements Describer. In
 * the vertical layout, getItemOffsets reserves height plus dividerSize above the first item of
 * each section, and drawVertical paints a band into that gap. In the horizontal layout every item
 * gets that space below it, and drawHorizontal paints one band per section along the bottom edge,
 * stretched across all of that section's items. Section bounds come from each Description's start
 * and size, read as adapter positions. One Paint and TextPaint pair is recoloured for every band.
 */
package com.obvitro.filters.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.util.FontCache;

public class HighlightDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    Paint paint;
    TextPaint textPaint;
    /**
     * Any value other than VERTICAL_LIST takes the horizontal path in getItemOffsets and onDraw.
     */
    public int orientation;
    /**
     * height is the band thickness and dividerSize the gap between the band and the items, both in
     * canvas pixels. textLeftPadding shifts the title from the band's left edge.
     */
    int height, dividerSize, textLeftPadding;

    public HighlightDecoration(int orientation, int height, int dividerSize, int textSize, int textLeftPadding){
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        paint = new Paint();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textLeftPadding = textLeftPadding;

        paint.setStyle(Paint.Style.FILL);
        textPaint.setStyle(Paint.Style.FILL);

        textPaint.setTextSize(textSize);
        textPaint.setTypeface(FontCache.Companion.getSailecLight());

        this.height = height;
    }

    @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The adapter must implement Describer, or this cast throws ClassCastException.
        Describer helper = (Describer) parent.getAdapter();

        if( orientation == VERTICAL_LIST ) {
            int pos = parent.getChildPosition(view);
            Description des = helper.descriptionAtPosition( pos );
            // Only a section's first item gets the extra top inset, so one band sits above each
            // section rather than above every row.
            if(des.start() == pos) outRect.top += height + dividerSize;
        } else {
            outRect.bottom += height + dividerSize;
        }
    }

    @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if( orientation == VERTICAL_LIST ) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical( Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        Describer helper = (Describer) parent.getAdapter();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int pos = parent.getChildPosition(child);
            Description des = helper.descriptionAtPosition( pos );
            if(des.start() == pos) {
                // The band fills the inset reserved in getItemOffsets and stops dividerSize short
                // of the child. With a child top of 200, height 40 and dividerSize 2, the band
                // spans 158 to 198.
                final int top = child.getTop() - height - dividerSize;
                final int bottom = top + height;

                paint.setColor(des.bgColor());
                textPaint.setColor(des.textColor());

                c.drawRect(left, top, right, bottom, paint);
                // The text baseline is placed textSize below the band's top.
                c.drawText(des.titleVertical(), left + textLeftPadding, top + textPaint.getTextSize(), textPaint);
            }
        }
    }

    public void drawHorizontal( Canvas c, RecyclerView parent) {

        Describer helper = (Describer) parent.getAdapter();

        int childCount = parent.getChildCount();
        if( childCount == 0 ) return;

        // height from the bottom
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int top = bottom - height;
        // This is the adapter position of the leftmost visible child, used to count how many
        // section items have scrolled off before it.
        int firstPos = parent.getChildPosition( parent.getChildAt(0) );

        for (int i = 0; i < childCount; ) {
            View child = parent.getChildAt(i);
            Description des = helper.descriptionAtPosition( parent.getChildPosition(child) );

            paint.setColor(des.bgColor());
            textPaint.setColor(des.textColor());

            int left = child.getLeft();
            int right = child.getRight();

            // extend the section band over the children of the same section,
            // including the ones already scrolled off before the first visible child
            int s = 0;
            if( des.start() < firstPos ) s = firstPos - des.start(); // how many childs to cut
            int size = des.size();
            size -= s; // size minus offset s

            // Each hidden or following item counts as the current child's width plus dividerSize.
            // Example: start 3, size 5, firstPos 5, width 100 and dividerSize 4 give s 2, size 3,
            // extendLeft 208 and extendRight 208.
            int extendLeft = s * (right - left + dividerSize);
            int extendRight = (size - 1) * (right - left + dividerSize);

            left -= extendLeft; right += extendRight;

            // Jumps past this section's visible children to the first child of the next section,
            // so each section is drawn once.
            i+=size;

            c.drawRect(left, top, right, bottom, paint);
            c.drawText(des.titleHorizontal(), left + textLeftPadding, top + textPaint.getTextSize(), textPaint);
        }
    }

    public interface Describer {
        Description descriptionAtPosition(int pos);
    }

    public interface Description extends ListSections.IRange {
        String titleVertical();
        String titleHorizontal();
        int bgColor();
        int textColor();
    }
}
