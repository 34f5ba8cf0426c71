/*
 * Drives a card that shows a small photo grid inside a RecyclerView. The constructor binds the
 * card's header and recycler views, sizes the grid from the card's pixel width, and wires a
 * FourPhotoSpanSizeLookup, spacing and overlay decorations, and an adapter whose cell holders are
 * resolved through a GenericContextFactory. That factory exposes the span lookup and a private
 * inner bus. Once attach() registers this helper on that bus, photo taps go out either on the
 * app-wide bus or to the Listener. bindPhotos() lays out the photos and fixes the recycler height
 * to at most two rows, and setNewPhotosOverlay() can then label the last shown cell with the count
 * of photos that did not fit.
 */
package com.obvitro.holders;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.adapter.FourPhotoSpanSizeLookup;
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup;
import com.cybetor.obvitro.plus.utils.FormatUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.activity.BaseActivity;
import com.obvitro.bus.BusService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.GenericResolver;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.util.MoreOverlayItemDecoration;
import com.obvitro.ui.view.CollapsibleButton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

public class GridHelper {

    @BindView(R.id.card_header_icon) ImageView icon;
    @BindView(R.id.card_header_more_button) ImageButton more;

    @BindView(R.id.card_header_follow_button) CollapsibleButton follow;
    @BindView(R.id.card_header_title) TextView title;
    @BindView(R.id.card_header_subtitle) TextView subtitle;

    @BindView(R.id.card_recycler) RecyclerView recycler;
    Adapter adapter;
    int space_between_cells;
    Resources r = App.the().getResources();

    FourPhotoSpanSizeLookup spanSizeLookup;
    GridSpanSizeLookup.GridSpacingItemDecoration itemDecoration;
    MoreOverlayItemDecoration moreOverlayItemDecoration;
    GenericContextFactory contextFactory;
    GenericResolver resolver;
    /**
     * bus is the app-wide bus for the holder's context; innerBus is created per helper and is the
     * bus handed to this grid's cells through contextFactory.
     */
    Bus innerBus, bus;
    Listener listener;

    public GridHelper(final GenericHolder holder) {

        ButterKnife.bind(this, holder.itemView);

        bus = BusService.get(holder.getContext());
        innerBus = new Bus("innerBus");

        more.setVisibility(View.GONE);

        space_between_cells = r.getDimensionPixelSize(R.dimen.grid_padding);
        // Despite its name, this holds the card width in pixels from getCardWidth, and that width
        // becomes the GridLayoutManager span count.
        int columns = getCardWidth(BaseActivity.findActivity(holder.getContext()));
        // Half of the base grid height less one dp; e.g. a 200 px base with 1 dp = 3 px gives (200
        // - 3) * 0.5 = 98.5 px.
        float rowHeight = (App.the().getResources().getDimension(R.dimen.grid_base_height) - Tools.dp2px(1)) * 0.5f;
        spanSizeLookup = new FourPhotoSpanSizeLookup(columns, rowHeight, space_between_cells, space_between_cells);
        GridLayoutManager layout = new Fixed.GridLayoutManager(holder.itemView.getContext(), columns);
        layout.setSpanSizeLookup(spanSizeLookup);
        recycler.setLayoutManager(layout);

        if (itemDecoration == null) {
            itemDecoration = new GridSpanSizeLookup.GridSpacingItemDecoration();
        }
        if (moreOverlayItemDecoration == null) {
            moreOverlayItemDecoration = new MoreOverlayItemDecoration(R.color.colorBackdropOverlay, R.color.colorTextPrimary, R.dimen.txt_headline);
        }
        recycler.addItemDecoration(itemDecoration);
        recycler.addItemDecoration(moreOverlayItemDecoration);

        contextFactory = new GenericContextFactory();
        contextFactory.registerService(GridSpanSizeLookup.GRID_LOOKUP_SERVICE, spanSizeLookup);
        // Registering innerBus under the bus-service key means anything that asks this factory for
        // that key gets the grid's own bus, which onTapPhoto listens on after attach().
        contextFactory.registerService("com.cybetor.obvitro.plus.bus.BUS_SERVICE", innerBus);

        resolver = new GenericResolver(contextFactory)
                .dummyHolder(new DummyHolder.Builder())
                .registerHolder(GridPhotoHolder.class);

        adapter = new Adapter(resolver);
        recycler.setAdapter(adapter);

        recycler.scrollToPosition(0);
    }

    public interface Listener {
        void onGridPhotoClicked(OnTapPhoto onTapPhoto, View from);
    }

    @Subscribe
    public void onTapPhoto(OnTapPhoto event) {
        switch (event.action) {
            case 11:
                bus.post(event);
                break;
            case 12:
                if (listener != null) listener.onGridPhotoClicked(event, event.view);
                break;
        }
    }


    /**
     * Pair every attach() with detach(); without attach() taps from the cells are never handled.
     */
    public void attach() {
        innerBus.register(this);
    }

    public void detach() {
        innerBus.unregister(this);
    }

    public void setListener(Listener listener1) {
        listener = listener1;
    }

    public void bindPhotos(ArrayList<Photo> photos) {


        float dataHeight;

        int gridDimensions = 2;
        int numRows = 2;

        ArrayList<Photo> outputData = new ArrayList<>();
        // recalculate is given an empty outputData, which then becomes the adapter's items, and
        // returns one height per row, with gridDimensions of 2.
        ArrayList<Float> rowHeightList = spanSizeLookup.recalculate(photos, outputData, gridDimensions);

        // Height is the gaps between shown rows, plus their heights, plus one more spacing per
        // shown row; e.g. row heights [100, 80, 60] with 4 px spacing give n = 2, so (2 - 1) * 4 +
        // 100 + 80 + 2 * 4 = 192 px.
        dataHeight = (Math.min(rowHeightList.size(), numRows) - 1) * space_between_cells;
        for (int i = 0, n = Math.min(numRows, rowHeightList.size()); i < n; i++) {
            dataHeight += rowHeightList.get(i);
        }

        dataHeight += Math.min(numRows, rowHeightList.size()) * space_between_cells;

        recycler.getLayoutParams().height = (int) (dataHeight);

        adapter.setItems(outputData);

    }

    /**
     * Returns a pixel width, not a count: with one column the full screen width, otherwise the
     * width left after two outer paddings and (columns - 1) inner gaps, split evenly; e.g. 1080
     * px, 2 columns, 16 px outer and 8 px inner padding give (1080 - 32 - 8) / 2 = 520.
     */
    public static int getCardWidth(Activity activity) {
        float w;
        w = DeviceInfo.get(activity).widthPixels;
        int columns = App.the().getResources().getInteger(R.integer.card_columns);
        if (columns<=1) {
            return (int) w;
        } else {
            return (int) ((w -
                    2*App.the().getResources().getDimension(R.dimen.card_external_padding) -
                    (columns-1)*App.the().getResources().getDimensionPixelSize(R.dimen.card_padding)) / columns);
        }
    }

    /**
     * Reads adapter.items, which stays null until bindPhotos() has run, so call this only after
     * binding.
     */
    public ArrayList<String> ids() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i=0;i<adapter.items.size();i++) {
            ids.add(adapter.items.get(i).id);
        }
        return ids;
    }

    /**
     * Null entries are skipped; an empty list, or one with only null photos, yields 0.
     */
    public static long maxTimestamp(ArrayList<Photo> items) {
        long maxTimestamp = 0;
        for (int i=0,s=items.size();i<s;i++) {
            Photo photo = items.get(i);
            if (photo != null) {
                maxTimestamp = Math.max(photo.updated, maxTimestamp);
            }
        }
        return maxTimestamp;
    }

    /**
     * Photos beyond what the grid shows (spanSizeLookup.dataCount()) become a "+N" label on the
     * last shown cell; e.g. 7 new photos with 4 shown put "+3" on position 3. That position is
     * also registered in contextFactory under the black-out key, and both the label and the key
     * are cleared when nothing overflows.
     */
    public void setNewPhotosOverlay(int newPhotosCount) {
        int overlayMoreCount = Math.max(newPhotosCount - spanSizeLookup.dataCount(), 0);
        if (overlayMoreCount > 0) {
            int overlayMorePosition = spanSizeLookup.dataCount() - 1;
            String overlayMore = String.format(Locale.US, "+%s", FormatUtils.formatLongNumber(overlayMoreCount));
            moreOverlayItemDecoration.setText(overlayMore, overlayMorePosition);
            contextFactory.registerService(GridPhotoHolder.Companion.getBLACK_OUT_NSFW_POSITION(), overlayMorePosition);
        } else {
            moreOverlayItemDecoration.setText(null, -1);
            contextFactory.registerService(GridPhotoHolder.Companion.getBLACK_OUT_NSFW_POSITION(), null);
        }
    }

    /**
     * getItemCount treats a null list as empty, so the adapter can be set on the recycler before
     * any photos are bound.
     */
    public static class Adapter extends GenericAdapter {
        ArrayList<Photo> items;

        public void setItems(ArrayList<Photo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public Adapter(GenericResolver resolver) {
            super(resolver);
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
