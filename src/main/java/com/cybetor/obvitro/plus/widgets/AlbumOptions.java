package com.cybetor.obvitro.plus.widgets;

import android.content.Context;
import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.obvitro.bus.BusService;
import com.obvitro.events.OnTapMenuItem;
import com.obvitro.sdk.Album;
import com.squareup.otto.Bus;

/**
 * The "more" menu of an album: share, mute or unmute its updates, and for a venue album open it
 * on Foursquare. Each option posts an OnTapMenuItem (11 share, 8 mute, 9 unmute, 10 venue) with
 * the album on the context's bus.
 */
public class AlbumOptions {

    private AlbumOptions() {
    }

    public static void show(final Album album, View anchor) {
        // A null album or anchor shows no menu.
        if (album == null || anchor == null) return;
        final Context c = anchor.getContext();

        // album.muted picks exactly one of mute and unmute. The menu therefore shows share, one of
        // those two, and the venue option only when the type matches.
        OptionsPopup.with(c)
                .anchor(anchor)
                .option(OptionsPopup.option(R.string.action_share)
                        .does(post(c, 11, album)))
                .option(OptionsPopup.option(R.string.options_mute_album)
                        .does(post(c, 8, album))
                        .when(!album.muted))
                .option(OptionsPopup.option(R.string.options_unmute_album)
                        .does(post(c, 9, album))
                        .when(album.muted))
                .option(OptionsPopup.option(R.string.options_open_foursquare)
                        .does(post(c, 10, album))
                        .when(Album.TYPE_VENUE.equals(album.type)))
                .show();
    }

    private static Runnable post(final Context c, final int action, final Album album) {
        return new Runnable() {
            @Override
            public void run() {
                // The bus is looked up when the option is tapped; if the context has none, the tap
                // does nothing.
                Bus bus = BusService.get(c);
                if (bus != null) bus.post(new OnTapMenuItem(c, null, action, album));
            }
        };
    }
}
