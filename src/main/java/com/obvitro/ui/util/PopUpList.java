/*
 * Shows a popup menu of a list's items when an attached view is clicked, and reports the chosen
 * item as an Event on the bus, tagged with this list's id. attach and detach move the click
 * listener between views, and the menu is rebuilt from the current list on every click.
 */
package com.obvitro.ui.util;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.obvitro.addon.R;
import com.obvitro.bus.BusService;
import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;
import java.util.List;

public class PopUpList implements View.OnClickListener {
    String id;
    List   list;
    View   view;

    public PopUpList(String id, List list) {
        this.id = id;
        this.list = list;
    }

    /**
     * detach runs first, so at most one view holds this listener; a null view simply leaves it
     * detached.
     */
    public void attach(View view) {
        detach();
        if(view != null) {
            this.view = view;
            this.view.setOnClickListener(this);
        }
    }

    public void detach() {
        if(this.view != null) {
            this.view.setOnClickListener(null);
            this.view = null;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Bus bus = BusService.get(v.getContext());
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v, Gravity.LEFT, R.attr.popupWindowStyle, 0);
            Menu menu = popupMenu.getMenu();

            // create spannables and paint them
            SpannableString spannable = null;
            // One span instance is set on every item's text, so all labels share the same inverse
            // colour.
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(v.getContext(),
                    com.cybetor.obvitro.plus.R.color.colorTextPrimary_inverse_active));

            // insert menu items
            for(int i=0; i<list.size(); i++) {
                spannable = new SpannableString(list.get(i).toString());
                spannable.setSpan(span, 0, spannable.length(), 0);
                // The item id is the list index. The listener reads the item at that index at
                // selection time, so a list changed in between yields a different item.
                menu.add(Menu.NONE, i, Menu.NONE, spannable);
            }

            // on select
            popupMenu.setOnMenuItemClickListener(new PopUpListener(id, bus, this));

            // done
            popupMenu.show();
        } catch (Throwable t) {

        }
    }

    private static class PopUpListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Bus and owner are held weakly, so an open menu keeps neither alive; if the bus is gone,
         * the selection is consumed without an event.
         */
        private WeakReference<Bus> _bus;
        private String id;
        private WeakReference<PopUpList> _popupList;

        private PopUpListener(String id, Bus bus, PopUpList popupList) {
            this.id = id;
            this._bus = new WeakReference<>(bus);
            this._popupList = new WeakReference<>(popupList);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            Bus bus = _bus.get();
            PopUpList popupList = _popupList.get();
            if(bus != null) {
                Event event = new Event();
                event.id = id;
                event.position = menuItem.getItemId();
                event.item = popupList.list.get(event.position);
                bus.post(event);
            }
            return true;
        }
    }

    public static class Event {
        public String id;
        public int position;
        public Object item;
    }
}
