/*
 * Phone variant of the user row: it uses the phone album layout wrapped in a divider item, and
 * always reports a non-tablet device.
 */
package com.obvitro.holders;

import android.view.View;

import com.cybetor.obvitro.plus.R;
import com.obvitro.holdem.Layout;
import com.obvitro.holdem.LayoutWrapper;

@Layout(R.layout.view_user_album_phone)
@LayoutWrapper(R.layout.recycler_item_divider)
public class UserPhoneHolder extends UserHolder {

    public UserPhoneHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected boolean isTablet() {
        // Forcing false makes create() use the fixed phone avatar size and keep the horizontal
        // layout.
        return false;
    }
}
