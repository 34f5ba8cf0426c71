/*
 * Builds the toolbar menu for a user screen and keeps its items in step with that user's loaded
 * data. On scope entry it reads the user id and grid flag from the screen arguments and gets the
 * shared ObservableUser. onCreateOptionsMenu inflates the menus, and onTakeOptionsMenu captures
 * the block, share and earnings items, adjusts them for one's own profile and registers for
 * updates. onDataUpdate then retitles or hides those items on each change. Taps become
 * OnTapMenuItem events on the bus.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.events.OnTapMenuItem;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.sdk.User;
import com.obvitro.util.FontCache;
import com.squareup.otto.Bus;

import mortar.MortarScope;

public class UserMenuDecorator extends Deco implements
		AbstractObservableData.ObservableDataListener<User>, Deco.MenuDecorator {

	private Bus bus;

	private MenuItem blockUserItem;
	private MenuItem shareItem;
	private MenuItem earningsItem;
	private ObservableUser observableUser;
	private String userId;
	private boolean isGrid;

	@Override
	protected void onEnterScope(MortarScope scope) {
		bus = (Bus) scope.getService("com.cybetor.obvitro.plus.bus.BUS_SERVICE");

		Bundle extras = getDecorated().getArguments();
		userId = extras.getString("NavIntent.key.userId");
		isGrid = GridDecorator.isGrid(extras);
		observableUser = ObservableUser.get(userId);
	}

	@Override
	public void onCreateOptionsMenu(Toolbar toolbar) {
		try {
			// userId is null when the menu is built before onEnterScope ran or after onExitScope
			// cleared it, so the arguments are read from the presenter found through the toolbar's
			// context.
			if (userId == null) {
				Bundle extras = Tools.findPresenter(toolbar.getContext())
						.getArguments();
				userId = extras.getString("NavIntent.key.userId");
				isGrid = GridDecorator.isGrid(extras);
			}

			// Signed-out users get no user menu; the self-only menu is added on top of menu_user
			// only for one's own profile in grid mode.
			if (!App.the().hasAccount())
				return;

			toolbar.inflateMenu(R.menu.menu_user);

			if (App.isSelf(userId)) {
				if (isGrid)
					toolbar.inflateMenu(R.menu.menu_self_user);
			}
		} catch (Throwable throwable) {

		}
	}

	@Override
	public void onTakeOptionsMenu(Menu menu) {
		observableUser.addListener(this);

		blockUserItem = menu.findItem(R.id.menu_item_user_block);
		shareItem = menu.findItem(R.id.menu_item_user_share);
		earningsItem = menu.findItem(R.id.menu_item_earnings);

		// On one's own profile, share is relabelled for the profile and, outside grid mode, shown
		// as an always-visible icon. Blocking oneself is hidden, and earnings shows only when the
		// account has the market seller flag.
		if (App.isSelf(userId)) {
			MenuItem share = menu.findItem(R.id.menu_item_user_share);
			share.setTitle(R.string.label_share_profile);
			if (!isGrid) {
				share.setIcon(VectorDrawableCompat.create(getDecorated().view()
						.getResources(), R.drawable.vc_share_24dp,
						getDecorated().view().getContext().getTheme()));
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			blockUserItem.setVisible(false);
			if(earningsItem != null) {
				earningsItem.setVisible(App.the().account().settings.account_market_seller);
			}
		}

		FontCache.Companion.applyCustomFont(decorated.activity(), menu);

		// Applies an already loaded user at once, so titles and visibility are right before the
		// next update arrives.
		User user = observableUser.getData();
		if(user != null){
			onDataUpdate(user);
		}
	}

	@Override
	public void onDropOptionsMenu(Menu menu) {
		blockUserItem = null;
		shareItem = null;
		earningsItem = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Context context = getDecorated().view().getContext();
		// Items that only open another screen set a numeric source code and share the single post
		// at the end, e.g. liked photos posts with source 1 and returns true. Block and share need
		// the loaded user and post their own events. While no user is loaded they fall through
		// with source still null and return false.
		Integer source = null;
		switch (item.getItemId()) {
		case R.id.menu_item_find_friends:
			source = 6;
			break;
		case R.id.menu_item_settings:
			source = 5;
			break;
		case R.id.menu_item_privacy:
			AboutSettingsDecorator.showPrivacy(getDecorated().activity());
			break;
		case R.id.menu_item_user_block:
			User user = observableUser.getData();
			if (user != null) {
				// The flag passed is the inverse of the current state, so a tap on an already
				// blocked user asks to unblock.
				bus.post(new OnTapMenuItem.UserAction(context, item, !user.blocked, user, 3));
				return true;
			}
			break;
		case R.id.menu_item_user_share:
			user = observableUser.getData();
			if(user != null){
				bus.post(new OnTapMenuItem(context, item, 4, user));
				return true;
			}
			break;
		case R.id.menu_item_liked_photos:
			source = 1;
			break;
		case R.id.menu_item_favorite_albums:
			source = 2;
			break;
		case R.id.menu_item_earnings:
			source = 15;
			break;
		}
		if (source != null) {
			bus.post(new OnTapMenuItem(context, item, source));
			return true;
		}
		return false;
	}

	@Override
	protected void onExitScope() {
		bus = null;

		if (observableUser != null) {
			observableUser.removeListener(this);
			observableUser = null;
		}
		userId = null;
	}

	@Override
	public void onDataUpdate(User currentValue) {
		// The block title is refreshed only while the item is visible, which excludes one's own
		// profile where it was hidden.
		if (blockUserItem != null && blockUserItem.isVisible()) {
			blockUserItem.setTitle(FontCache.Companion.getCustomFontSpan(decorated.activity(), currentValue.blocked ? R.string.unblock_user
					: R.string.block_user));
		}
		if (earningsItem != null && App.isSelf(userId)) {
			earningsItem.setVisible(App.the().account().settings.account_market_seller);
		}
		if (shareItem != null) {
			shareItem.setVisible(!currentValue.blocked);
		}
	}
}
