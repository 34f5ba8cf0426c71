package com.cybetor.obvitro.plus.fragment;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cybetor.obvitro.plus.R;
import com.obvitro.login.LoginFactory;
import com.obvitro.login.LoginTask;
import com.squareup.otto.Subscribe;

/**
 * Links a social service that signs in on its web page (OAuth). The service's login task loads its
 * page into this dialog's WebView and catches the redirect; the dialog closes when the task ends.
 */
public class SettingsSharingLinkWebview extends AbstractWebViewDialog {

    private static final String KEY_TYPE = "SettingsSharingLinkWebview.key.type";

    private int type;
    private WebView loginWebView;
    /**
     * The client the login task put on the WebView; kept so that re-attaching the WebView after a
     * configuration change doesn't replace it.
     */
    private WebViewClient client = new WebViewClient();

    public static SettingsSharingLinkWebview get(int serviceType) {
        SettingsSharingLinkWebview popup = new SettingsSharingLinkWebview();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, serviceType);
        popup.setArguments(args);
        return popup;
    }

    public static String TAG(int serviceType) {
        return "SettingsSharingLinkWebview.TAG." + serviceType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = requireArguments().getInt(KEY_TYPE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only between start and stop, so a login state posted while the dialog is
        // stopped is not seen here.
        LoginFactory.getBus().register(this);
        // Only the first start loads the login page. Later starts, such as coming back from the
        // background, keep the page and the task that is already running.
        if (loginWebView == null) {
            loginWebView = getWebView();
            LoginFactory.get(type).login(loginWebView);
        }
    }

    @Override
    public void onStop() {
        LoginFactory.getBus().unregister(this);
        super.onStop();
    }

    @Override
    protected WebViewClient getClient() {
        return client;
    }

    @Subscribe
    public void onLoginState(LoginTask.State state) {
        // The bus is shared by every service's login task, so only states for this dialog's
        // service count.
        if (state.type != type) return;
        switch (state.state) {
            case LoginTask.STATE_PENDING:
                // the task has just set its client and loaded its page
                if (Build.VERSION.SDK_INT >= 26 && loginWebView != null) {
                    client = loginWebView.getWebViewClient();
                }
                break;
            case LoginTask.STATE_LOGGED:
                // The state can arrive after the instance state was saved, where a plain dismiss
                // would throw.
                dismissAllowingStateLoss();
                break;
            case LoginTask.STATE_FAIL:
                // After detaching, getContext is null. The toast is then skipped, but the dismiss
                // still runs.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.ConnectServices_toast_login_fail, Toast.LENGTH_LONG).show();
                }
                dismissAllowingStateLoss();
                break;
        }
    }
}
