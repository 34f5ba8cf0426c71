/*
 * Binds the WebView and progress bar of BrowserDecorator from a root view and clears them on
 * unbind; the constructor throws if either id is missing or the view has the wrong type.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class BrowserDecorator_ViewBinding implements Unbinder {

    private BrowserDecorator target;

    @UiThread
    public BrowserDecorator_ViewBinding(BrowserDecorator target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
        // The progress bar id comes from the sdk resources and the WebView id from the app's.
        target.progressBar = Utils.findRequiredViewAsType(source, com.obvitro.sdk.R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BrowserDecorator target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.progressBar = null;
    }
}
