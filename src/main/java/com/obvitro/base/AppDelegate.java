package com.obvitro.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obvitro.activity.BaseActivity;
import com.obvitro.events.OnRemoteConfigChanged;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.Mission;
import com.obvitro.ui.decorator.DiscoverPageProvider;
import com.obvitro.ui.decorator.Presenter;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the base features need from the app that hosts them. The app hands its implementation to
 * {@link App#setup(AppDelegate)} before anything else runs.
 */
public interface AppDelegate {

    /**
     * Used when the package manager has no version name for this package.
     */
    String DEFAULT_VERSION_NAME = "8.6.2.plus";

    Application getThe();

    boolean isRelease();

    String getBlogPreviewKey();

    boolean getBlogPreview();

    /**
     * False while the user agreement does not allow network use yet; the request queue then stays
     * stopped.
     */
    boolean getCanIntoInternetz();

    boolean getUseDevEndpoint();

    // account init, in this order: enter, start, end

    void onEnterAccountInit();

    void onStartAccountInit(Account account);

    void onEndAccountInit();

    void onQueueReady(ObservableRequestQueue queue);

    void onObviTroSdkSetup();

    void onRequestAdded();

    void attachGeoDataToHeader(HashMap<String, String> defaults);

    // errors

    void onSafeCalled(Throwable t);

    void logCrash(String message, Throwable throwable);

    void acid(BaseActivity activity, Throwable throwable);

    /**
     * Runs the block and hands anything it throws to {@link #onSafeCalled(Throwable)}.
     */
    default void safeGuard(Runnable block) {
        try {
            block.run();
        } catch (Throwable t) {
            onSafeCalled(t);
        }
    }

    // navigation

    Intent intentMain(Context context);

    Intent intentDialog(Context context);

    Intent intentMainTranslucent(Context context);

    boolean isRoutingActivity(BaseActivity activity);

    Intent upIntent(Activity activity, Intent upIntent);

    Class<? extends Activity> getMainActivityTranslucentClass();

    Class<? extends Activity> getPortraitActivityClass();

    Class<? extends Activity> getPortraitNonTranslucentActivityClass();

    void onGridCease(Presenter.Builder builder, Bundle behaviour);

    void onSlideshowNavigation(Bundle route, Bundle slideshowBundle, Presenter.Builder oldBuilder, Presenter.Builder builder);

    void onDiscoverRemoteConfigChanged(DiscoverPageProvider deco, OnRemoteConfigChanged onRemoteConfigChanged);

    void showMissionMarketDialog(BaseActivity activity, Mission mission);

    void launchCamera(View view);

    void launchFlutterView(BaseActivity activity, String path);

    void facebookLogoutNow();

    // images

    void cancelGif(ImageView view);

    void loadGif(ImageView view, String url, Drawable placeholder);

    // tracking and remote config

    boolean getImpressionTracking();

    String currentPageFromContext(Context context);

    boolean getRemoteConfigOngoing();

    Map<String, Object> getUserProperties();

    Map<String, List<String>> getRecentSearches();

    String getHomePage();

    String getSearchPage();

    String getPost_upload_screen();

    long getTags_count();

    boolean getFolder_suggestions();

    long getCarousel_single_upload();

    String getOnboarding();

    String getMultipicker();

    // defaults

    /**
     * The app wide bus; posts are accepted from any thread.
     */
    default Bus getBus() {
        return App.lazyGlobalBus.get();
    }

    default String getVersionName() {
        PackageInfo info = packageInfo(getThe());
        return info != null && info.versionName != null ? info.versionName : DEFAULT_VERSION_NAME;
    }

    @SuppressWarnings("deprecation")
    default int getRevision() {
        PackageInfo info = packageInfo(getThe());
        return info != null ? info.versionCode : 0;
    }

    static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable t) {
            return null;
        }
    }
}
