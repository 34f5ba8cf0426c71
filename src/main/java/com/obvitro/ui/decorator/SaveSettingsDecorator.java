package com.obvitro.ui.decorator;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.cybetor.obvitro.plus.R;

/**
 * Puts the save action (R.id.menu_item_save) in the toolbar. It starts disabled; the screen
 * enables it through setEnabled once there is something to save, and handles the tap itself in
 * its own onOptionsItemSelected.
 */
public class SaveSettingsDecorator extends Deco implements Deco.MenuDecorator {

    /**
     * Only the last state asked for through setEnabled; the item itself comes and goes with the
     * menu.
     */
    private MenuItem saveItem;
    private boolean enabled;

    @Override
    public void onCreateOptionsMenu(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        // Added only when missing, so building the menu again never adds a second save item.
        if (menu.findItem(R.id.menu_item_save) == null) {
            menu.add(Menu.NONE, R.id.menu_item_save, Menu.NONE, R.string.settings_save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onTakeOptionsMenu(Menu menu) {
        saveItem = menu.findItem(R.id.menu_item_save);
        if (saveItem != null) saveItem.setEnabled(enabled);
    }

    @Override
    public void onDropOptionsMenu(Menu menu) {
        // Forgotten so setEnabled stops touching a dropped menu; the enabled flag still holds the
        // state for the next onTakeOptionsMenu.
        saveItem = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Never consumes the tap, so the tap still reaches the screen's own handler.
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (saveItem != null) saveItem.setEnabled(enabled);
    }
}
