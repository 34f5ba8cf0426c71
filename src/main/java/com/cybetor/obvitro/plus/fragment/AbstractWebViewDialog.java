/*
 * Retained dialog that hosts a lazily built WebView with JavaScript on. Subclasses supply the
 * WebViewClient through getClient and ask for pages through loadUrl. Because the instance is
 * retained, the same WebView outlives activity recreation: onSaveInstanceState takes it out of the
 * old root and onStart puts it into the new one. A loadUrl call made before onStart only stores
 * the URL, which getWebView loads when it first creates the WebView.
 */
package com.cybetor.obvitro.plus.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cybetor.obvitro.plus.R;

@SuppressLint("SetJavaScriptEnabled")
public abstract class AbstractWebViewDialog extends DialogFragment {

    private WebView webViewOauth;
    private FrameLayout root;
    private String url = null;
    private boolean isStarted = false;

    @Override
    public void onDetach() {
        super.onDetach();
        if (webViewOauth != null)
            webViewOauth.setWebViewClient(null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps webViewOauth and its loaded page across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Dialog dialog = this.getDialog();
        // hide the title bar
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                // requestFeature must be called before the dialog's content is set, which happens
                // after onCreateView returns.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        root = (FrameLayout) inflater.inflate(R.layout.oauth_layout, container, false);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With at most one child in root, the WebView is taken as not yet attached. It is first
        // removed from any earlier parent, since a view may have only one parent. The catch also
        // absorbs the NullPointerException thrown when it has no parent yet.
        if (root.getChildCount() <= 1) {
            try { // remove if any
                ((ViewGroup) getWebView().getParent()).removeView(getWebView());
            } catch (Throwable ignored) { /* do nothing */ }
            try {
                root.addView(getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Throwable ignored) { }
        }
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
        webViewOauth.stopLoading();
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog being dismissed
        // when its view is torn down during recreation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Detaches the WebView so the old hierarchy doesn't keep it, letting onStart attach it to
        // the next root.
        root.removeAllViews();
    }

    /**
     * If the dialog is started, a request is skipped when it equals the current page's original
     * URL.
     */
    protected void loadUrl(String url) {
        if (isStarted) {
            // load only if the URL is different
            if (!url.equals(getWebView().getOriginalUrl()))
                getWebView().loadUrl(url);
        } else {
            this.url = url;
        }
    }

    protected WebView getWebView() {
        final WebView w;
        if (webViewOauth == null) {
            // Needs root, so this may only be called after onCreateView.
            w = new WebView(root.getContext());
            w.setBackgroundColor(Color.TRANSPARENT);

            // enable javascript
            w.getSettings().setJavaScriptEnabled(true);

            // clear all previous cookies
            CookieSyncManager.createInstance(root.getContext());
            // All cookies are wiped each time a new WebView is built, so every session starts
            // without earlier cookies.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            webViewOauth = w;

            if (url != null) {
                w.loadUrl(url);
                url = null;
            }
        } else {
            w = webViewOauth;
        }

        // The client is set on every call, which restores it after onDetach has cleared it.
        w.setWebViewClient(getClient());

        return w;
    }

    protected abstract WebViewClient getClient();
}
