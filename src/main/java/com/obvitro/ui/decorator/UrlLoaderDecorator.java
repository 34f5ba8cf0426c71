/*
 * Takes the URL argument when the presenter enters its scope. Each time a view is taken, it posts
 * a LoadUrl event carrying that URL on the bus.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import mortar.MortarScope;

/**
 * Loads given url everytime it is attached to a window
 */
public class UrlLoaderDecorator extends BindableDeco {

    private String url;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        url = getDecorated().getArguments().getString("NavigationIntent.key.url");
    }

    @Override
    public void onTakeView(View view, Bundle savedState) {
        super.onTakeView(view, savedState);
        // Nothing is posted without a bus. The url is null when the argument was missing.
        if(bus != null) bus.post(new LoadUrl(url));
    }

    public static class LoadUrl {
        public final String url;
        public LoadUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "LoadUrl: "+url;
        }
    }
}
