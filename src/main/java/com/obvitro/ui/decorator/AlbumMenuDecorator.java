/*
 * Adds an album options menu to the toolbar and keeps two of its items in step with the album's
 * data. On entering scope it takes the bus from the scope and the shared observable album for the
 * id in the screen arguments. When the menu is taken it starts listening and at once applies any
 * already-loaded data. Selecting share or attribution posts a menu tap event with the item, an
 * action code and the album.
 */
package com.obvitro.ui.decorator;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cybetor.obvitro.plus.R;
import com.obvitro.events.OnTapMenuItem;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.sdk.Album;
import com.squareup.otto.Bus;

import mortar.MortarScope;

public class AlbumMenuDecorator extends Deco
    implements AbstractObservableData.ObservableDataListener<Album>, Deco.MenuDecorator {

    private Bus bus;
    private ObservableAlbum observableAlbum;
    private MenuItem shareItem;
    private MenuItem fsqItem;
    private String albumId;

    @Override
    protected void onEnterScope(MortarScope scope) {
        // The bus is fetched from the Mortar scope by its string service name.
        bus = scope.getService("com.cybetor.obvitro.plus.bus.BUS_SERVICE");

        albumId = getDecorated().getArguments().getString("NavIntent.key.albumId");
        observableAlbum = ObservableAlbum.get(albumId);
    }

    @Override
    public void onCreateOptionsMenu(Toolbar toolbar) {
        try {
            // Inflation and lookups are wrapped, so any exception leaves the item fields as they
            // were.
            toolbar.inflateMenu(R.menu.menu_album);

            this.shareItem = toolbar.getMenu().findItem(R.id.album_share);
            // The share icon is built as a vector drawable with the toolbar's theme before it is
            // set on the item.
            VectorDrawableCompat shareIcon = VectorDrawableCompat.create(toolbar.getResources(),
                R.drawable.vc_share_24dp, toolbar.getContext().getTheme());
            this.shareItem.setIcon(shareIcon);
            this.fsqItem = toolbar.getMenu().findItem(R.id.album_fsq_attribution);
        } catch (Exception e) {
            // menu could not be inflated
        }
    }

    @Override
    public void onTakeOptionsMenu(Menu menu) {
        // The listener is added here but removed only in onExitScope.
        observableAlbum.addListener(this);

        // Items are looked up again in the menu passed in, replacing those found in
        // onCreateOptionsMenu.
        shareItem = menu.findItem(R.id.album_share);
        fsqItem = menu.findItem(R.id.album_fsq_attribution);

        // Loaded data is applied at once, since the listener only reports later changes.
        com.obvitro.sdk.Album data = observableAlbum.getData();
        if(data != null)
            onDataUpdate(data);
    }

    @Override
    public void onDropOptionsMenu(Menu menu) {
        // With fsqItem null, later onDataUpdate calls return early.
        this.fsqItem = null;
        this.shareItem = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // A boxed Integer lets null mean the item is not handled here, and returning false
            // then leaves it to other handlers.
            Integer action = null;
            switch (item.getItemId()) {
                case R.id.album_share:
                    action = 11;
                    break;
                case R.id.album_fsq_attribution:
                    action = 10;
                    break;
            }

            if (action == null || observableAlbum == null)
                return false;

            bus.post(new OnTapMenuItem(getDecorated().view().getContext(),
                item, action, observableAlbum.getData()));
        } catch (Throwable ignored) {}
        return true;
    }

    @Override
    protected void onExitScope() {
        bus = null;
        if(observableAlbum != null){
            observableAlbum.removeListener(this);
            observableAlbum = null;
        }
        albumId = null;
    }

    @Override
    public void onDataUpdate(com.obvitro.sdk.Album data) {
        if(fsqItem == null)
            return;

        // Type "venue" makes the attribution item visible and keeps share out of the action bar;
        // any other type hides attribution and shows share if there is room.
        boolean isForeignSquare = "venue".equals(data.type);
        fsqItem.setVisible(isForeignSquare);
        this.shareItem.setShowAsAction(isForeignSquare ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
}
