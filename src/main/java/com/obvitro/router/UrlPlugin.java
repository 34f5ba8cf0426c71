/*
 * Writes NavigationIntent.key.url from the plugin's String value, with the route URL's query
 * parameters appended to it. The route URL gets a fixed scheme prefix only so that Uri.parse can
 * read its query. A value that is not a String writes nothing.
 */
package com.obvitro.router;

import android.net.Uri;
import android.os.Bundle;

public class UrlPlugin extends RouterLoader.Plugin {

    public UrlPlugin() {
        super("url");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object object, Bundle out) {
        if (!(object instanceof String)) {
            return;
        }
        Uri original = Uri.parse("obvitro://open" + context.url());

        Uri provided = Uri.parse((String) object);
        Uri.Builder combined = provided.buildUpon();
        // Each name appears once here and is appended with its first value; for example,
        // "page?a=1" combined with a route query "b=2" gives "page?a=1&b=2".
        for (String key : original.getQueryParameterNames()) {
            combined.appendQueryParameter(key, original.getQueryParameter(key));
        }
        out.putString("NavigationIntent.key.url", combined.build().toString());
    }
}
