/*
 * Builds the shared settings screen: subclasses supply a list of SettingsItem rows, and this
 * decorator turns it into a RecyclerView adapter, names the layout and widens the side margins on
 * landscape tablets. onTakeView binds the recycler and extras stub through ButterKnife, and
 * onDropView releases that binding, so those fields are usable only between the two calls.
 * getAdapter passes getList and the optional section adapter from getSectionsAdapter to the static
 * _getAdapter. The menu hooks add no items and only inset the toolbar to line up with the padded
 * list.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.Fixed;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.holdem.GenericContextFactory;
import com.obvitro.holdem.GenericResolver;
import com.obvitro.holdem.ListGenericAdapter;
import com.obvitro.holders.DummyHolder;
import com.obvitro.holders.settings.EmailPasswordFooterHolder;
import com.obvitro.holders.settings.SettingsAboutEditTextHolder;
import com.obvitro.holders.settings.SettingsBigIconHolder;
import com.obvitro.holders.settings.SettingsCheckboxHolder;
import com.obvitro.holders.settings.SettingsConfirmPasswordEditTextHolder;
import com.obvitro.holders.settings.SettingsEmailEditTextHolder;
import com.obvitro.holders.settings.SettingsHandleEditTextHolder;
import com.obvitro.holders.settings.SettingsItemResolver;
import com.obvitro.holders.settings.SettingsNameEditTextHolder;
import com.obvitro.holders.settings.SettingsNoIconHolder;
import com.obvitro.holders.settings.SettingsPasswordEditTextHolder;
import com.obvitro.holders.settings.SettingsRadioButtonHolder;
import com.obvitro.holders.settings.SettingsSmallIconHolder;
import com.obvitro.holders.settings.SettingsSmallTextHolder;
import com.obvitro.holders.settings.SettingsToggleHolder;
import com.obvitro.holders.settings.SettingsURLHolder;
import com.obvitro.recyclerviewtools.adapter.AbstractSectionAdapter;
import com.obvitro.sdk.SettingsItem;

import java.util.List;

public abstract class BaseSettingsDecorator extends Deco implements Deco.InstigateGetAdapter, Deco.InstigateGetLayoutId, Deco.MenuDecorator {

    /**
     * Filled by ButterKnife.bind in onTakeView and set back to null when the unbinder runs in
     * onDropView.
     */
    @BindView(R.id.recycler) RecyclerView recycler;
    @BindView(R.id.extras_stub) View extrasStub;
    /**
     * Kept so onDropView can release the bindings; reset to null afterwards so a second drop does
     * not unbind again.
     */
    protected Unbinder unbinder;

    public RecyclerView.Adapter getAdapter(Context mayBeActivity) {
        // Builds a fresh adapter on each call; the context argument is not used.
        return _getAdapter(getSectionsAdapter(), getList());
    }

    @Override public void onTakeView(View view, Bundle bundle) {
        super.onTakeView(view, bundle);
        unbinder = ButterKnife.bind(this, view);

        // On landscape tablets the list gets 128dp side padding and the extras stub 152dp,
        // matching the 152dp toolbar inset in onCreateOptionsMenu; other devices keep the layout's
        // own padding.
        DeviceInfo di = DeviceInfo.get(view);
        if (di.isTablet && di.isLandscape) {
            recycler.setPadding(Tools.dp2px(128), recycler.getPaddingTop(), Tools.dp2px(128), recycler.getPaddingBottom());
            extrasStub.setPadding(Tools.dp2px(152), extrasStub.getPaddingTop(), Tools.dp2px(152), extrasStub.getPaddingBottom());
        }
    }

    @Override
    public void onDropView(View view) {
        // The guard matters because the binding's unbind throws IllegalStateException when it is
        // called a second time.
        if(unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        super.onDropView(view);
    }

    @Override public int getLayoutId() {
        return R.layout.screen_recycler_view;
    }

    @Override public void onCreateOptionsMenu(Toolbar toolbar) {
        DeviceInfo di = DeviceInfo.get(toolbar);
        if (di.isTablet && di.isLandscape) {
            // Left inset 152dp and right inset 0, so the title lines up with the extras stub's
            // left padding.
            toolbar.setContentInsetsAbsolute(Tools.dp2px(152), 0);
        }
    }

    /**
     * The rows to show, handed unchanged to ListGenericAdapter, so list order is on-screen order.
     */
    abstract List<SettingsItem> getList();

    /**
     * Null means no section wrapping; a subclass that returns an adapter here gets it combined
     * with the list in _getAdapter.
     */
    protected AbstractSectionAdapter getSectionsAdapter() {
        return null;
    }

    static RecyclerView.Adapter _getAdapter(AbstractSectionAdapter adapter, List<SettingsItem> list) {
        // Every holder a settings row may need is registered here, SettingsItemResolver is
        // attached as the sub-resolver and a DummyHolder builder is given as the dummy holder.
        GenericResolver resolver = new GenericResolver(new GenericContextFactory())
            .dummyHolder(new DummyHolder.Builder())
            .registerHolder(SettingsSmallIconHolder.class)
            .registerHolder(SettingsBigIconHolder.class)
            .registerHolder(SettingsCheckboxHolder.class)
            .registerHolder(SettingsRadioButtonHolder.class)
            .registerHolder(SettingsSmallTextHolder.class)
            .registerHolder(SettingsNoIconHolder.class)
            .registerHolder(SettingsNameEditTextHolder.class)
            .registerHolder(SettingsHandleEditTextHolder.class)
            .registerHolder(SettingsAboutEditTextHolder.class)
            .registerHolder(SettingsEmailEditTextHolder.class)
            .registerHolder(SettingsPasswordEditTextHolder.class)
            .registerHolder(SettingsConfirmPasswordEditTextHolder.class)
            .registerHolder(SettingsURLHolder.class)
            .registerHolder(EmailPasswordFooterHolder.class)
            .registerHolder(SettingsToggleHolder.class)
            .subResolver(new SettingsItemResolver());

        ListGenericAdapter listGenericAdapter = new ListGenericAdapter<>(
            resolver,
            list
        );

        // Stable ids are off, so RecyclerView does not match rows across updates by item id.
        listGenericAdapter.setHasStableIds(false);

        // With a section adapter, both adapters are combined in Fixed.WrapAdapter; without one,
        // the bare list adapter is returned.
        if (adapter != null) {
            return new Fixed.WrapAdapter(listGenericAdapter, adapter);
        }

        return listGenericAdapter;
    }

    /**
     * The menu hooks are required by Deco.MenuDecorator but do nothing; returning false from
     * onOptionsItemSelected leaves the selection to other handlers.
     */
    @Override public void onTakeOptionsMenu(Menu menu) {
    }

    @Override public void onDropOptionsMenu(Menu menu) {
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
