/*
 * Shows one photo with up to three of its releases listed under it. bind() finds an image width
 * from the context's KEY_IMAGE_WIDTH service, from the measured image, or through a retry posted
 * to the UI thread. onBind() then sizes the image, fills the three ReleaseHolder slots and starts
 * a Picasso load with this holder as the target. The loaded bitmap is shown and also handed to
 * each filled slot's drawable, while taps on the three buttons become OnTap.MarketItem events on
 * the app bus.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.drawables.CenteredDrawable;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Release;
import com.obvitro.ui.decorator.MarketItemDecorator;
import com.obvitro.ui.util.TouchArea;
import com.obvitro.utils.Threading;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

@Layout(R.layout.view_market_item)
public class MarketItemHolder extends GenericHolder<Photo> implements Target {

    /**
     * Key looked up through getContext().getSystemService in bind(); when that returns an Integer,
     * it takes priority over the measured image width.
     */
    public static final String KEY_IMAGE_WIDTH = "MarketItemHolder.image.width";

    /**
     * Ids of the release slots in the layout; their count sets MAX_RELEASES.
     */
    private static final int[] resIDs=new int[]{R.id.model_0,R.id.model_1,R.id.model_2};
    public static final int MAX_RELEASES = resIDs.length;

    @BindView(R.id.release_image) ImageView image;
    @BindView(R.id.show_more_releases) TextView showMoreReleases;
    @BindView(R.id.release_more_button) View moreButton;

    private Integer imageWidth;
    Bus bus;
    Resources r;
    String cachedUrl;
    boolean isAttached;

    private CenteredDrawable loadingDrawable;
    private CenteredDrawable errorDrawable;
    private int baseGreyColor;
    ArrayList<ReleaseHolder> releaseHolders;

    public MarketItemHolder(View v) {
        super (v);
    }

    public void create() {

        r = getContext().getResources();
        bus = BusService.get(getContext());
        ButterKnife.bind(this, itemView);

        loadingDrawable = new CenteredDrawable(ContextCompat.getDrawable(getContext(), R.drawable.photoview_photo_loading));
        errorDrawable = new CenteredDrawable(ContextCompat.getDrawable(getContext(), R.drawable.photoview_photo_retry));
        baseGreyColor = ContextCompat.getColor(getContext(), R.color.txt_greyed);

        releaseHolders = new ArrayList<>();
        // One ReleaseHolder per slot, given this holder's bundle and context before create(), in
        // slot order so index i in onBind matches resIDs[i].
        for (int i=0;i<resIDs.length;i++) {
            View subviewRelease = itemView.findViewById(resIDs[i]);
            ReleaseHolder rh = new ReleaseHolder(subviewRelease);
            rh.setBundle(getBundle());
            rh.setContext(getContext());
            rh.create();
            releaseHolders.add(rh);
        }

        TouchArea
                .of(moreButton)
                .bottom(Tools.dp2px(8))
                .left(Tools.dp2px(8))
                .apply();
    }

    public void bind(Photo data, int position) {
        if (data==null) return;

        // If neither the service nor the measured width gives a value, the bind is re-posted to
        // the UI thread with the holder's current data. This repeats until a width appears or the
        // view is detached.
        imageWidth = (Integer) getContext().getSystemService(KEY_IMAGE_WIDTH);
        if (imageWidth!=null) {
            onBind(imageWidth);
        } else {
            if (image.getWidth()>0) {
                onBind(image.getWidth());
            } else {
                Threading.UI.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttached) return;
                        bind(getData(), getDataPosition());
                    }
                });
            }
        }
    }

    @Override
    public void onViewAttachedToWindow() {
        isAttached = true;
    }

    @Override
    public void onViewDetachedFromWindow() {
        isAttached = false;
    }

    void onBind(int imageWidth) {
        // When canIntoInternetz() is false, nothing is updated, not even the image size or the
        // release slots.
        if (!UserAgreementFragment.canIntoInternetz()) return;

        Photo data = getData();

        int imgWidth = imageWidth;
        int imgHeight = 0;
        // Width and height are each capped at 4096 px; with no width, nothing is resized here and
        // no image is loaded below.
        if (imageWidth > 0) {

            if (data != null) {
                if (imgWidth > 4096) {
                    imgWidth = 4096;
                }

                imgHeight = Tools.getRoundedPhotoHeight(data,  imgWidth);

                if (imgHeight > 4096) {
                    imgHeight = 4096;
                }
            } else {
                imgHeight = imgWidth;
            }

            image.getLayoutParams().height = imgHeight;
            image.getLayoutParams().width = imgWidth;
        }

        int totalListSize = 0;
        // The count stays 0 when releases or either list is null, because the sum throws before it
        // is assigned; e.g. 2 model plus 3 property releases give 5, so relatedMore is 2 beyond
        // the 3 slots.
        try {
            totalListSize = data.releases.model.size() + data.releases.property.size();
        } catch (Throwable t) { }

        if (totalListSize > MAX_RELEASES) {
            int relatedMore = totalListSize - MAX_RELEASES;
            showMoreReleases.setText(r.getQuantityString(R.plurals.show_n_more_releases, relatedMore, relatedMore));
            showMoreReleases.setVisibility(View.VISIBLE);
        } else {
            showMoreReleases.setVisibility(View.GONE);
        }

        ArrayList<Release> allReleases = new ArrayList<>();

        if (data.releases != null) {

            if (data.releases.model != null) {
                allReleases.addAll(data.releases.model);
            }

            if (data.releases.property != null) {
                allReleases.addAll(data.releases.property);
            }
        }

        ArrayList<Release> formattedReleases = MarketItemDecorator.formatReleases(allReleases);

        // A missing index throws and is caught, leaving that slot hidden with null data and its
        // drawable cleared, so no old release stays on a reused view.
        for (int i = 0; i < MAX_RELEASES; i++) {
            ReleaseHolder rh = releaseHolders.get(i);

            Release r = null;
            try {
                r = formattedReleases.get(i);
            } catch (Exception e) { }

            if (r != null) {
                rh.photoId = data.id;
                rh.itemView.setVisibility(View.VISIBLE);
                rh.setData(r, i);
                rh.bind(r, i);
            } else {
                rh.photoId = null;
                rh.itemView.setVisibility(View.GONE);
                rh.setData(null, i);
                rh.drawable.clear();
            }

            // The divider is hidden only on the slot whose index is totalListSize - 1; e.g. with 2
            // releases slot 1 has none, while with 5 every slot keeps one.
            if (i > MAX_RELEASES || i != totalListSize - 1) {
                rh.divider.setVisibility(View.VISIBLE);
            } else {
                rh.divider.setVisibility(View.GONE);
            }
        }

        // The placeholder tint seed comes from the previous load's URL, read before cachedUrl is
        // replaced; on the first bind it comes from null.
        int seed = Tools.stringToAlpha(cachedUrl);

        if (data != null && imgWidth > 0) {
            cachedUrl = Tools.getThumbnailPathByDimensions(imgWidth, imgHeight, data);
            Picasso.get()
                    .load(cachedUrl)
                    .placeholder(loadingDrawable.setBackgroundColor(baseGreyColor, seed))
                    .error(errorDrawable.setBackgroundColor(baseGreyColor, seed))
                    .into(this);
        } else {
            // Without a width or photo, any pending load into this holder is cancelled and the
            // image is cleared.
            Picasso.get().cancelRequest(this);

            image.setImageDrawable(null);
        }
    }

    @OnClick({R.id.cant_get_releases, R.id.show_more_releases, R.id.release_more_button})
    public void onTap(View v) {
        if (bus != null) {
            switch (v.getId()) {
                case R.id.cant_get_releases:
                    bus.post(new OnTap.MarketItem(this, v, 0));
                    break;
                case R.id.show_more_releases:
                    bus.post(new OnTap.MarketItem(this, v, 1));
                    break;
                case R.id.release_more_button:
                    bus.post(new OnTap.MarketItem(this, v, 2));
                    break;
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        image.setImageBitmap(bitmap);

        for (ReleaseHolder rh : releaseHolders) {

            if (rh.getData() == null) continue;

            rh.drawable.bitmapAndCoords(bitmap, ReleaseHolder.fromRelease(rh.getData()));
            rh.modelAvatar.invalidate();
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        image.setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        image.setImageDrawable(placeHolderDrawable);

        for (ReleaseHolder rh : releaseHolders) {

            if (rh.getData() == null) continue;

            rh.drawable.resetBitmapAndCoords();
        }
    }
}
