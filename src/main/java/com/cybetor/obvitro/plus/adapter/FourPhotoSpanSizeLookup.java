/*
 * Packs photos into rows of one or two and records each cell's size and margins in the inherited
 * data list. recalculate sorts a copy of the input by aspect ratio. It starts each row with the
 * widest remaining photo and pairs it with the narrowest, closing the row when the pair would
 * reach totalWidth at baseHeight. addRow turns each finished row into GridData entries scaled to
 * span the width, then empties the row list for reuse. Margins are assigned last, after the
 * first/last row and column flags are final.
 */
package com.cybetor.obvitro.plus.adapter;

import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.sdk.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lays out photos in rows of at most two items, scaling each row to fill the total width.
 * NOTE: Just need to set LayoutParams yourself depending on the layoutManager
 */
public class FourPhotoSpanSizeLookup extends GridSpanSizeLookup {

    public FourPhotoSpanSizeLookup(final int spans, final float maxRowHeight) {
        super(spans, maxRowHeight);
    }

    public FourPhotoSpanSizeLookup(final int spans, final float maxRowHeight, final int spaceInBetweenRows, final int spaceInBetweenCols) {
        super(spans, maxRowHeight, spaceInBetweenRows, spaceInBetweenCols);
    }

    /**
     * chosenItems is appended to but never cleared, and it gains exactly the photos placed in
     * rows. The result holds one height per row, at most maxRowCount entries. With empty items or
     * a maxRowCount of 0, it returns an empty list and data stays empty.
     */
    public ArrayList<Float> recalculate(List<Photo> items, ArrayList<Photo> chosenItems, final int maxRowCount) {
        ArrayList<Float> rowHeights = new ArrayList<Float>();

        // data is rebuilt from scratch on every call, so cells from a previous layout never
        // remain.
        data.clear();
        ArrayList<Photo> rowList = new ArrayList<Photo>();
        float widthSoFar = 0F;

        // Sorting a copy leaves the caller's list in its original order.
        ArrayList<Photo> sortedItems = new ArrayList<Photo>(items);
        Collections.sort(sortedItems, ratioComparator);

        while (sortedItems.size() > 0 && rowHeights.size() < maxRowCount) {
            // Leads with the largest aspect ratio item
            Photo itemToAdd;
            if (rowList.size() == 0) {
                itemToAdd = sortedItems.remove(sortedItems.size() - 1);
            } else {
                itemToAdd = sortedItems.remove(0);
            }

            // The photo is recorded before anyone knows whether it fits. If it would start a row
            // beyond maxRowCount, it is removed again below.
            chosenItems.add(itemToAdd);
            float itemWidth = Tools.getPhotoWidth(itemToAdd, baseHeight);
            final float totalWidthSoFar = widthSoFar + itemWidth;

            // Always add an item if rowList is empty; a row holds at most two items.
            if ((totalWidthSoFar < totalWidth || rowList.size() == 0) && rowList.size() < 2) {
                rowList.add(itemToAdd);
                widthSoFar += itemWidth;
            } else {
                // The current row is closed, and the photo that did not fit starts the next one.
                // For example, with totalWidth 1000, a 700-wide first photo and a 400-wide second
                // give 1100, so the 700 stands alone and the 400 leads the next row.
                float rowHeight = addRow(rowList, widthSoFar);
                rowHeights.add(rowHeight);

                if (rowHeights.size() >= maxRowCount) {
                    // The photo just taken would open a row past the limit, so it is dropped to
                    // keep chosenItems matching the laid-out cells.
                    chosenItems.remove(chosenItems.size() - 1);
                    break;
                }

                rowList.add(itemToAdd);
                widthSoFar = itemWidth;
            }
        }
        // Handle final items.
        if (rowList.size() > 0 && rowHeights.size() < maxRowCount) {
            // Closes the row still open when the input runs out.
            float rowHeight = addRow(rowList, widthSoFar);
            rowHeights.add(rowHeight);
        }

        for (GridData gridData : data) {
            // Inner edges get half the gap each, so neighbours add up to the full space_col or
            // space_row, and outer edges get 0. For example, with space_col 10 in a two-photo row,
            // the first photo's right margin and the second's left margin are both 5.
            gridData.margins.set(
                    gridData.isFirstCol ? 0 : space_col / 2,
                    gridData.isFirstRow ? 0 : space_row / 2,
                    gridData.isLastCol ? 0 : space_col / 2,
                    gridData.isLastRow ? 0 : space_row / 2
            );
        }

        return rowHeights;
    }

    private float addRow(ArrayList<Photo> rowList, float widthSoFar) {
        // The previously added row is no longer the last one.
        int i = data.size() - 1;
        boolean doneChecking = false;
        // Walks back only over the trailing run of last-row cells, which is the previous row, and
        // stops at the first cell not flagged.
        while (!doneChecking && i >= 0) {
            if (data.get(i).isLastRow) {
                data.get(i).isLastRow = false;
                i--;
            } else {
                doneChecking = true;
            }
        }

        // potentially adjust row height depending on available space
        float spaceInBetween = space_col * (rowList.size() - 1);
        // Scales the row so its widths plus gaps fill totalWidth. For example, with totalWidth
        // 1000, space_col 10 and two photos summing 800 at baseHeight 200, the ratio is 990/800 =
        // 1.2375 and rowHeight is 247.5, stored as 247.
        float ratio = (totalWidth - spaceInBetween) / widthSoFar;
        float rowHeight = baseHeight * ratio;

        // This is checked before this row's cells are added, so only the first row built is
        // flagged.
        boolean isFirstRow = data.size() == 0;

        for (int j = 0; j < rowList.size(); j++) {
            Photo p = rowList.get(j);
            final GridData gridData = new GridData();
            // Widths and height are truncated to int, so a row can fall a few pixels short of
            // totalWidth.
            gridData.width = (int) Tools.getPhotoWidth(p, rowHeight);
            gridData.height = (int) rowHeight;
            gridData.isFirstCol = j == 0;
            gridData.isFirstRow = isFirstRow;
            gridData.isLastCol = j == rowList.size() - 1;
            gridData.isLastRow = true;
            data.add(gridData);
        }

        // recalculate relies on this clearing, because it adds the next photo to the same list
        // right after addRow returns.
        rowList.clear();
        return rowHeight;
    }

    Comparator<Photo> ratioComparator = new Comparator<Photo>() {
        @Override
        public int compare(Photo lhs, Photo rhs) {
            // Sorts in ascending order, so index 0 holds the smallest ratio and the last index the
            // largest. Float.compare places NaN after every number.
            return Float.compare(lhs.getAspectRatio(), rhs.getAspectRatio());
        }
    };

}
