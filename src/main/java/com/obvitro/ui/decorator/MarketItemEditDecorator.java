/*
 * Edit-mode companion to MarketItemDecorator on the same photo screen. It adds two footer rows to
 * the release list whose taps post OnTap.Release events on the bus with type 3 or 6, and it
 * registers IS_EDIT for other decorators. It also keeps the save control in step with
 * MarketItemDecorator.hasChanged. The toolbar is updated on every onCoordinatedData call and once
 * more, posted to the UI thread, after the options menu is taken. The save menu item posts an
 * OnTap.Release with type 4.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.util.ResourceViewFactory;
import com.obvitro.utils.Threading;
import com.squareup.otto.Bus;

import mortar.MortarScope;

public class MarketItemEditDecorator extends BindableDeco implements Deco.DataCoordinatorDecorator, Deco.MenuDecorator {

    /**
     * Read in onEnterScope and passed into the footer factories and the save event, so
     * setupRecycler relies on onEnterScope having run first.
     */
    String photoId;

    @BindView(R.id.toolbar)
    @Nullable
    Toolbar toolbar;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        photoId = getDecorated().getArguments().getString("NavIntent.key.photoId");
    }

    @Override
    public void setupRecycler(RecyclerView view, WrapAdapter wrapAdapter, GenericAdapter initialData) {
        super.setupRecycler(view, wrapAdapter, initialData);

        // footer types: 3 = add model, 6 = add property
        wrapAdapter.addFooterFactory(new FooterFactory(3,  R.string.add_model,     photoId));
        wrapAdapter.addFooterFactory(new FooterFactory(6,  R.string.add_property,  photoId));

        // Failures while registering IS_EDIT are ignored.
        try {
            getDecorators().getContextFactory().registerService(MarketItemDecorator.IS_EDIT, true);
        } catch (Throwable t) {}
    }

    @Override
    public void onTakeView(View v, Bundle b) {
        super.onTakeView(v, b);

        // Treats the toolbar's second child as its ActionMenuView and gives it 16 dp of horizontal
        // padding. This is skipped when there is no second child.
        if(toolbar != null && toolbar.getChildCount() > 1) {
            ActionMenuView menuView = (ActionMenuView) toolbar.getChildAt(1);
            menuView.setPadding(Tools.dp2px(16), 0, Tools.dp2px(16), 0);
        }
    }

    @Override
    public void onCoordinatedData(Object data) {
        MarketItemDecorator deco = (MarketItemDecorator) getDecorators().getFirstDecoratorOfType(MarketItemDecorator.class);
        if(deco != null) {
            SaveSettingsDecorator deco2 = (SaveSettingsDecorator) getDecorators().getFirstDecoratorOfType(SaveSettingsDecorator.class);
            deco2.setEnabled(deco.hasChanged());

            try {
                ViewGroup group = (ViewGroup) toolbar.getChildAt(1);
                TextView tv = (TextView) group.getChildAt(0);
                tv.setTextColor(tv.getResources().getColor(deco.hasChanged() ? R.color.colorTextPrimary_inverse_active : R.color.colorTextHint_inverse));
            } catch (Throwable t) {}
        }
    }

    @Override
    public void onCreateOptionsMenu(Toolbar toolbar) {
        toolbar.setNavigationIcon(VectorDrawableCompat.create(toolbar.getResources(), R.drawable.vc_close, toolbar.getContext().getTheme()));
    }

    @Override
    public void onDropOptionsMenu(Menu menu) {

    }

    /**
     * The refresh is posted so it runs after the menu is in place, with null data.
     */
    @Override
    public void onTakeOptionsMenu(Menu menu) {
        Threading.UI.post(new Runnable() {
            @Override
            public void run() {
                onCoordinatedData(null);
            }
        });
    }

    /**
     * Reports every item as handled, even when no bus is available.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(bus == null) return true;

        switch (menuItem.getItemId()) {
            case R.id.menu_item_save:
                bus.post(new OnTap.Release(null, photoId, menuItem.getActionView(), 4));
                break;
        }

        return true;
    }

    /**
     * Inflates view_release_add and binds its label and a click listener that carries the footer
     * type and photo id.
     */
    static final class FooterFactory extends ResourceViewFactory {

        final int type;
        @StringRes final int textResId;
        final String photoId;

        FooterFactory(int type, int textResId, String photoId) {
            super(R.layout.view_release_add);
            this.type = type;
            this.textResId = textResId;
            this.photoId = photoId;
        }

        @Override
        protected void onCreated(View view) {
            view.setOnClickListener(new AddModelOnTapListener(type, photoId));
            ((TextView) view.findViewById(R.id.text_model)).setText(textResId);
        }
    }

    /**
     * Serves both footer types and posts its event only when a bus is found for the view's
     * context.
     */
    private static class AddModelOnTapListener implements View.OnClickListener {

        int type;
        String photoId;

        public AddModelOnTapListener(int type, String photoId) {
            this.type = type;
            this.photoId = photoId;
        }

        @Override
        public void onClick(View v) {
            Bus bus = BusService.get(v.getContext());
            if(bus != null)
                bus.post(new OnTap.Release(null, photoId, v, type));
        }
    }
}
