/*
 * Starts third-party services, namely Crashlytics custom keys, tracking, Amplitude and the Twitter
 * kit, and does so only while UserAgreementFragment.canIntoInternetz() allows network use. Each
 * tryInit method is guarded by its own static flag, so once it has completed, later calls do
 * nothing. The flags are neither synchronized nor persisted, so they reset when the process
 * restarts. obtainEnemyBase runs the crash, tracking and Twitter setup, starts App.queue and
 * fetches remote config; Amplitude is started separately.
 */
package com.cybetor.obvitro.plus.utils;

import com.amplitude.api.Amplitude;
import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.obvitro.traktor.FirebaseCallback;
import com.obvitro.util.RemoteConfig;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.twitter.sdk.android.core.Twitter;

import java.util.Locale;

/**
 * Single entry point to enemy base
 */
public class BlackBox {
    /**
     * Each flag is set only at the very end of its init method, so an init that throws partway
     * through can run again.
     */
    public static boolean craslyticsInitialized = false;
    public static boolean trackingInitialized = false;
    public static boolean amplitudeInitialized = false;
    public static boolean twitterKitInitialized = false;

    public static void tryInitCrashlytics() {
        // Nothing is recorded when network use isn't allowed, so calling again after the user
        // agrees performs the init.
        if (!UserAgreementFragment.canIntoInternetz()) {
            return;
        }

        if (craslyticsInitialized) {
            return;
        }

        boolean googlePlay = false;
        try {
            // 0 is ConnectionResult.SUCCESS; any other code, or a throw, reports false.
            googlePlay = GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.the()) == 0;
        } catch (Throwable ignored) {
        }
        FirebaseCrashlytics.getInstance().setCustomKey("google_play_available", googlePlay);

        boolean pirate = false;
        // Passing false to forName only checks that the class can be found, without running its
        // static initializers; ClassNotFoundException leaves pirate false.
        try {
            // builds bundling this download manager class are flagged as pirated
            Class.forName("com.xckevin.download.DownloadManager", false, App.the().getClassLoader());
            pirate = true;
        } catch (Throwable ignored) {
        }
        FirebaseCrashlytics.getInstance().setCustomKey("is_pirate", pirate);

        FirebaseCrashlytics.getInstance().setCustomKey("sha", "b1f58d3ca");

        updateCrashlyticsNetworkClass();

        try {
            // Example: language "en" and country "US" give "en-us"; a locale with no country gives
            // "en-".
            Locale locale = App.the().getResources().getConfiguration().locale;
            String language = locale.getLanguage().toLowerCase();
            String country = locale.getCountry().toLowerCase();

            FirebaseCrashlytics.getInstance().setCustomKey("locale", language + '-' + country);
        } catch (Throwable tr) {
        }

        craslyticsInitialized = true;
    }

    public static void tryInitTracking() {
        if (!UserAgreementFragment.canIntoInternetz()) {
            return;
        }

        if (trackingInitialized) {
            return;
        }

        Track.init(App.the());

        trackingInitialized = true;
    }
    
    public static void tryInitAmplitude() {
        if (!UserAgreementFragment.canIntoInternetz()) {
            return;
        }

        if (amplitudeInitialized) {
            return;
        }

        String apiKey = App.the().getResources().getString(R.string.amplitude_key_production);

        // With an account, the account id is set as the user id at initialization; otherwise
        // Amplitude starts without one.
        if (AccountUtils.hasAccount()) {
            Amplitude
                    .getInstance()
                    .initialize(App.the(), apiKey, AccountUtils.account().id)
                    .enableForegroundTracking(App.the());
        } else {
            Amplitude
                    .getInstance()
                    .initialize(App.the(), apiKey)
                    .enableForegroundTracking(App.the());
        }

        Amplitude.getInstance().trackSessionEvents(true);

        // Called after initialization so the refreshed id can include the Amplitude state just set
        // up.
        FirebaseCallback.Companion.refreshUserId();

        amplitudeInitialized = true;
    }

    public static void tryInitTwitterKit() {
        if (!UserAgreementFragment.canIntoInternetz()) {
            return;
        }

        if (twitterKitInitialized) {
            return;
        }

        Twitter.initialize(App.the());

        twitterKitInitialized = true;
    }

    /**
     * Does nothing unless Amplitude was initialized. It clears the user id and generates a new
     * device id, so later events are not linked to the previous user. amplitudeInitialized stays
     * true.
     */
    public static void tryLogoutAmplitude() {
        if (!UserAgreementFragment.canIntoInternetz()) {
            return;
        }

        if (!amplitudeInitialized) {
            return;
        }

        Amplitude.getInstance().setUserId(null);
        Amplitude.getInstance().regenerateDeviceId();

        FirebaseCallback.Companion.refreshUserId();
    }

    /**
     * Only the tryInit calls check the user agreement; App.queue.start() and the remote config
     * fetch run regardless.
     */
    public static void obtainEnemyBase() {
        tryInitCrashlytics();
        tryInitTracking();
        tryInitTwitterKit();
        App.queue.start();


        RemoteConfig.INSTANCE.fetch();
    }

    /**
     * Throws IllegalStateException when network use isn't allowed, for callers that must not
     * continue without consent.
     */
    public static void assertInternet() {
        if (!UserAgreementFragment.canIntoInternetz()) {
            throw new IllegalStateException("No internet permission");
        }
    }

    /**
     * Public so it can be called again to refresh the network_class key; any failure is ignored.
     */
    public static void updateCrashlyticsNetworkClass() {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("network_class",  Tools.getNetworkClass());
        } catch (Throwable tr) {
        }
    }
}
