/*
 * Shows one photo tile in a mission grid whose size and margins come from precomputed grid data.
 * create fetches the bus by service name and installs a tap listener: a tap posts an open event
 * with a shared-element transition, and a debounced double tap posts a like and plays a heart pop.
 * bind sizes the tile, gives it a transition name matching the photo's cache id and loads a
 * height-based thumbnail through Picasso, using a cached bitmap as the placeholder when one is
 * available.
 */
package com.obvitro.holders;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.decorator.MissionDataCoordinator;
import com.obvitro.ui.util.BitmapCache;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.AnimationRunner;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

@Layout(R.layout.photo_grid)
public class MissionGridPhotoHolder extends GenericHolder<MissionDataCoordinator.MGrid> {

    AdvImageView img;

    Resources r;
    Bus bus;

    Drawable placeholder;

    public MissionGridPhotoHolder(View v) {
        super(v);
    }

    @Override
    public void create() {
        r = App.the().getResources();
        // The bus may be null if no service is registered under that name, so both handlers check
        // it before posting.
        bus = (Bus)GenericContextFactory.getService (getContext(), "com.cybetor.obvitro.plus.bus.BUS_SERVICE");
        img = (AdvImageView) itemView.findViewById(R.id.root);
        placeholder = new ColorDrawable(App.the().getResources().getColor(R.color.txt_greyed));

        img.setOnDoubleTapListener(new AdvImageView.OnTapListener() {

            @Override
            public void onTap(AdvImageView advImageView) {
                if (bus != null) {
                    bus.post(new OnTap.MissionGridPhoto(MissionGridPhotoHolder.this, img, 1)
                            .addTransition(img));
                }
            }

            @Override
            public void onDoubleTap(AdvImageView advImageView) {
                // Double taps closer together than 333ms under the "click" key are dropped, so one
                // like is sent per burst.
                if(Debounce.d("click", 333L)) {
                    return;
                }
                if (bus != null) {
                    Photo photo = getData().photo;
                    AnimationRunner ar = AnimationRunner.get(itemView.getContext());
                    bus.post(new OnTapPhoto.Like(photo, img, 11, true, true, getDataPosition()));
                    if (ar != null) {
                        ar.animatePop(R.drawable.discover_like_heart, img);
                    }
                }
            }
        });
    }

    @Override
    public void bind(MissionDataCoordinator.MGrid grid, int position) {
        if (grid == null) {
            return;
        }

        setLayoutParams(grid.gridData);
        itemView.setTag(grid.gridData);
        // The transition name comes from the photo's cache id, so a shared-element transition can
        // match this tile to the opened photo.
        ViewCompat.setTransitionName(itemView, BitmapCache.ofPhotos().id(grid.photo));
        final String url = Tools.getThumbnailPathByHeight(grid.gridData.height, grid.photo);
        // The placeholder is one instance per holder, so its alpha is reset on every bind to a
        // value derived from the URL.
        placeholder.setAlpha(Tools.stringToAlpha(url));

        if(UserAgreementFragment.canIntoInternetz()) {
            RequestCreator rc = Picasso.get()
                    .load(url)
                    .tag(App.PICASSO_TAG)
                    .config(App.BITMAP_CONFIG);
            Bitmap cachedBitmap = BitmapCache.ofPhotos().get(grid.photo);
            // A recycled bitmap can't be drawn, so it falls back to the tinted colour placeholder
            // just like a cache miss.
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                rc.placeholder(placeholder);
            } else {
                rc.placeholder(new BitmapDrawable(img.getResources(), cachedBitmap));
            }
            rc.into(img);
        }
    }

    private void setLayoutParams(GridSpanSizeLookup.GridData gridData) {
        itemView.setTag(R.id.grid_span_size_lookup_tag_id, gridData);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // The outer size includes the margins, for example a width of 200 with left and right
        // margins of 4 gives 208, while the image itself keeps the bare grid width.
        p.width = gridData.width + gridData.margins.left + gridData.margins.right;
        p.height = gridData.height + gridData.margins.top + gridData.margins.bottom;

        ViewGroup.MarginLayoutParams img = (ViewGroup.MarginLayoutParams)this.img.getLayoutParams();
        img.width = gridData.width;
    }
}
