/*
 * Presents a wrapped RecyclerView adapter as the middle of a longer list, with rows of its own
 * above, between and below the wrapped items. rowKind classifies every position, and the
 * translation helpers map between this adapter's positions and the wrapped adapter's. Creation,
 * binding, ids, spans and clicks for item rows are therefore forwarded with the wrapped position,
 * while the extra rows are served here. Header and footer factories get their view types from a
 * registry that only grows. The extra rows use view types near Integer.MIN_VALUE and negative ids.
 * Changes in the wrapped adapter are re-announced shifted by the rows above, or as a full refresh
 * when sections or a custom view make that shift uneven.
 */
package com.obvitro.recyclerviewtools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obvitro.recyclerviewtools.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows another adapter's items with header and footer views around them, optional section views
 * between them (from an AbstractSectionAdapter), and a custom view (e.g. an empty state) in place
 * of them.
 *
 * Rows, top to bottom: headers, items (with sections), footers. In reverse order (for a reversed
 * layout manager) footers come first and headers last, so both still show at their visual ends.
 */
public class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The custom view is the only row shown; with any other behavior it takes the place of the
     * items and headers and footers stay.
     */
    public static final int CUSTOM_VIEW_REPLACES_ALL = 0;

    // view types of the rows this adapter adds, below any type of the wrapped adapter
    private static final int TYPE_CUSTOM_VIEW = Integer.MIN_VALUE;
    /**
     * Section view types are offset from here, which leaves room for 99000 of them below the
     * factory range. For example, section type 2 becomes Integer.MIN_VALUE + 1002.
     */
    private static final int TYPE_SECTION = Integer.MIN_VALUE + 1000;
    /**
     * Factory n gets Integer.MIN_VALUE + 100000 + n, numbered in order of first registration.
     */
    private static final int TYPE_FACTORY = Integer.MIN_VALUE + 100000;

    private static final int ROW_HEADER = 0;
    private static final int ROW_FOOTER = 1;
    private static final int ROW_CUSTOM = 2;
    private static final int ROW_SECTION = 3;
    private static final int ROW_ITEM = 4;

    /**
     * Receives every item row's create, bind, id and lifecycle call, always with positions in its
     * own numbering.
     */
    private final RecyclerView.Adapter wrapped;
    /**
     * May be null, in which case sectionCount() is 0 and there are no section rows.
     */
    private final AbstractSectionAdapter sections;
    private final ArrayList<ViewFactory> headers = new ArrayList<>();
    private final ArrayList<ViewFactory> footers = new ArrayList<>();
    /**
     * These two collections form a registry that typeOf keeps in step. The map gives a factory's
     * view type, and the list gives the factory for a type, indexed by type minus TYPE_FACTORY.
     */
    private final HashMap<ViewFactory, Integer> factoryTypes = new HashMap<>();
    private final ArrayList<ViewFactory> factoriesByType = new ArrayList<>();

    private View customView;
    /**
     * Any value other than CUSTOM_VIEW_REPLACES_ALL keeps headers and footers visible around the
     * custom view.
     */
    private int customViewBehavior = CUSTOM_VIEW_REPLACES_ALL;
    private boolean isReverseOrder;

    private RecyclerView clickRecycler;
    private OnItemClickListener onItemClickListener;

    public WrapAdapter(RecyclerView.Adapter adapter) {
        this(adapter, null);
    }

    public WrapAdapter(RecyclerView.Adapter adapter, AbstractSectionAdapter sectionAdapter) {
        wrapped = adapter;
        sections = sectionAdapter;
        // getItemId hands the wrapped adapter's item ids through, so this adapter reports stable
        // ids exactly when the wrapped one does. The setting is copied only here.
        super.setHasStableIds(adapter.hasStableIds());
        // Field initializers run before this constructor body, so forward already exists. From
        // here on, every change of the wrapped adapter reaches it.
        adapter.registerAdapterDataObserver(forward);
    }

    public RecyclerView.Adapter getWrapped() {
        return wrapped;
    }

    //
    // headers and footers
    //

    /**
     * Makes one view for a header or footer row; getLast() is the view made most recently.
     */
    public static abstract class ViewFactory {
        /**
         * Replaced each time make() runs, so after a row is rebuilt it points at the newest view.
         */
        private View last;

        protected abstract View create(ViewGroup parent);

        public View getLast() {
            return last;
        }

        View make(ViewGroup parent) {
            last = create(parent);
            return last;
        }
    }

    /**
     * Registers a factory on its first use. The type stays assigned after the factory is removed,
     * so adding the factory back reuses the same type and id.
     */
    private int typeOf(ViewFactory factory) {
        Integer type = factoryTypes.get(factory);
        if (type == null) {
            type = TYPE_FACTORY + factoriesByType.size();
            factoriesByType.add(factory);
            factoryTypes.put(factory, type);
        }
        return type;
    }

    public int getHeaderCount() {
        // When the custom view replaces everything, headers and footers stay in their lists but
        // count as zero rows.
        return showsHeadersAndFooters() ? headers.size() : 0;
    }

    public int getFooterCount() {
        return showsHeadersAndFooters() ? footers.size() : 0;
    }

    /**
     * Adds the header below the others; a header already shown is left where it is.
     */
    public void addHeaderFactory(ViewFactory factory) {
        addHeaderFactory(headers.size(), factory);
    }

    public void addHeaderFactory(int index, ViewFactory factory) {
        // A null or duplicate factory is ignored, so each factory has at most one row.
        if (factory == null || headers.contains(factory)) return;
        typeOf(factory);
        headers.add(index, factory);
        // Nothing is announced while the custom view replaces everything, because the header has
        // no row then.
        if (showsHeadersAndFooters()) notifyItemInserted(positionOfHeader(index));
    }

    /**
     * Removes the header, telling the RecyclerView about it when notify is true.
     */
    public void removeHeaderFactory(ViewFactory factory, boolean notify) {
        int index = headers.indexOf(factory);
        if (index < 0) return;
        // The position must be taken before the removal, because in reverse order it depends on
        // headers.size().
        int position = positionOfHeader(index);
        headers.remove(index);
        if (notify && showsHeadersAndFooters()) notifyItemRemoved(position);
    }

    public void addFooterFactory(ViewFactory factory) {
        if (factory == null || footers.contains(factory)) return;
        typeOf(factory);
        footers.add(factory);
        // Example: with 2 headers, 3 items and no sections, a first footer lands at row 5. In
        // reverse order it lands at row 0.
        if (showsHeadersAndFooters()) notifyItemInserted(positionOfFooter(footers.size() - 1));
    }

    //
    // custom view
    //

    /**
     * Shows the view (or none for null) as set by setCustomViewBehavior.
     */
    public void setCustomView(View view) {
        if (customView == view) return;
        customView = view;
        // Needs a full refresh because the row count and every position after the headers can
        // change.
        notifyDataSetChanged();
    }

    public void setCustomViewBehavior(int behavior) {
        if (customViewBehavior == behavior) return;
        customViewBehavior = behavior;
        // Without a custom view the behavior affects no row, so no refresh is needed.
        if (customView != null) notifyDataSetChanged();
    }

    public void setIsReverseOrder(boolean reverse) {
        if (isReverseOrder == reverse) return;
        isReverseOrder = reverse;
        notifyDataSetChanged();
    }

    private boolean showsHeadersAndFooters() {
        return customView == null || customViewBehavior != CUSTOM_VIEW_REPLACES_ALL;
    }

    //
    // positions
    //

    private int sectionCount() {
        return sections == null ? 0 : sections.getSectionCount();
    }

    /**
     * Rows of the items and sections, or of the custom view that replaces them.
     */
    private int middleCount() {
        if (customView != null) return 1;
        return wrapped.getItemCount() + sectionCount();
    }

    private int topCount() {
        return isReverseOrder ? getFooterCount() : getHeaderCount();
    }

    private int positionOfHeader(int index) {
        if (!isReverseOrder) return index;
        // Example in reverse order, with headers H0 and H1, one footer F0 and 3 items: F0 is at
        // row 0, the items at rows 1 to 3, H1 at row 4 and H0 at row 5. So positionOfHeader(0) = 1
        // + 3 + 1 = 5.
        return getFooterCount() + middleCount() + (headers.size() - 1 - index);
    }

    private int positionOfFooter(int index) {
        // Reverse order puts the last footer at row 0.
        if (isReverseOrder) return footers.size() - 1 - index;
        return getHeaderCount() + middleCount() + index;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + middleCount() + getFooterCount();
    }

    private int rowKind(int position) {
        int top = topCount();
        int middle = middleCount();
        // The rows above the middle are footers in reverse order and headers otherwise. The rows
        // below are the other kind.
        if (position < top) return isReverseOrder ? ROW_FOOTER : ROW_HEADER;
        if (position >= top + middle) return isReverseOrder ? ROW_HEADER : ROW_FOOTER;
        if (customView != null) return ROW_CUSTOM;
        return sectionAt(position - top) >= 0 ? ROW_SECTION : ROW_ITEM;
    }

    private ViewFactory factoryAt(int position, int kind) {
        int top = topCount();
        int bottomStart = top + middleCount();
        if (kind == ROW_HEADER) {
            // Example in reverse order: with bottomStart 4 and two headers, row 4 gives
            // headers.get(1) and row 5 gives headers.get(0).
            return isReverseOrder
                    ? headers.get(headers.size() - 1 - (position - bottomStart))
                    : headers.get(position);
        }
        return isReverseOrder
                ? footers.get(footers.size() - 1 - position)
                : footers.get(position - bottomStart);
    }

    /**
     * The section shown at this row of the middle part, or -1 when the row is an item.
     */
    private int sectionAt(int middlePosition) {
        int count = sectionCount();
        for (int i = 0; i < count; i++) {
            // Section i sits before wrapped item getSectionPosition(i) and is pushed down by the i
            // sections above it. So sections at wrapped positions 0 and 3 take middle rows 0 and
            // 4. The early break relies on section positions rising with i.
            int row = sections.getSectionPosition(i) + i;
            if (row == middlePosition) return i;
            if (row > middlePosition) break;
        }
        return -1;
    }

    /**
     * The wrapped adapter's position of the item at this row, or -1 when the row is not an item.
     */
    public int getWrappedPosition(int position) {
        if (rowKind(position) != ROW_ITEM) return -1;
        // Example with sections at wrapped positions 0 and 3: middle row 5 has the sections at
        // rows 0 and 4 above it. So before is 2 and the wrapped position is 3.
        int middlePosition = position - topCount();
        int count = sectionCount();
        int before = 0;
        for (int i = 0; i < count; i++) {
            if (sections.getSectionPosition(i) + i < middlePosition) before++;
            else break;
        }
        return middlePosition - before;
    }

    /**
     * This adapter's row of the wrapped item at that position.
     */
    public int getAdapterPosition(int wrappedPosition) {
        int count = sectionCount();
        int before = 0;
        for (int i = 0; i < count; i++) {
            // This is the inverse of getWrappedPosition. A section placed at an item's wrapped
            // position comes before that item, hence the <=. Wrapped position 3 with sections at 0
            // and 3 counts both and gives topCount() + 5.
            if (sections.getSectionPosition(i) <= wrappedPosition) before++;
            else break;
        }
        return topCount() + wrappedPosition + before;
    }

    //
    // adapter
    //

    @Override
    public int getItemViewType(int position) {
        // Header and footer types come from the factory registry, and section types are shifted
        // into their own range. Item types pass through unchanged.
        switch (rowKind(position)) {
            case ROW_HEADER:
            case ROW_FOOTER:
                return typeOf(factoryAt(position, rowKind(position)));
            case ROW_CUSTOM:
                return TYPE_CUSTOM_VIEW;
            case ROW_SECTION:
                return TYPE_SECTION + sections.getSectionViewType(sectionAt(position - topCount()));
            default:
                return wrapped.getItemViewType(getWrappedPosition(position));
        }
    }

    @Override
    public long getItemId(int position) {
        switch (rowKind(position)) {
            case ROW_HEADER:
            case ROW_FOOTER:
                // The first registered factory gives id -2, the next -3, and so on. The custom row
                // gives Long.MIN_VALUE and section i gives Long.MIN_VALUE + 1 + i.
                return -2 - (typeOf(factoryAt(position, rowKind(position))) - TYPE_FACTORY);
            case ROW_CUSTOM:
                return Long.MIN_VALUE;
            case ROW_SECTION:
                return Long.MIN_VALUE + 1 + sectionAt(position - topCount());
            default:
                return wrapped.getItemId(getWrappedPosition(position));
        }
    }

    /**
     * Separates holders created here or by the section adapter from the wrapped adapter's own, so
     * the lifecycle calls below reach the wrapped adapter only with its own holders.
     */
    private boolean isOwnType(int viewType) {
        return viewType == TYPE_CUSTOM_VIEW
                || (viewType >= TYPE_FACTORY && viewType < TYPE_FACTORY + factoriesByType.size())
                || (sections != null && viewType >= TYPE_SECTION && viewType < TYPE_FACTORY);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CUSTOM_VIEW) {
            // the custom view is put in at bind, so a later one shows in the same row
            return new OwnHolder(new CustomViewFrame(parent.getContext()));
        }
        if (viewType >= TYPE_FACTORY && viewType < TYPE_FACTORY + factoriesByType.size()) {
            return new OwnHolder(factoriesByType.get(viewType - TYPE_FACTORY).make(parent));
        }
        if (sections != null && viewType >= TYPE_SECTION && viewType < TYPE_FACTORY) {
            return sections.onCreateSectionViewHolder(parent, viewType - TYPE_SECTION);
        }
        // Any type not claimed above belongs to the wrapped adapter.
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind(holder, position, null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        bind(holder, position, payloads);
    }

    @SuppressWarnings("unchecked")
    private void bind(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Header and footer rows are not bound here, because their factory already made the
        // finished view.
        int kind = rowKind(position);
        if (kind == ROW_CUSTOM) {
            showCustomView((ViewGroup) holder.itemView);
        } else if (kind == ROW_SECTION) {
            sections.onBindSectionView(holder, sectionAt(position - topCount()));
        } else if (kind == ROW_ITEM) {
            int wrappedPosition = getWrappedPosition(position);
            // A null payload list marks a call that came without payloads, so the wrapped adapter
            // gets the same form of call that RecyclerView made.
            if (payloads == null) wrapped.onBindViewHolder(holder, wrappedPosition);
            else wrapped.onBindViewHolder(holder, wrappedPosition, payloads);
            // Set at every bind so that recycled item holders all point at the one shared
            // listener.
            if (onItemClickListener != null) holder.itemView.setOnClickListener(itemClick);
        }
    }

    private void showCustomView(ViewGroup frame) {
        // Rebinding a frame that already holds the view does nothing, so the view is not detached
        // and re-added on every bind.
        if (frame.getChildCount() == 1 && frame.getChildAt(0) == customView) return;
        ViewGroup.LayoutParams own = customView.getLayoutParams();
        // The frame takes on the custom view's width and height, so a view with a fixed size gives
        // the row that size.
        if (own != null) frame.setLayoutParams(new RecyclerView.LayoutParams(own.width, own.height));
        // A view can have only one parent, so when the row is rebuilt in a new frame the view is
        // first taken out of the old one.
        if (customView.getParent() instanceof ViewGroup) ((ViewGroup) customView.getParent()).removeView(customView);
        frame.removeAllViews();
        frame.addView(customView);
    }

    private final View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView recycler = clickRecycler;
            OnItemClickListener listener = onItemClickListener;
            if (recycler == null || listener == null) return;
            RecyclerView.ViewHolder holder = recycler.findContainingViewHolder(v);
            if (holder == null) return;
            // NO_POSITION comes while the row is being removed or before changed data is laid out.
            // Such taps are dropped.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            int wrappedPosition = getWrappedPosition(position);
            // Taps on rows that are not wrapped items give -1 and are ignored.
            if (wrappedPosition < 0) return;
            listener.onItemClick(recycler, v, wrappedPosition, wrapped.getItemId(wrappedPosition), holder);
        }
    };

    /**
     * Taps on item rows of that recycler are given to the listener with the wrapped adapter's
     * position; taps on headers, footers and sections are not.
     */
    public void setOnItemClickListener(RecyclerView recycler, OnItemClickListener listener) {
        clickRecycler = recycler;
        onItemClickListener = listener;
        // The refresh makes sure rows that were bound earlier get the click listener too.
        notifyDataSetChanged();
    }

    private static class OwnHolder extends RecyclerView.ViewHolder {
        OwnHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the custom view; a size in pixels that the view is given later (an empty state sized
     * below a header) is the row's size too.
     */
    private static class CustomViewFrame extends FrameLayout {
        CustomViewFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams own = getChildCount() == 1 ? getChildAt(0).getLayoutParams() : null;
            // Only exact pixel sizes count here. MATCH_PARENT and WRAP_CONTENT are negative, so
            // they keep the measure spec from the parent.
            if (own != null && own.width >= 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec(own.width, MeasureSpec.EXACTLY);
            if (own != null && own.height >= 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec(own.height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Holders made here or by the section adapter never reach the wrapped adapter.
        if (isOwnType(holder.getItemViewType())) return;
        wrapped.onViewRecycled(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        if (isOwnType(holder.getItemViewType())) return false;
        return wrapped.onFailedToRecycleView(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (isOwnType(holder.getItemViewType())) {
            // header, footer, section and custom rows span the whole width of a staggered grid
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Only a staggered grid has full-span params. For GridLayoutManager the same effect
            // comes from createSpanSizeLookup.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            return;
        }
        wrapped.onViewAttachedToWindow(holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (isOwnType(holder.getItemViewType())) return;
        wrapped.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
    }

    //
    // spans
    //

    /**
     * Header, footer, section and custom rows take all spanCount spans, items one each.
     */
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(int spanCount) {
        return createSpanSizeLookup(null, spanCount);
    }

    /**
     * Header, footer, section and custom rows take all spanCount spans; items take what the lookup
     * gives for their position in the wrapped adapter (one each without a lookup).
     */
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup(final GridLayoutManager.SpanSizeLookup lookup, final int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int wrappedPosition = getWrappedPosition(position);
                // Every row that is not an item, the custom view included, takes the full width.
                if (wrappedPosition < 0) return spanCount;
                return lookup == null ? 1 : lookup.getSpanSize(wrappedPosition);
            }
        };
    }

    //
    // changes of the wrapped adapter
    //

    private boolean positionsShiftEvenly() {
        // Only without sections and without a custom view does wrapped position p always sit at
        // topCount() + p.
        return sectionCount() == 0 && customView == null;
    }

    private final RecyclerView.AdapterDataObserver forward = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Example: with 2 headers, a change at wrapped position 4 is announced at row 6. With
            // sections the row cannot be found by a plain shift, so everything is refreshed
            // instead.
            if (positionsShiftEvenly()) notifyItemRangeChanged(topCount() + positionStart, itemCount);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (positionsShiftEvenly()) notifyItemRangeChanged(topCount() + positionStart, itemCount, payload);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (positionsShiftEvenly()) notifyItemRangeInserted(topCount() + positionStart, itemCount);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (positionsShiftEvenly()) notifyItemRangeRemoved(topCount() + positionStart, itemCount);
            else notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // RecyclerView's notifyItemMoved moves a single item, so a move of several items is
            // sent as a full refresh.
            if (positionsShiftEvenly() && itemCount == 1) notifyItemMoved(topCount() + fromPosition, topCount() + toPosition);
            else notifyDataSetChanged();
        }
    };
}
