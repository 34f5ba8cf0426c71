/*
 * Lays items out in justified rows of equal height and gives each item a pixel width, height and
 * set of margins, which a GridLayoutManager, the item views and an item decoration all read.
 * recalculate first sizes items at baseHeight and packs them into a row until the next one would
 * reach contentWidth. addRow then scales that row so its items plus the column gaps fill
 * contentWidth, and appends one entry per item to the data list. getSpanSize, getData and
 * setLayoutParams read that list by position. The Ruler supplies each item's natural width and
 * height, and margins are set only after every row exists, because the first-row and last-row
 * flags depend on the neighbouring rows.
 */
package com.cybetor.obvitro.plus.adapter;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.features.base.R;
import com.obvitro.holdem.GenericPotatoAdapter;
import com.obvitro.sdk.Photo;

import java.util.ArrayList;
import java.util.List;

public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup implements GenericPotatoAdapter.SubscriptionListener {

    public static final String GRID_LOOKUP_SERVICE = GridSpanSizeLookup.class.getCanonicalName();

    /**
     * One entry per item, in list order. Every recalculate call rebuilds it from scratch, and
     * adapter positions index straight into it.
     */
    protected final ArrayList<GridData> data = new ArrayList<>();

    protected final int totalWidth;
    protected final float baseHeight;
    protected final int space_row;
    protected final int space_col;

    /**
     * Width that rows are justified to. The rest of totalWidth becomes the outer left and right
     * margins of the first and last column.
     */
    protected final int contentWidth;

    protected Ruler ruler;

    public GridSpanSizeLookup(int totalWidth, float baseHeight, int space_row, int space_col) {
        this.totalWidth = totalWidth;
        this.baseHeight = baseHeight;
        this.space_row = space_row;
        this.space_col = space_col;
        // Content uses the full width, so the outer margins come out as zero.
        this.contentWidth = totalWidth;
        // PhotoRuler casts each item to Photo, so a list of any other type needs setRuler or the
        // constructor that takes a Ruler.
        this.ruler = new PhotoRuler();
    }

    public GridSpanSizeLookup(int totalWidth, int contentWidth, float baseHeight, int space_row, int space_col) {
        this.totalWidth = totalWidth;
        this.baseHeight = baseHeight;
        this.space_row = space_row;
        this.space_col = space_col;
        this.contentWidth = contentWidth;
        this.ruler = new PhotoRuler();
    }

    public GridSpanSizeLookup(int totalWidth, int contentWidth, float baseHeight, int space_row, int space_col, Ruler ruler) {
        this.totalWidth = totalWidth;
        this.baseHeight = baseHeight;
        this.space_row = space_row;
        this.space_col = space_col;
        this.contentWidth = contentWidth;
        this.ruler = ruler;
    }

    public GridSpanSizeLookup(int totalWidth, float baseHeight) {
        // No gaps between rows or columns.
        this(totalWidth, baseHeight, 0, 0);
    }

    /**
     * Set your custom ruler in case you're using anything different than Photo objects
     * @param ruler
     */
    public void setRuler(Ruler ruler) {
        this.ruler = ruler;
    }

    @Override
    public int getSpanSize(int position) {
        // Positions with no layout data, such as those before the first recalculate, take zero
        // spans.
        if(position < data.size()) {
            GridData data = this.data.get(position);
            // Span size is the item plus its horizontal margins, in the same pixel units as
            // totalWidth, and is capped at totalWidth so one item never asks for more than a full
            // row.
            return Math.min(data.width + data.margins.left + data.margins.right, totalWidth);
        } else {
            return 0;
        }
    }

    public GridData getData(int position) {
        if(position < data.size()) {
            return data.get(position);
        } else {
            // An out-of-range position gets a fresh zero-sized entry with zero margins, and that
            // entry is not stored.
            return new GridData();
        }
    }

    public GridData setLayoutParams(View view, View view1, int position) {
        GridData gridData = getData(position);
        setLayoutParams(view, view1, gridData);
        return gridData;
    }

    public static void setLayoutParams(View view, View view1, GridData gridData) {
        // The tag lets GridSpacingItemDecoration read this entry's margins. The outer view is
        // sized to the item plus all margins, the inner view to the bare item width, and both
        // views must have MarginLayoutParams.
        view.setTag(R.id.grid_span_size_lookup_tag_id, gridData);
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        layoutParams.width = gridData.width + gridData.margins.left + gridData.margins.right;
        layoutParams.height = gridData.height + gridData.margins.top + gridData.margins.bottom;
        layoutParams = ((ViewGroup.MarginLayoutParams) view1.getLayoutParams());
        layoutParams.width = gridData.width;
    }

    /**
     * Same as the two-view form, and the third view also gets the bare item width and the height
     * that includes the vertical margins.
     */
    public static void setLayoutParams(View view, View view1, View view2, GridData gridData) {
        setLayoutParams(view, view1, gridData);
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) view2.getLayoutParams());
        layoutParams.width = gridData.width;
        layoutParams.height = gridData.height + gridData.margins.top + gridData.margins.bottom;
    }

    /**
     * Returns one row height per row, top to bottom.
     */
    public ArrayList<Float> recalculate(List data) {
        ArrayList<Float> result = new ArrayList<>();
        this.data.clear();

        ArrayList<Object> row = new ArrayList<>();

        float currentRowWidth = 0;

        for (Object photo : (List<Object>) data) {
            float width = getObjectWidth(photo, baseHeight);

            // The test is strictly less than, so an item that would make the row exactly
            // contentWidth starts a new row. An empty row always takes the item, even one wider
            // than contentWidth.
            if (currentRowWidth + width < contentWidth || row.size() == 0) { // this photo fits in
                currentRowWidth += width;
                row.add(photo);
            } else {
                // addRow empties row, so the current item then becomes the first item of the next
                // row.
                float lastWidth = addRow(row, currentRowWidth);

                // the finished row's height goes into the result
                result.add(Float.valueOf(lastWidth));

                // clean up for a new row
                currentRowWidth = width;
                row.add(photo);
            }
        }

        // add whatever's left
        if (row.size() > 0) {
            float lastWidth = addRow(row, currentRowWidth);
            result.add(Float.valueOf(lastWidth));
        }

        // Example: totalWidth 1081 and contentWidth 1000 give 40 on the left and 41 on the right,
        // so the odd pixel goes to the right.
        int marginLeft = (totalWidth - contentWidth) / 2;
        int marginRight = totalWidth - contentWidth - marginLeft;
        for (GridData gridData : this.data) {
            // Outer edges get the side margins or zero. Inner edges get half a gap each, so two
            // neighbours together make one space_col or space_row, less a pixel when the gap is
            // odd.
            gridData.margins.set(
                    gridData.isFirstCol ? marginLeft : space_col / 2,
                    gridData.isFirstRow ? 0 : space_row / 2,
                    gridData.isLastCol ? marginRight : space_col / 2,
                    gridData.isLastRow ? 0 : space_row / 2);
        }

        return result;
    }

    /**
     * Turns one collected row into GridData entries and returns the row's height.
     */
    private float addRow(List row, float currentRowWidth) {
        int i = data.size() - 1;
        boolean shouldWork = true;
        // Walks back from the end and clears isLastRow on the previous row's entries, stopping at
        // the first entry without the flag, so only the newest row keeps it.
        while (shouldWork && i >= 0) {
            if (data.get(i).isLastRow) {
                data.get(i).isLastRow = false;
                i--;
            } else {
                shouldWork = false;
            }
        }
        // we have enough to calculate a row
        // so calculate...
        float totalRowSpaceWidth = space_col * (row.size() - 1);
        // Example: contentWidth 1000, space_col 10, baseHeight 200, and items 400x200 and 300x300
        // at base widths 400 and 200. That gives ratio 990/600 = 1.65, height 330, and widths 660
        // and 330.
        float realRatio = (contentWidth - totalRowSpaceWidth) / currentRowWidth;
        float lastHeight = baseHeight * realRatio; // this row's height is now known
        // Checked before this row's entries are added, so only the first row gets isFirstRow.
        boolean firstRow = this.data.size() == 0;
        for (int j = 0; j < row.size(); j++) {
            Object photo = row.get(j);
            GridData gd = new GridData();
            // Widths are truncated to int, so a row can fall a few pixels short of contentWidth.
            gd.width = (int) getObjectWidth(photo, lastHeight);
            gd.height = (int) lastHeight;
            gd.isFirstCol = j == 0;
            gd.isFirstRow = firstRow;
            gd.isLastCol = j == (row.size() - 1);
            gd.isLastRow = true;
            this.data.add(gd);
        }

        // clean up for a new row
        row.clear();
        return lastHeight;
    }

    @Override
    public void onListUpdated(List data) {
        // The row heights that recalculate returns are not used here.
        recalculate(data);
    }

    public int dataCount() {
        return data.size();
    }

    /**
     * Width the item would have at rowHeight while keeping its aspect ratio. A null item counts as
     * zero width but still gets an entry.
     */
    float getObjectWidth(Object photo, float rowHeight) {
        if(photo == null) {
            return 0;
        } else {
            return (ruler.getWidth(photo) * rowHeight) / ruler.getHeight(photo);
        }
    }

    public static class GridData {
        public int width; // item width
        public int height; // item height
        public Rect margins = new Rect(0, 0, 0, 0); // margins for the item

        public boolean isFirstCol;
        public boolean isFirstRow;

        public boolean isLastCol;
        public boolean isLastRow;

        public GridData() {}

    }

    /**
     * Applies the margins stored by setLayoutParams as item offsets, and gives views without that
     * tag no offsets.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridData stack = (GridData) view.getTag(R.id.grid_span_size_lookup_tag_id);
            if(stack != null) {
                Rect rect = stack.margins;
                outRect.set(rect);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * Reads the Photo's width and height, truncated to int.
     */
    private static class PhotoRuler implements Ruler {

        @Override
        public int getWidth(Object object) {
            return (int)((Photo) object).width;
        }

        @Override
        public int getHeight(Object object) {
            return (int)((Photo)object).height;
        }
    }

    public interface Ruler {

        public abstract int getWidth(Object object);

        public abstract int getHeight(Object object);
    }
}
