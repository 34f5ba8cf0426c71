/*
 * Feeds a RecyclerView with filter previews grouped into colored sections. Each cell is a
 * FilterView that shows the shared source image run through one filter. No cells appear until
 * setImage supplies a non-empty path and a non-zero ratio, because getItemCount reports zero
 * before then. setImage also works out each cell's second dimension and schedules a low-priority
 * prefetch of every filter's preview. Taps come back from FilterView through onItemTap, which
 * either reports a reselect or moves the selected flag onto the tapped item and informs the
 * AdapterListener. The selection lives on the FilterItem objects inside items, and getSelected
 * scans for it.
 */
package com.obvitro.filters.ui;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvitro.filters.RS_EEFilter;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.VH> implements FilterView.OnTapListener, HighlightDecoration.Describer {

    /**
     * Holds the FilterView as the holder's root view, so binding reaches it directly without a
     * view lookup.
     */
    public static class VH extends RecyclerView.ViewHolder {

        FilterView view;

        public VH(FilterView view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * Section key for a group of filters, and also the highlight description drawn for it.
     * Equality and hash use only id, which s() sets to the title, so two sections with the same
     * title count as the same key.
     */
    public static class SectionKey extends ListSections.Range implements HighlightDecoration.Description {

        private String id;
        private int color;
        private int textColor;
        private String title;
        private String titleLand;

        @Override
        public boolean equals(Object o) {

            if (!(o instanceof SectionKey)) return false;

            return ((SectionKey) o).id.equals(id);
        }

        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }

        @Override
        public String titleHorizontal() {
            return title;
        }

        @Override
        public String titleVertical() {
            // Falls back to the full title when no short title is set; defaults() gives "Black &
            // White" the short form "B&W".
            return TextUtils.isEmpty(titleLand) ? title : titleLand;
        }

        @Override
        public int bgColor() {
            return color;
        }

        @Override
        public int textColor() {
            return textColor;
        }

        /**
         * Replaces the white text color set in s(); defaults() uses it for the section with the
         * white background.
         */
        public SectionKey blackText() {
            textColor = Color.BLACK;
            return this;
        }

        public SectionKey titleLand(String title) {
            titleLand = title;
            return this;
        }
    }

    /**
     * itemSize is the fixed cell dimension, used as the height when isHorizontal and as the width
     * otherwise. itemOtherSize is the other dimension, computed in setImage and clamped between
     * minItemOtherSize and maxItemOtherSize.
     */
    int itemSize;
    float imageRatio = 0f;
    String imagePath;
    int itemOtherSize;
    int maxItemOtherSize;
    int minItemOtherSize;
    AdapterListener listener;
    public ListSections<SectionKey, FilterItem> items = new ListSections<>();
    private boolean isHorizontal;

    public FilterAdapter(int itemSize, int maxItemOtherSize, int minItemOtherSize, boolean isHorizontal) {
        this.itemSize = itemSize;
        this.maxItemOtherSize = maxItemOtherSize;
        this.minItemOtherSize = minItemOtherSize;
        this.isHorizontal = isHorizontal;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        FilterView imageView = new FilterView(parent.getContext())
                .setImage(imagePath, isHorizontal ? itemOtherSize : itemSize, isHorizontal ? itemSize: itemOtherSize);

        return new VH(imageView);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        FilterItem item = items.getItemAt(position);
        holder.view.setOnTapListener(this);
        holder.view.setItem(item);
        holder.view.setContentDescription(item.getName());
    }

    @Override
    public int getItemCount() {
        // Cell sizes and image loads depend on the path and the ratio, so the list stays empty
        // until setImage has provided both.
        if (TextUtils.isEmpty(imagePath) || imageRatio == 0) return 0;
        return items.getItemsCount();
    }

    /**
     * The highlight decoration asks for each position's section key to get its titles and colors.
     */
    @Override
    public HighlightDecoration.Description descriptionAtPosition(int position) {
        return items.getKeyAt(position);
    }

    public FilterAdapter setListener(AdapterListener listener) {
        this.listener = listener;
        return this;
    }

    public FilterAdapter setImage(String imagePath, float imageRatio) {
        this.imagePath = imagePath;
        this.imageRatio = imageRatio;
        // Example with itemSize 200, ratio 1.5, max 300 and min 100: horizontal gives
        // (int)(200/1.5)=133, which is within range and kept; vertical gives 300, which passes
        // both clamps unchanged.
        itemOtherSize  = Math.min(maxItemOtherSize, (int)(isHorizontal ? itemSize / imageRatio : itemSize * imageRatio));
        itemOtherSize  = Math.max(minItemOtherSize, itemOtherSize);

        // Makes the list query getItemCount again, which was zero until now, and rebind its cells.
        notifyDataSetChanged();
        // The prefetch runs 333 ms later and reads the path and sizes as they are at that moment.
        warmUpPicassoCache();
        return this;
    }

    public FilterAdapter setItems(ListSections<SectionKey, FilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
        return this;
    }

    /**
     * FilterItem equality is by name, so a tap on the current selection is reported as a reselect;
     * any other tap goes through full selection with both flags false.
     */
    public void onItemTap(FilterView view, FilterItem item) {
        if(getSelected() != null && getSelected().equals(item)) {
            onItemReselected(view, item);
        } else {
            onItemSelected(view, item, false, false);
        }
    }

    /**
     * The listener is warned before any flag changes. The old selection is cleared before the new
     * one is set, so exactly one item ends up flagged if at most one was flagged before. A
     * Throwable thrown anywhere in the try block is ignored, so a failure in onItemWillBeSelected
     * leaves the old selection in place, but the list still refreshes.
     */
    public void onItemSelected(FilterView view, FilterItem item, boolean isProgrammatically, boolean shouldSnapToPosition){
        try {
            listener.onItemWillBeSelected(item);
            if (getSelected() != null) getSelected().setSelected(false);
            item.setSelected(true);
            listener.onItemSelected(item, isProgrammatically, shouldSnapToPosition);
        } catch (Throwable t) {}

        // Refreshes every cell so that both the old and the new selected cell redraw their overlay
        // and slider.
        notifyDataSetChanged();
    }

    protected void onItemReselected(FilterView view, FilterItem item) {
        listener.onItemReselected(item);
    }

    /**
     * Builds a label from the section title plus the item's 1-based place in its section. For
     * example, f("S3", "clara") is third in "Soft" and gives "Soft 3" when its method index is
     * non-negative. Items with a negative index get only the section title.
     */
    public String getFilterFullName(FilterItem filter) {
        int filterIndex = items.indexOf(filter);
        SectionKey section = items.getKeyAt(filterIndex);
        List<FilterItem> sectionItems = items.getRangeByKey(section);

        int filterSubIndex = sectionItems.indexOf(filter) + 1;
        return filter.getMethodIndex() >= 0 ? (section.title + " " + filterSubIndex) : section.title;
    }

    /**
     * Builds a new list of seven sections on every call. Every item starts at intensity 1.0, and
     * only the single item in "Original" starts selected.
     */
    public static ListSections<SectionKey, FilterItem> defaults() {
        return new ListSections<FilterAdapter.SectionKey, FilterItem>()
                .add(s("Original", 0xff4A4A4A), new Vector<FilterItem>(Arrays.asList(
                        f("", "original").setSelected(true)
                )))
                .add(s("Fresh", 0xff0088CC), new Vector<FilterItem>(Arrays.asList(
                        f("F1", "steph"),
                        f("F2", "punch"),
                        f("F3", "bright")
                )))
                .add(s("Soft", 0xffFF6666), new Vector<FilterItem>(Arrays.asList(
                        f("S1", "ailine"),
                        f("S2", "gee09"),
                        f("S3", "clara"),
                        f("S4", "eva")
                )))
                .add(s("Urban", 0xff666666), new Vector<FilterItem>(Arrays.asList(
                        f("U1", "boost"),
                        f("U2", "film"),
                        f("U3", "dani"),
                        f("U4", "street")
                )))
                .add(s("Life", 0xff22CC88), new Vector<FilterItem>(Arrays.asList(
                        f("L1", "food p"),
                        f("L2", "yellow"),
                        f("L3", "orange"),
                        f("L4", "vanilla")
                )))
                .add(s("Vintage", 0xffFFAA33), new Vector<FilterItem>(Arrays.asList(
                        f("V1", "earlgrey"),
                        f("V2", "wintage"),
                        f("V3", "kross"),
                        f("V4", "sting")
                )))
                .add(s("Black & White", 0xffffffff).blackText().titleLand("B&W"), new Vector<FilterItem>(Arrays.asList(
                        f("BW1", "noir"),
                        f("BW2", "capa"),
                        f("BW3", "don"),
                        f("BW4", "ansel"),
                        f("BW5", "wash")
                )));
    }

    /**
     * Maps an internal filter name to its short display name by going through each default item's
     * method index and back to a name. It returns the first match, such as "F1", or "" when the
     * input is empty or nothing matches. Each call builds a new defaults() list.
     */
    public static final String fancyFilterName(String filterName) {
        if (TextUtils.isEmpty(filterName)) return "";

        List<FilterItem> allValues = defaults().allValues();
        for (FilterItem filterItem : allValues) {
            if (filterName.equals(RS_EEFilter.nameFromMethodIndex(filterItem.getMethodIndex())))
                return filterItem.getName();
        }

        return "";
    }

    /**
     * id and title share one string, so section equality follows the title. The text color
     * defaults to opaque white.
     */
    public static SectionKey s(String title, int color) {
        SectionKey sectionKey = new SectionKey();
        sectionKey.id = sectionKey.title = title;
        sectionKey.color = color;
        sectionKey.textColor = 0xffffffff;
        return sectionKey;
    }

    /**
     * Items start at full intensity and unselected; RS_EEFilter looks up the method index from the
     * filter name.
     */
    public static FilterItem f(String name, String filterName) {
        return new FilterItem(name,  1.0f, false, RS_EEFilter.methodIndexFromName(filterName));
    }

    /**
     * Requests one preview for each filter index from 0 to methodCount()-1. It uses the same path,
     * width/height order and transformation as onCreateViewHolder, so the results land under the
     * cache keys the cells will use. fetch() loads into Picasso's cache without a target, and the
     * low priority lets visible cells load first.
     */
    Runnable warmUpPicassoCache = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < RS_EEFilter.methodCount() ; ++i) {
                FilterView.picasso(ColorKitActivity.app, imagePath, isHorizontal ? itemOtherSize: itemSize, isHorizontal ? itemSize : itemOtherSize, i)
                        .priority(Picasso.Priority.LOW)
                        .fetch();
            }
        }
    };

    /**
     * Linear scan that returns the first selected item, or null when none is selected; a single
     * tap calls it several times.
     */
    public FilterItem getSelected() {
        List<FilterItem> allValues = items.allValues();
        for (FilterItem filterItem : allValues) {
            if(filterItem.isSelected()) {
                return filterItem;
            }
        }

        return null;
    }

    public int getSelectedIndex() {
        FilterItem selected = getSelected();
        int i = items.indexOf(selected);

        return i;
    }

    /**
     * The bounds check uses getItemCount, so this returns null while no image is set, even when
     * items exist.
     */
    public FilterItem getItemAt(int position) {
        if (position < 0 || position >= getItemCount()) return null;
        return items.getItemAt(position);
    }

    public int getItemSize() {
        return itemSize;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one.
     */
    public void warmUpPicassoCache() {
        new Handler().postDelayed(warmUpPicassoCache, 333);
    }
}
