/*
 * Reads developer overrides at app start from a content provider and copies them into public
 * static flags that the rest of the app reads. onAppOpen runs once per process. It may first
 * register a callback that restyles every activity. Then, only if the console package is
 * installed, it queries the provider and copies values from the cursor's extras Bundle into the
 * fields. Any throw is logged, so fields assigned before the failure keep their new values.
 */
package com.cybetor.obvitro.plus.etc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Log;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.sdk.ObviTro;

public class ObvitroDebugSettings {

    private static final Uri URI = Uri.parse("content://com.obvitro.debug.provider/");

    /**
     * These defaults hold only until the provider answers; after that each boolean is reassigned,
     * so a key missing from the Bundle turns true into false.
     */
    public static boolean LEAK_CANARY = true;
    public static boolean SHOW_SELL_PHOTO_SNACKBAR = false;
    public static boolean SHOW_1ST_PHOTO_ONBOARD = false;
    public static boolean PRELOADING = false;
    public static float PRELOADING_EXTRA_SPACE_LINEAR = 1f;
    public static float PRELOADING_EXTRA_SPACE_GRID = 2f;
    public static boolean CRAPCOM = true;
    public static boolean CUSTOM_NAVIGATION = false;
    public static String FORCE_SIM_COUNTRY = null;
    private static final String FLAG_DEBUG = "debug";
    private static final String KEY_MARKET_UPSELL = "market_upsell";
    private static final String KEY_1ST_PHOTO_ONBOARD = "first_photo_onboard";
    private static final String KEY_PRELOADING = "preloading";
    private static final String KEY_PRELOADING_EXTRA_SPACE_LINEAR = "preloading_extra_space_linear";
    private static final String KEY_PRELOADING_EXTRA_SPACE_GRID = "preloading_extra_space_grid";
    private static final String API_ENDPOINT = "api_endpoint";
    private static final String KEY_LEAK_CANARY = "leak_canary";
    private static final String KEY_FORCE_COUNTRY_ISO = "force_country_iso";
    private static final String KEY_CUSTOM_NAVIGATION = "custom_navigation";

    private static final String TRUE = "true";

    /**
     * Makes later calls in the same process return at once; the flag is not synchronized.
     */
    private static boolean executed;

    public static void onAppOpen(App context) {
        if (executed) {
            return;
        }
        executed = true;

        // Sets the App singleton from the given context only when none is set; an existing one is
        // never replaced.
        if (App.the() == null && context != null) {
            App.setThe(context);
        }

        onAppOpenUglyStyle(context);

        if (!Tools.isAppInstalled("com.obvitro.devconsole")) {
            return;
        }

        try {
            onAppOpenOrThrow(context);
        } catch (Throwable t) {
            Log.e(ObvitroDebugSettings.class, "Crash", t);
        }
    }

    private static void onAppOpenOrThrow(Context context) {
        PackageManager pm = context.getPackageManager();
        // Overrides are read only if the provider resolves and its package has the same signing
        // certificate as this app.
        ProviderInfo info = pm.resolveContentProvider(URI.getAuthority(), 0);
        if (info == null
                || pm.checkSignatures(context.getPackageName(), info.packageName) != PackageManager.SIGNATURE_MATCH) {
            return;
        }

        Cursor cursor = context.getContentResolver().query(URI, null, null, null, null);
        if (cursor == null) {
            // no dev console installed
            return;
        }

        cursor.moveToFirst();
        Bundle b = cursor.getExtras();
        cursor.close();

        // The debug flag can only be switched on here: once DEBUG is true, the Bundle's value is
        // ignored.
        if (!ObvitroAppSettings.DEBUG) {
            ObvitroAppSettings.DEBUG = getBoolean(b, FLAG_DEBUG);
        }

        String endpoint = b.getString(API_ENDPOINT);
        if (!TextUtils.isEmpty(endpoint)) {
            ObviTro.setStagingEnv(endpoint);
        }

        LEAK_CANARY = getBoolean(b, KEY_LEAK_CANARY);
        SHOW_SELL_PHOTO_SNACKBAR = getBoolean(b, KEY_MARKET_UPSELL);
        SHOW_1ST_PHOTO_ONBOARD = getBoolean(b, KEY_1ST_PHOTO_ONBOARD);
        FORCE_SIM_COUNTRY = b.getString(KEY_FORCE_COUNTRY_ISO);
        // The literal text "null" means no forced country, so "null" becomes null while "de" stays
        // "de".
        if ("null".equals(FORCE_SIM_COUNTRY)) {
            FORCE_SIM_COUNTRY = null;
        }
        CUSTOM_NAVIGATION = getBoolean(b, KEY_CUSTOM_NAVIGATION);
        PRELOADING = getBoolean(b, KEY_PRELOADING);
        // A missing key falls back to "1" or "2", the same as the field defaults. Non-numeric text
        // throws NumberFormatException, which onAppOpen catches, and the grid value then stays
        // unchanged.
        PRELOADING_EXTRA_SPACE_LINEAR = Float.valueOf(b.getString(KEY_PRELOADING_EXTRA_SPACE_LINEAR, "1"));
        PRELOADING_EXTRA_SPACE_GRID = Float.valueOf(b.getString(KEY_PRELOADING_EXTRA_SPACE_GRID, "2"));
    }

    /**
     * A missing key makes parseInt get null and throw, so "12" gives 12 while a missing key or "x"
     * gives defaultValue.
     */
    private static int getInt(Bundle b, String key, int defaultValue) {
        try {
            return Integer.parseInt(b.getString(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static boolean getBoolean(Bundle b, String key) {
        // Only the exact string "true" counts; "TRUE", "1" or a missing key give false.
        return b.containsKey(key) && TRUE.equals(b.getString(key));
    }


    private static void onAppOpenUglyStyle(final App context) {
        // Checked before the provider is read, so a DEBUG value set by the provider later does not
        // register the restyle.
        if (ObvitroAppSettings.DEBUG || Tools.isAppInstalled("com.obvitro.devconsole")) {
            context.registerActivityLifecycleCallbacks(new UglyStyle());
        }
    }

    private static class UglyStyle implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Forcing the style lets its attributes replace those already in each new activity's
            // theme.
            activity.getTheme().applyStyle(R.style.ObviTro_Style_Ugly, true);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
