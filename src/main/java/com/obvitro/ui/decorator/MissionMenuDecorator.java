/*
 * Adds a share action to the toolbar and, when it is picked, posts an OnTapMenuItem carrying the
 * current mission on the activity's bus. The mission comes from onCoordinatedData and may still be
 * null if the menu is used before data arrives. shareItem lives from menu creation until
 * onDropOptionsMenu.
 */
package com.obvitro.ui.decorator;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cybetor.obvitro.plus.R;
import com.obvitro.bus.BusService;
import com.obvitro.events.OnTapMenuItem;
import com.obvitro.sdk.Mission;
import com.obvitro.ui.util.ArrayListWithData;
import com.squareup.otto.Bus;

public class MissionMenuDecorator extends Deco implements Deco.MenuDecorator,
        Deco.DataCoordinatorDecorator
{

    MenuItem shareItem;
    Mission mission;

    /**
     * Inflates the share menu and always shows its item with the share icon.
     *
     * @param toolbar
     */
    @Override
    public void onCreateOptionsMenu(Toolbar toolbar) {
        // Any failure while inflating or styling is absorbed, leaving the toolbar without a
        // working share icon.
        try {
            toolbar.inflateMenu(R.menu.menu_share_blog);
            shareItem = toolbar.getMenu().findItem(R.id.menu_item_share_blog_post);
            VectorDrawableCompat icon = VectorDrawableCompat.create(toolbar.getResources(), R.drawable.vc_share_24dp, toolbar.getContext().getTheme());
            shareItem.setIcon(icon);
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDropOptionsMenu(Menu menu) {
        shareItem = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share_blog_post) {
            Bus bus = BusService.get(getDecorated().activity());
            if (bus != null) {
                bus.post(new OnTapMenuItem(getDecorated().view().getContext(), item, 23, mission));
            }
            // The share item counts as handled even when no bus is found, so it is never passed on
            // to other handlers.
            return true;
        }
        return false;
    }

    @Override
    public void onTakeOptionsMenu(Menu menu) {

    }

    @Override
    public void onCoordinatedData(Object data) {
        if( data instanceof ArrayListWithData ){
            mission = (Mission) ((ArrayListWithData) data).getData();
        }
    }
}
