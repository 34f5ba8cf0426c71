/*
 * Router plugin for the "redirect" key. It rewrites "market" to a seller or starter page depending
 * on the account, and copies the current URL's query parameters onto the target. It then routes
 * that path with the same extras and merges the output Bundle into this result.
 */
package com.obvitro.router;

import android.net.Uri;
import android.os.Bundle;

import com.cybetor.obvitro.plus.AccountUtils;
import com.obvitro.base.App;

import java.util.Set;

public class RedirectPlugin extends RouterLoader.Plugin {
    public RedirectPlugin() {
        super("redirect");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object param, Bundle result) {
        if(!(param instanceof String)) return;

        String path = (String) param;

        // Market redirect
        if ("market".equals(path)) {
            boolean isSeller = false;
            try{
                // Any Throwable while reading the account settings counts as not a seller.
                isSeller = AccountUtils.account().settings.account_market_seller;
            } catch(Throwable t) {
                isSeller = false;
            }
            if (isSeller) { path = "market/sell/dashboard"; }
            else { path = "market/sell/start"; }
        }

        // piggy-back any existing query parameters from the source url onto the new path
        try {
            // If parsing throws, path keeps its value without the copied parameters.
            Uri url = Uri.parse(context.url());
            Set<String> paramNames = url.getQueryParameterNames();
            Uri newUrl = Uri.parse(path);
            if (paramNames.size() > 0) {
                Uri.Builder newUrlBuilder = newUrl.buildUpon();
                for (String paramName : paramNames) {
                    // Each name is copied with only its first value, so ?a=1&a=2 forwards just
                    // a=1.
                    newUrlBuilder.appendQueryParameter(paramName, url.getQueryParameter(paramName));
                }
                path = newUrlBuilder.build().toString();
            }
        } catch (Exception ignored) {}

        // route to the redirect path with the passed or generated Bundle
        result.putAll(Router.from(App.the()).outputFor(
                path,
                context.getExtras()
        ));
    }
}
