/*
 * Bundle-typed router obtained from a Context as a system service under its canonical class name.
 */
package com.obvitro.router;

import android.content.Context;
import android.os.Bundle;

public class Router extends AbstractRouter<Bundle, Bundle> {
    public static final String ROUTER_SERVICE = Router.class.getCanonicalName();

    public static Router from(Context context) {
        return (Router) context.getSystemService(ROUTER_SERVICE);
    }

    @Override
    public Router globalParam(String key, Object value) {
        return (Router) super.globalParam(key, value);
    }
}
