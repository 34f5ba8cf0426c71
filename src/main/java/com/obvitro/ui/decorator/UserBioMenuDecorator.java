/*
 * Shapes the user-bio options menu and handles its selection. onTakeOptionsMenu hides menu_button
 * unless App.isSelf accepts the screen's user id. A selected item either opens the edit-profile
 * reveal on stack screens or posts OnTap.Settings(0) on the bus service taken on entering scope.
 */
package com.obvitro.ui.decorator;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.Tools;
import com.squareup.otto.Bus;

import mortar.MortarScope;

public class UserBioMenuDecorator extends Deco implements Deco.MenuDecorator {

    private Bus bus;
    private String userId;

    @Override
    protected void onEnterScope(MortarScope scope) {
        bus = scope.getService("com.cybetor.obvitro.plus.bus.BUS_SERVICE");
    }

    @Override
    public void onCreateOptionsMenu(Toolbar toolbar) {

    }

    @Override
    public void onTakeOptionsMenu(Menu menu) {
        // The user id is read once and cached until onExitScope clears it.
        if (userId == null) userId = getDecorated().getArguments().getString("NavIntent.key.userId");

        MenuItem menuButton = menu.findItem(R.id.menu_button);
        if (!App.isSelf(userId) && menuButton != null) {
            menuButton.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // On stack screens the edit-profile reveal takes precedence when the found presenter has
        // an EditProfileRevealDecorator; otherwise the selection falls through to the bus.
        if(StackDecorator.isStack(getDecorated().getArguments())) {
            EditProfileRevealDecorator editProfileRevealDecorator =
                    Tools.findPresenter(decorated.activity()).getDecorators().getFirstDecoratorOfType(EditProfileRevealDecorator.class);
            if(editProfileRevealDecorator != null) {
                editProfileRevealDecorator.editProfileReveal();
                return true;
            }
        }

        // Every path returns true, so the item counts as handled even when no bus is available.
        if(bus == null) return true;
        bus.post(new OnTap.Settings(0));
        return true;
    }

    @Override
    public void onDropOptionsMenu(Menu menu) {

    }

    @Override
    protected void onExitScope() {
        bus = null;
        userId = null;
    }
}
