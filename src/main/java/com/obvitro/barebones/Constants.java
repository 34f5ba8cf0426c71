/*
 * Holds string keys shared by navigation and scope code; ConstantsBase extends it, so these keys
 * can also be read through that class.
 */
package com.obvitro.barebones;

import com.obvitro.mortar.MortarActivity;

public class Constants {
    /**
     * Built from the activity class's simple name, so renaming that class changes this key's
     * value.
     */
    public static final String KEY_SCOPE_NAME = MortarActivity.class.getSimpleName() + ".scopeName";

    public static final String KEY_ROUTER_CONTEXT_PARAMS = "routerParam";

    public static final String KEY_PATH = "NavIntent.key.path";
    public static final String KEY_TYPE_STRING = "NavIntent.key.typeString";
    public static final String KEY_REQUEST_BUILDER = "NavigationIntent.key.requestBuilder";
    public static final String KEY_PRESENTER_DECORATORS = "NavigationIntent.key.presenterDecorators";

}
