/*
 * Shows one square, selectable photo cell in a grid for choosing market submissions. Selection
 * lives in shared sets fetched from the context by name: when the "ALL_SELECTED" flag is true, the
 * "DESELECTED" set lists the exceptions; otherwise the "SELECTED" set lists the chosen ids. bind
 * reads these sets to draw each cell, and onClick changes them, animates the cell and posts a bus
 * event. create must run before bind and onClick, because it resolves the span lookup, views,
 * drawables and bus they use.
 */
package com.obvitro.holders;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.decorator.MarketSubmitGridDecorator;
import com.obvitro.ui.util.BitmapCache;
import com.obvitro.ui.view.AdvImageView;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Set;

@Layout(R.layout.market_submit_photo_grid)
public class MarketSubmitGridHolder extends GenericHolder<Photo> implements View.OnClickListener {

    private AdvImageView img;
    private ImageView radio;

    private Bus bus;

    private Drawable placeholder, radioOn, radioOff;
    /**
     * Number of columns, used to find which column a position falls in so the outer edges get no
     * side margin.
     */
    int itemsInRow = App.the().getResources().getInteger(R.integer.multi_smartpicker_num_of_photos);

    /**
     * Span lookup shared through the context under GridSpanSizeLookup.GRID_LOOKUP_SERVICE; its
     * getSpanSize result is used here as a pixel width, not a span count.
     */
    private MarketSubmitGridDecorator.MarketSubmitSpanSizeLookup ssl;

    public MarketSubmitGridHolder(View v) {
        super(v);
    }

    @Override
    public void create() {
        // The cast assumes the registered service is the market-submit lookup; any other type
        // there throws ClassCastException.
        ssl = (MarketSubmitGridDecorator.MarketSubmitSpanSizeLookup) GenericContextFactory.getService(getContext(),
                GridSpanSizeLookup.GRID_LOOKUP_SERVICE);
        img = itemView.findViewById(R.id.root);
        placeholder = new ColorDrawable(App.the().getResources().getColor(R.color.txt_greyed));

        radio = itemView.findViewById(com.obvitro.addon.R.id.radio);
        radioOn = VectorDrawableCompat.create(getContext().getResources(), R.drawable.vc_radio_on,
                itemView.getContext().getTheme());
        radioOff = VectorDrawableCompat.create(getContext().getResources(), R.drawable.vc_radio_off,
                itemView.getContext().getTheme());
        // The bus is fetched only once per holder, even if create runs again.
        if (bus == null) {
            bus = BusService.get(getContext());
        }
        img.setOnClickListener(this);
    }

    @Override
    public void bind(Photo k, int position) {
        // Without a span lookup the cell can't be sized, so binding is skipped and the view keeps
        // its previous content.
        if (ssl == null) {
            return;
        }
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.grid_padding);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        p.width = ssl.getSpanSize(position);
        // Height copies the width so every cell is square.
        p.height = p.width;

        // Positions 0 to 2 get no top margin, so the first three cells sit flush with the top.
        int topPadding = position > 2 ? padding : 0;
        ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
        imageParams.width = ssl.getSpanSize(position);
        // Column index, for example with 3 columns position 4 gives 1, a middle cell, which gets
        // padding on both sides; column 0 drops its left margin and the last column drops its
        // right one.
        int pos = position % itemsInRow;
        if(pos == 0) {
            imageParams.setMargins(0, topPadding / 2, padding, padding / 2);
        } else if(pos == itemsInRow - 1) {
            imageParams.setMargins(padding, topPadding / 2, 0, padding / 2);
        } else {
            imageParams.setMargins(padding, topPadding / 2, padding, padding / 2);
        }

        int width = ssl.getSpanSize(position);
        // The thumbnail is requested only for photos with a non-empty id, and only when
        // UserAgreementFragment.canIntoInternetz() allows network loading.
        if(k.id != null && !k.id.isEmpty() && UserAgreementFragment.canIntoInternetz()){
            final String url = Tools.getThumbnailPathByWidth(width, k);
            RequestCreator rc = Picasso.get().load(url)
                    .tag(App.PICASSO_TAG)
                    .config(App.BITMAP_CONFIG);
            Bitmap cachedBitmap = BitmapCache.ofPhotos().get(data);
            // A recycled bitmap can't be drawn, so it is treated the same as a cache miss and the
            // grey placeholder is used.
            if (cachedBitmap==null || cachedBitmap.isRecycled()) {
                rc.placeholder(placeholder);
            } else {
                rc.placeholder(new BitmapDrawable(img.getResources(), cachedBitmap));
            }
            rc.into(img);
        }

        // The same flag and set lookups appear in onClick, so both agree on what a selected cell
        // means.
        if((boolean)GenericContextFactory.getService(getContext(), "MarketSubmitPhotoDecorator.ALL_SELECTED")) {
            Set<String> d = (Set<String>)GenericContextFactory.getService (getContext(),
                    "MarketSubmitPhotoDecorator.DESELECTED");
            setSelected(!d.contains(k.id), width);

        } else {
            Set<String> s = (Set<String>)GenericContextFactory.getService (getContext(),
                    "MarketSubmitPhotoDecorator.SELECTED");
            setSelected(s.contains(k.id), width);
        }
    }

    @Override
    public void onClick(View view) {
        // set selection state here
        float scale;
        if((boolean)GenericContextFactory.getService(getContext(), "MarketSubmitPhotoDecorator.ALL_SELECTED")) {
            Set<String> d = (Set<String>)GenericContextFactory.getService (getContext(),
                    "MarketSubmitPhotoDecorator.DESELECTED");
            if (d.contains(getData().id)) {
                // scaleXBy is relative, so from scale 1 this shrinks to (width - 16dp) / width,
                // the same value setSelected uses; for example a 300px image with dp2px(16) = 48
                // gives scale 0.16 and ends at 0.84.
                scale = 1 - Float.valueOf(img.getWidth() - Tools.dp2px(16)) / img.getWidth();
                img.animate().scaleXBy(-scale).scaleYBy(-scale).setDuration(166);
                // Removing the id from the exceptions set re-selects the photo while everything is
                // selected.
                d.remove(getData().id);
                radio.setImageDrawable(radioOn);
            } else {
                img.animate().scaleX(1).scaleY(1).setDuration(166);
                d.add(getData().id);
                radio.setImageDrawable(radioOff);
            }
        } else{
            Set<String> s = (Set<String>)GenericContextFactory.getService (getContext(),
                    "MarketSubmitPhotoDecorator.SELECTED");
            if (!s.contains(getData().id)) {
                scale = 1 - Float.valueOf(img.getWidth() - Tools.dp2px(16)) / img.getWidth();
                img.animate().scaleXBy(-scale).scaleYBy(-scale).setDuration(166);
                s.add(getData().id);
                radio.setImageDrawable(radioOn);
            } else {
                img.animate().scaleX(1).scaleY(1).setDuration(166);
                s.remove(getData().id);
                radio.setImageDrawable(radioOff);
            }
        }
        // The event is posted after the shared set has been updated, so listeners see the new
        // selection.
        bus.post(new OnTap.MarketSubmitSelect(this, view, 0));
    }

    /**
     * Applies the selected look at once, with no animation: the image is shrunk by 16dp of its
     * width and the radio shows on; otherwise the image returns to full size with the radio off.
     */
    private void setSelected(boolean set, int width) {
        if (set) {
            float scale = Float.valueOf(width - Tools.dp2px(16)) / width;
            img.setScaleX(scale);
            img.setScaleY(scale);
            radio.setImageDrawable(radioOn);
        } else {
            img.setScaleX(1);
            img.setScaleY(1);
            radio.setImageDrawable(radioOff);
        }
    }
}
