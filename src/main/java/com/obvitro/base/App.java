/*
 * Keeps a process-wide AppDelegate and exposes its settings and callbacks through static methods,
 * along with a shared Volley request queue and a lazily built event bus. setup must run first:
 * each delegate-backed accessor calls assertAppDelegate, which throws IllegalStateException until
 * a delegate is set. initVolley builds the queue, stops it when the delegate reports no network
 * use, and then lets the delegate adjust it. From then on, every request added to the queue gets a
 * retry policy from OnAddRequestPolicy. initObviTroSDK configures the SDK from the delegate and
 * from developer preferences.
 */
package com.obvitro.base;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.obvitro.features.base.R;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mortar.LazyInitializer;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.DefaultHeaders;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Should be assigned as early as possible in your {@link android.app.Application} class
 */
public class App {

    private static AppDelegate DELEGATE;

    /**
     * Null until initVolley runs, and queue() returns it as is.
     */
    private static ObservableRequestQueue queue;

    public static ObservableRequestQueue queue() {
        return queue;
    }

    public static void setup(AppDelegate delegate) {
        DELEGATE = delegate;
        assertAppDelegate();
    }

    public static Application the() {
        assertAppDelegate();
        return DELEGATE.getThe();
    }

    public static void initVolley() {
        // Volley debug logging is on only in non-release builds.
        VolleyLog.DEBUG = !DELEGATE.isRelease();

        queue = ObservableRequestQueue.newInstance(the());
        queue.setOnAddRequestListener(new OnAddRequestPolicy());

        // With network use disallowed, the queue's dispatchers are stopped, so queued requests are
        // not run.
        if(!DELEGATE.getCanIntoInternetz())
            queue.stop();

        // allows modification or replacement
        DELEGATE.onQueueReady(queue);
    }

    public static void initObviTroSDK() {
        assertAppDelegate();

        // init obvitro SDK
        ObviTro.init(null, null, null);
        // The endpoint from developer preferences replaces the default only in non-release builds
        // that have the dev console enabled.
        if(!DELEGATE.isRelease() && DevPrefs.INSTANCE.getDev_console())
            ObviTro.setStagingEnv(DevPrefs.INSTANCE.getApi_endpoint());
        Utils.init(the());
        // Points the SDK's Utils at this module's string resource ids.
        Utils.with = R.string.with;
        Utils.verb_at = R.string.verb_at;
        Utils.verb_in = R.string.verb_in;
        Account.register();

        // Headers are set after Account.register and before onObviTroSdkSetup, so the delegate's
        // setup step already sees them.
        ObviTro.default_headers = new DefaultHeaders(DELEGATE.getVersionName(), UtilsKt.appDevice(), UtilsKt.appFirmware());

        // allow app to perform additional ObviTro API setup
        DELEGATE.onObviTroSdkSetup();
    }

    private static void assertAppDelegate() {
        if (DELEGATE == null) throw new IllegalStateException("DELEGATE was not set in com.obvitro.base.App");
    }

    public static boolean isRelease() {
        assertAppDelegate();
        return DELEGATE.isRelease();
    }

    public static void onEnterAccountInit() {
        assertAppDelegate();
        DELEGATE.onEnterAccountInit();
    }

    public static void onStartAccountInit(Account account) {
        assertAppDelegate();
        DELEGATE.onStartAccountInit(account);
    }

    public static void onEndAccountInit() {
        assertAppDelegate();
        DELEGATE.onEndAccountInit();
    }

    public static int revision() {
        assertAppDelegate();
        return DELEGATE.getRevision();
    }

    public static AppDelegate delegate() {
        assertAppDelegate();
        return DELEGATE;
    }

    /**
     * The Bus is created on first access; ThreadEnforcer.ANY allows posting and registering from
     * any thread.
     */
    public static LazyInitializer<Bus> lazyGlobalBus = new LazyInitializer<Bus>() {
        @Override protected Bus create() {
            return new Bus(ThreadEnforcer.ANY);
        }
    };

    private static class OnAddRequestPolicy implements ObservableRequestQueue.OnAddRequestListener {

        /**
         * Runs for every request added to the queue, after first notifying the delegate.
         */
        @Override public void onAddRequest(Request request) {
            assertAppDelegate();
            DELEGATE.onRequestAdded();
            // set retry policy
            // wifi = fast connection
            boolean isWifi = false;
            try {
                // Any failure here, such as a missing service or a null Wi-Fi NetworkInfo, leaves
                // isWifi false, so the slower 20000 ms timeout applies.
                isWifi = ((ConnectivityManager) App.the().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            }catch (Throwable t) {
                // ignore
            }

            // Only GET requests are retried. Volley's backoff multiplier of 1.0 doubles the
            // timeout on the retry, so a GET on Wi-Fi waits 5000 ms, then 10000 ms. A POST on
            // mobile data gets a single 20000 ms attempt.
            int retries = request.getMethod() == Request.Method.GET ? 1 : 0;
            int hardTimeout = isWifi ? 5000 : 20000;
            request.setRetryPolicy(new DefaultRetryPolicy(hardTimeout, retries, 1.0f));
        }
    }

}
