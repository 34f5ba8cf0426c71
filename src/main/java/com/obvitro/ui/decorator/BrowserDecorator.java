/*
 * Hosts a WebView inside a decorated screen, sets it up from the decorated screen's arguments, and
 * reports page titles to the other decorators. When a page finishes, the web client posts a
 * load-complete event on the bus; that event updates the title and runs a one-time fade from the
 * progress bar to the page. A LoadUrl event starts the first load. When the view is dropped and
 * taken again, the WebView state is saved to a bundle and restored, and the restore counts as a
 * loaded URL, so a later LoadUrl is ignored. Each link click is either left to the WebView or
 * handed to the bus as a tap.
 */
package com.obvitro.ui.decorator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.LinkData;
import com.obvitro.bus.BusService;
import com.obvitro.sdk.R;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class BrowserDecorator extends BindableDeco {

    /**
     * Argument key read on each view take; when the key is absent, JavaScript is enabled.
     */
    public static final String KEY_JS_ENABLED = "BrowserFragment.KEY_JS_ENABLED";

    private Bus bus;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(com.cybetor.obvitro.plus.R.id.web_view) WebView webView;

    /**
     * Filled by onDropView and used once by the next onTakeView, which then clears it.
     */
    Bundle savedState;

    private boolean urlLoaded = false,
                    pageLoaded = false;
    private String title = null;


    @Override
    public void onTakeView(View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        // Reset on each view take so the fade-in runs again for the new view.
        pageLoaded = false;
        webView.getSettings().setJavaScriptEnabled(getDecorated().getArguments().getBoolean(KEY_JS_ENABLED, true));

        int type = getDecorated().getArguments().getInt("NavIntent.key.type");
        String blogPostUrl = getDecorated().getArguments().getString("NavigationIntent.key.url");

        // With no url argument the client uses its one-argument constructor and keeps blogPostUrl
        // null, which the link rule for action 4 with type 33 checks.
        if (blogPostUrl == null) {
            webView.setWebViewClient(new ObviTroWebClient(type));
        } else {
            webView.setWebViewClient(new ObviTroWebClient(type, blogPostUrl));
        }

        if (savedState != null) {
            webView.restoreState(savedState);
            savedState = null;
            // The restored WebView already holds its page, so onLoadUrl must not load it again.
            urlLoaded = true;
        }

        webView.onResume();

        // Sends the remembered title again to the new view's decorators.
        if (title != null) {
            getDecorators().onNewTitle(title);
        }
    }

    @Override
    public void onDropView(View view) {
        savedState = new Bundle();
        if (webView != null) {
            webView.saveState(savedState);
            webView.onPause();
            webView.setWebViewClient(null);
        }
        super.onDropView(view);
    }

    @Subscribe
    public void onWebViewLoadComplete(final OnWebViewLoadComplete evt) {
        // newTitle nav decoration
        if(this.title != null) {
            // Once a title is stored it is sent again unchanged, so the title of a later page
            // never replaces it.
            getDecorators().onNewTitle(this.title);
        } else if(!TextUtils.isEmpty(evt.title)) {
            this.title = evt.title;
            getDecorators().onNewTitle(evt.title);
        }

        // Only the first load-complete event per view runs the reveal animation.
        if (pageLoaded) return;
        pageLoaded = true;

        // Timing example: the WebView fades in from 300 ms to 633 ms, and the progress bar fades
        // out from 400 ms to 955 ms before it is removed from layout.
        webView.setAlpha(0);
        webView.setVisibility(View.VISIBLE);
        webView.animate()
                .alpha(1.0f)
                .setStartDelay(300)
                .setDuration(333)
                .start();

        progressBar.animate().alpha(0.0f)
                .setStartDelay(400).setDuration(555)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animation can end after unbind has set this field to null.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }).start();
    }

    @Subscribe
    public void onLoadUrl(UrlLoaderDecorator.LoadUrl evt) {
        // Only the first request per view lifetime loads, and a restored state also blocks it.
        if (urlLoaded) return;

        webView.loadUrl(evt.url);
        urlLoaded = true;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true uses the back press to step back in the WebView history; returning false
        // leaves the press to the caller.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    static public class OnWebViewLoadComplete {
        String title;

        public OnWebViewLoadComplete(String title) {
            this.title = title;
        }
    }

    /**
     * The bus is looked up from the WebView's context on first use and reused after that.
     */
    static public class ObviTroWebClient extends WebViewClient {

        private Bus bus;
        private final int type;
        private String blogPostUrl = null;

        public ObviTroWebClient(int type) {
            this.type = type;
        }

        public ObviTroWebClient(int type, String blogPostUrl) {
            this.type = type;
            this.blogPostUrl = blogPostUrl;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (bus == null) {
                bus = BusService.get(view.getContext());
            }
            bus.post(new OnWebViewLoadComplete(view.getTitle()));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the url itself; returning true means the url
            // went to the bus as a BrowserLink tap and the WebView does not load it.
            LinkData data = new LinkData(url);

            // Example: with type 33 and no blogPostUrl, a link whose parsed action is 4 stays in
            // the WebView; when a blogPostUrl is set, the same link is posted to the bus.
            if (data.action == 4 &&
                    type == 33 &&
                    blogPostUrl == null) {
                return false;
            }

            if (data.action == 6 &&
                    type == 48) {
                return false;
            }

            if (bus == null) {
                bus = BusService.get(view.getContext());
            }
            bus.post(new OnTap.BrowserLink(data, view));
            return true;
        }
    }
}
