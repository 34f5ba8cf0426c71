package com.obvitro.ui.decorator;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cybetor.obvitro.plus.R;
import com.google.android.material.appbar.AppBarLayout;
import com.obvitro.holdem.GenericContextFactory;

/**
 * Header of a photo's releases screen: the photo itself, as loaded by MarketItemDecorator and
 * published under MarketItemDecorator.BITMAP, behind the toolbar.
 */
public class ReleasesHeaderDecorator extends Deco implements Deco.HeaderInstigator {

    private ImageView backdrop;

    @Override
    public int getHeaderViewLayoutId() {
        return R.layout.view_header_releases;
    }

    @Override
    public void onHeaderCreated(View header, AppBarLayout appBar) {
        backdrop = header.findViewById(R.id.backdrop);
        // The bitmap is read when the header is made; loadBackground reads it afresh on each call,
        // so a later call picks up a bitmap published since.
        loadBackground();
    }

    @Override
    public void onDropView(View view) {
        // With no backdrop, loadBackground does nothing until the next header is made.
        backdrop = null;
    }

    /**
     * Shows the photo's bitmap once MarketItemDecorator has it; without one the header stays
     * empty.
     */
    public void loadBackground() {
        if (backdrop == null) return;
        GenericContextFactory contextFactory = getDecorators().getContextFactory();
        if (contextFactory == null) return;
        // A missing service or anything but a Bitmap clears the image.
        Object bitmap = GenericContextFactory.getService(contextFactory.setUpContext(backdrop.getContext()), MarketItemDecorator.BITMAP);
        backdrop.setImageBitmap(bitmap instanceof Bitmap ? (Bitmap) bitmap : null);
    }
}
