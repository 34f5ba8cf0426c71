/*
 * Sends one photo_picker_view tracking event on scope entry, using the gallery image total from
 * VisionProperties, zero suggested and scanned images, a "not_supported" scan status and the
 * current page.
 */
package com.obvitro.ui.decorator;

import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.traktor.Traktor;
import com.obvitro.util.VisionProperties;

import mortar.MortarScope;

public class PhotoPickerTrackingDecorator extends Deco {

    @Override
    protected void onEnterScope(MortarScope scope) {
        // Any failure while building or dispatching the event is discarded, so tracking cannot
        // stop scope entry.
        try {
            VisionProperties.State state = VisionProperties.get();

            Traktor.photo_picker_view pv = Traktor.photo_picker_view.with()
                .total_images(state.gallery_total_images)
                .images_suggested(0)
                .images_scanned(0)
                .scan_status("not_supported");
            pv.screen().value(Track.currentPageFromContext(getDecorated().activity()));
            pv.dispatch();
        } catch (Throwable t) {
        }
    }
}
