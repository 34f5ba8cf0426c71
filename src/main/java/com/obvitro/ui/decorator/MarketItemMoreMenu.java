/*
 * Adds a "more" item to the photo screen's toolbar and opens MarketItemOptions, anchored on a 1×1
 * pixel empty view placed at the top right of the root layout. It listens to the photo's
 * ObservablePhoto so the item can be hidden when MarketStatus.tell reports 6. The listener and the
 * anchor are set up in onTakeView and released in onDropView. The menu item reference lives from
 * onCreateOptionsMenu to onDropOptionsMenu.
 */
package com.obvitro.ui.decorator;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservablePhoto;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.util.MarketItemOptions;
import com.obvitro.ui.util.MarketStatus;

public class MarketItemMoreMenu extends BindableDeco implements AbstractObservableData.ObservableDataListener<Photo>, Deco.MenuDecorator {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    ObservablePhoto observablePhoto;
    /**
     * Anchor for the options popup. It is placed only when the root is a FrameLayout or
     * RelativeLayout, but it stays non-null until onDropView either way.
     */
    View overflowHack;
    /**
     * Null before the menu is created and after it is dropped; onDataUpdate's catch absorbs
     * updates arriving in that window.
     */
    MenuItem moreMenu;

    @Override
    public void onTakeView(View view, Bundle bundle) {
        super.onTakeView(view, bundle);

        String photoId = getDecorated().getArguments().getString("NavIntent.key.photoId");
        observablePhoto = ObservablePhoto.get(photoId);
        observablePhoto.addListener(this);

        overflowHack = new View(view.getContext());

        ViewGroup root = (ViewGroup) view.findViewById(R.id.root);
        if(root instanceof FrameLayout) {
            // A 1×1 anchor pinned to the top right, 24 dp below the top edge.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.RIGHT);
            lp.topMargin   = Tools.dp2px(24);
            lp.rightMargin = Tools.dp2px(0);
            root.addView(overflowHack, lp);
        }
        if(root instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // In a RelativeLayout root the status bar height is added to the 24 dp offset.
            lp.topMargin   = Tools.dp2px(24) + DeviceInfo.get(App.the()).statusBarHeight;
            lp.rightMargin = Tools.dp2px(0);
            root.addView(overflowHack, lp);
        }
    }

    @Override
    public void onDropView(View v) {
        super.onDropView(v);
        overflowHack = null;

        if(observablePhoto != null) {
            observablePhoto.removeListener(this);
            observablePhoto = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Toolbar toolbar) {
        // After inflating the menu, the 3-dots item gets the vector "more" icon and is kept for
        // onDataUpdate.
        toolbar.inflateMenu(R.menu.menu_market_item);

        Drawable icon = VectorDrawableCompat.create(toolbar.getResources(), R.drawable.vc_more, toolbar.getContext().getTheme());

        Menu menu = toolbar.getMenu();
        if(menu != null) {
            int size = menu.size();
            for(int i=0; i<size; i++) {
                MenuItem menuItem = toolbar.getMenu().getItem(i);
                if(menuItem != null && menuItem.getItemId() == R.id.menu_item_3dots) {
                    menuItem.setIcon(icon);
                    moreMenu = menuItem;
                }
            }
        }
    }

    @Override
    public void onDropOptionsMenu(Menu menu) {
        moreMenu = null;
    }

    /**
     * Opens the options with the current data of MarketItemDecorator's ObservablePhoto. Every item
     * is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(bus == null) return true;

        MarketItemDecorator deco = (MarketItemDecorator) getDecorators().getFirstDecoratorOfType(MarketItemDecorator.class);

        switch (menuItem.getItemId()) {
            case R.id.menu_item_3dots:
                if(overflowHack != null) {
                    MarketItemOptions.show(overflowHack, deco.observablePhoto.getData());
                }
                break;
        }

        return true;
    }

    @Override
    public void onDataUpdate(Photo photo) {
        // Exceptions are ignored, including those from a null moreMenu or an unusable photo.
        try {
            int marketStatus = MarketStatus.tell(photo);
            // status 6 hides the more menu
            moreMenu.setVisible(marketStatus != 6);
        } catch (Throwable t) {}
    }

    @Override
    public void onTakeOptionsMenu(Menu menu) {

    }
}
