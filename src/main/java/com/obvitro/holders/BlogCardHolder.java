/*
 * Shows a NativeBlog card with its category, title, draft label and a square photo, and reports
 * impressions. create looks up the views, gets the bus and prepares an error drawable and a grey
 * color. bind fills the text views and loads a photo sized to one card column. Photo taps go
 * through materialTap with a runnable that holds the holder only weakly and posts an
 * OnTapNativeBlog event. Impressions are keyed on the blog id in the set from ImpressionDecorator.
 */
package com.obvitro.holders;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.drawables.CenteredDrawable;
import com.obvitro.base.App;
import com.obvitro.base.ConstantsBase;
import com.obvitro.base.UtilsKt;
import com.obvitro.bus.BusService;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.events.OnTapNativeBlog;
import com.obvitro.extensions.XNativeBlogKt;
import com.obvitro.extensions.XStringBaseKt;
import com.obvitro.features.base.R;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.sdk.NativeBlog;
import com.obvitro.ui.decorator.ImpressionDecorator;
import com.obvitro.util.Impressionist;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class BlogCardHolder extends GenericHolder<NativeBlog> implements Impressionist {

    public Bus bus;

    TextView subtitle;
    TextView category;
    ImageView photo;

    View draftLabel;

    int baseGreyColor;
    private CenteredDrawable errorDrawable;

    /**
     * One drawable per holder, reused across loads; its grey is reset on each load.
     */
    private ColorDrawable placeholderDrawable = new ColorDrawable();

    public BlogCardHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);

        subtitle = itemView.findViewById(R.id.card_header_subtitle);
        category = itemView.findViewById(R.id.card_header_category);
        photo = itemView.findViewById(R.id.card_photo);
        draftLabel = itemView.findViewById(R.id.card_draft_label);

        bus = BusService.get(getContext());

        // prep our error drawable
        errorDrawable = new CenteredDrawable(App.the().getResources().getDrawable(R.drawable.photoview_photo_retry));
        // grey used behind the error drawable
        baseGreyColor = App.the().getResources().getColor(R.color.txt_greyed);

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCardTap(view);
            }
        });

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(NativeBlog data, int position) {
        // Null data returns early and leaves the views showing their previous content.
        if(data == null) return;

        category.setText(data.category);
        draftLabel.setVisibility(data.draft ? View.VISIBLE : View.GONE);
        subtitle.setText(XNativeBlogKt.titlePretty(data));

        // load at the width of one card column
        int w = DeviceInfo.get(itemView).widthPixels / App.the().getResources().getInteger(R.integer.card_columns);
        // The requested size is capped at 4096 pixels.
        if(w > 4096)    // cap the requested size
            w = 4096;
        String url = data.imageUrl;
        // A file id takes priority over imageUrl and gives a square thumbnail w pixels wide;
        // without one, imageUrl is used as is.
        if(!TextUtils.isEmpty(data.fileId)) {
            url = XStringBaseKt.asSquareThumbnail(data.fileId, w);
        }
        // w is passed as both sides, so the request is square.
        picassoLoad(url, w, w);
    }

    public void onCardTap(View view) {
        UtilsKt.materialTap(new BlogCardHolderTap(this));
    }

    public static class BlogCardHolderTap implements Runnable {

        /**
         * Weak, so a pending tap does not keep the holder alive.
         */
        WeakReference<BlogCardHolder> _cardHolder;

        public BlogCardHolderTap(BlogCardHolder cardHolder) {
            _cardHolder = new WeakReference<>(cardHolder);
        }

        @Override
        public void run() {
            // If the holder was collected, get returns null. The resulting exception, like any
            // other error here, is swallowed, and the tap does nothing.
            try {
                BlogCardHolder cardHolder = _cardHolder.get();
                BusService.get(cardHolder.getContext()).post(
                    new OnTapNativeBlog(cardHolder.getData(),
                    cardHolder.photo,
                    3)
                .addTransition(cardHolder.photo));
            } catch(Throwable t) {}
        }
    }

    protected void picassoLoad(String fullUrl, int w, int h) {
        // Loads only when network use is allowed and the url is non-empty; otherwise it cancels
        // any pending load and clears the photo.
        if(App.delegate().getCanIntoInternetz() && !TextUtils.isEmpty(fullUrl)) {
            // The grey level comes from the url, so the same url always gets the same placeholder
            // shade, and the error background reuses it.
            int asLighter = XStringBaseKt.asAlphaValueWithBounds(fullUrl);
            placeholderDrawable.setColor(Color.rgb(asLighter, asLighter, asLighter));
            Picasso.get().load(fullUrl)
                    .tag(ConstantsBase.PICASSO_TAG)
                    .config(ConstantsBase.BITMAP_CONFIG)
                    .placeholder(placeholderDrawable)
                    .error(errorDrawable.setBackgroundColor(baseGreyColor, asLighter))
                    .fit()
                    .centerCrop()
                    .into(photo);


        } else {
            Picasso.get().cancelRequest(photo);
            photo.setImageDrawable(null);
        }
    }

    ///////////////////////////////////////////////
    //          Impressionist
    ///////////////////////////////////////////////

    HashSet<String> blogImpressions() {
        // Set of blog ids already recorded as impressed, read from the context.
        return ImpressionDecorator.Companion.impressions(getContext());
    }

    String currentBlogSlug() {
        NativeBlog data = getData();
        return data != null ? data.id : null;
    }

    /**
     * False when there is no bound blog or its id is empty.
     */
    @Override
    public boolean wasImpressed() {
        String blogSlug = currentBlogSlug();
        return !TextUtils.isEmpty(blogSlug) && blogImpressions().contains(blogSlug);
    }

    @Override
    public void onImpressed() {
        // Nothing is recorded without a non-empty blog id.
        String blogSlug = currentBlogSlug();
        if(!TextUtils.isEmpty(blogSlug)) {
            ImpressionDecorator.Companion.markBlogImpression(itemView, blogSlug);
        }
    }
}
