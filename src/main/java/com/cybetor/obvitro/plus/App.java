package com.cybetor.obvitro.plus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.cybetor.obvitro.plus.etc.ObvitroDebugSettings;
import com.cybetor.obvitro.plus.geo.FusedLocationProvider;
import com.obvitro.base.ConstantsBase;
import com.obvitro.bus.BusService;
import com.obvitro.indexer.Roll;
import com.obvitro.indexer.blind.SingleThreadIndexer;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mortar.MortarApplication;
import com.obvitro.router.Router;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.User;
import com.obvitro.util.ObviTroChannels;
import com.obvitro.util.ToolsKt;
import com.squareup.otto.Bus;
import com.squareup.picasso.TrackPicasso;

import mortar.MortarScope;

/**
 * The Application. Sets up the base features with the app's {@link AppDelegate}, the request
 * queue and the SDK, then serves the Router and the global bus as system services.
 */
public class App extends MortarApplication {

    /**
     * Set in attachBaseContext, so the() is null only before that.
     */
    private static App sThe;

    /**
     * The request queue; set by {@link AppDelegate#onQueueReady} while initVolley runs.
     */
    public static ObservableRequestQueue queue;

    public static final Object PICASSO_TAG = ConstantsBase.PICASSO_TAG;

    public static Bitmap.Config BITMAP_CONFIG = ConstantsBase.BITMAP_CONFIG;

    private FusedLocationProvider fusedLocationProvider;

    public static App the() {
        return sThe;
    }

    public static void setThe(App app) {
        sThe = app;
    }

    /**
     * The delegate is set as soon as there is a context, before anything can ask for a system
     * service and so build the root scope with the Router.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before setup, so the delegate and anything it calls can already reach App.the().
        sThe = this;
        com.obvitro.base.App.setup(new AppDelegate(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // initVolley sets App.queue through AppDelegate.onQueueReady.
        com.obvitro.base.App.initVolley();
        com.obvitro.base.App.initObviTroSDK();

        // after the SDK, so that a dev console endpoint isn't reset by its init
        ObvitroDebugSettings.onAppOpen(this);

        TrackPicasso.init();
        ObviTroChannels.initChannels();
        Roll.init(SingleThreadIndexer.class);

        // Last step of onCreate, after the SDK and the other features are set up.
        initAccount();
    }

    /**
     * Loads the signed-in account and runs the delegate's account init around it; whatever waits in
     * {@link AccountUtils#runWhenReady(Runnable)} runs afterwards.
     */
    private void initAccount() {
        com.obvitro.base.App.onEnterAccountInit();
        // The first call to account(), so the saved account file is read here, on the main thread.
        com.obvitro.base.App.onStartAccountInit(AccountUtils.account());
        com.obvitro.base.App.onEndAccountInit();
        // Runs the waiting runnables only after the delegate's account init has ended.
        AccountUtils.onReady();
    }

    @Override
    protected void addSystemServices(MortarScope.Builder builder) {
        super.addSystemServices(builder);
        // buildRouter runs when the root scope is built, which needs the delegate set in
        // attachBaseContext.
        builder.withService(Router.ROUTER_SERVICE, com.obvitro.util.AppKt.buildRouter(this));
        builder.withService(BusService.BUS_SERVICE, com.obvitro.base.App.lazyGlobalBus);
    }

    // account

    public Account account() {
        return AccountUtils.account();
    }

    public boolean hasAccount() {
        return AccountUtils.hasAccount();
    }

    /**
     * Forgets the signed-in account, in memory and on disk.
     */
    public void nullifyCurrentUser() {
        AccountUtils.setAccount(null);
    }

    public static boolean isSelf(User user) {
        return AccountUtils.isSelf(user);
    }

    public static boolean isSelf(String userId) {
        return AccountUtils.isSelf(userId);
    }

    // services

    public Bus getGlobalBus() {
        return com.obvitro.base.App.lazyGlobalBus.get();
    }

    /**
     * Synchronized so concurrent first callers all get the same provider.
     */
    public synchronized FusedLocationProvider getFusedLocationProvider() {
        if (fusedLocationProvider == null) {
            fusedLocationProvider = new FusedLocationProvider(this);
        }
        return fusedLocationProvider;
    }

    public String getUUID() {
        return ToolsKt.deviceUUID();
    }

    /**
     * Starts a pass of the camera roll indexer. With checkPermission set, it only starts when the
     * storage permission is held.
     */
    public static void rollCheck(boolean checkPermission) {
        final App app = the();
        // No app yet, or the indexer is off: nothing starts.
        if (app == null || !Roll.isIndexerEnabled()) return;
        // With checkPermission false the permission isn't checked here at all.
        if (checkPermission && ContextCompat.checkSelfPermission(app, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!Roll.canIHaz()) return;
        Roll.check(app);
    }

    /**
     * Starts the app again from its launcher screen in a fresh task.
     */
    public static void restart(Context context) {
        Intent intent = new Intent(context, Start.class);
        // CLEAR_TASK only takes effect with NEW_TASK; together they drop the old task's
        // activities. NEW_TASK also lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
