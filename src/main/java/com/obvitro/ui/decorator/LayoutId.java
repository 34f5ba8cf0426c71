/*
 * Carries a layout resource id from routing to the decorated screen through its arguments Bundle.
 * configFor stores it under LAYOUT_ID; getLayoutId reads it back, getting 0 from Bundle.getInt if
 * it was never stored.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.TextUtils;

import com.obvitro.base.App;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.RouterLoader;

public class LayoutId extends Deco implements Deco.InstigateGetLayoutId {
    public final static String LAYOUT_ID = LayoutId.class.getCanonicalName() + ".LAYOUT_ID";

    @Override
    public int getLayoutId() {
        Bundle arguments = decorated.getArguments();
        return arguments.getInt(LAYOUT_ID);
    }

    /**
     * Returns false and leaves arguments untouched for a null, non-String or empty layoutId.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object layoutId, Bundle arguments) {
        if (layoutId instanceof String) {
            String layoutName = (String) layoutId;
            if (!TextUtils.isEmpty(layoutName)) {
                arguments.putInt(LAYOUT_ID, RouterLoader.getResIDByName(App.the(), layoutName));
                return true;
            }
        }
        return false;
    }
}
