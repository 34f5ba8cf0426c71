package com.cybetor.obvitro.plus.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.bus.SubTrack;
import com.cybetor.obvitro.plus.etc.ObvitroAppSettings;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.sdk.Mission;
import com.obvitro.traktor.AmplitudeCallback;
import com.obvitro.traktor.AmplitudeDriver;
import com.obvitro.traktor.CollectorDriver;
import com.obvitro.traktor.CrashDriver;
import com.obvitro.traktor.FirebaseCallback;
import com.obvitro.traktor.FirebaseDriver;
import com.obvitro.traktor.LastDriver;
import com.obvitro.traktor.LogCallback;
import com.obvitro.traktor.LogDriver;
import com.obvitro.traktor.NonStrictDriver;
import com.obvitro.traktor.Traktor;
import com.obvitro.traktor.UserProperties;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.TrackPageDecorator;
import com.obvitro.util.VisionProperties;

import java.util.List;

/**
 * Front end of the analytics: page names, plain named events and the custom dimensions (user
 * properties). Everything goes out through {@link Traktor} and its installed drivers.
 */
public class Track {

    /**
     * Name of the page tracked last; "screen" of most events.
     */
    public static String currentPage;

    /**
     * Kept so that every refreshCustomDimensions() sends them again, including values set before
     * init() ran.
     */
    private static String launchType;
    private static String utmCampaign;
    private static boolean initialized;

    /**
     * A screen that names itself for tracking.
     */
    public interface Page {
        String getPageName();
    }

    /**
     * A page name posted on the bus; SubTrack.SubPages tracks it.
     */
    public static class SimplePage implements Page {
        public final String pageName;

        public SimplePage(String pageName) {
            this.pageName = pageName;
        }

        @Override
        public String getPageName() {
            return pageName;
        }
    }

    /**
     * A plain named event with free params. send() dispatches it through Traktor.
     */
    public static class Event {
        public final String name;
        private final java.util.LinkedHashMap<String, Object> values = new java.util.LinkedHashMap<>();

        public Event(String name) {
            this.name = name;
        }

        /**
         * A repeated key replaces its value but keeps its first place in the order of params.
         */
        public Event param(String key, Object value) {
            values.put(key, value);
            return this;
        }

        /**
         * Position of the tapped item in its list.
         */
        public Event position(int position) {
            return param("position", position);
        }

        public Object getParam(String key) {
            return values.get(key);
        }

        public void send() {
            Traktor.Event event = Traktor.event(null, name);
            // Params reach Traktor in the order they were first added.
            for (java.util.Map.Entry<String, Object> entry : values.entrySet()) {
                event.param(entry.getKey(), entry.getValue());
            }
            event.dispatch();
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    /**
     * Installs the drivers and user property callbacks, registers the tracking subscribers on the
     * global bus and follows the activities for the time since the last launch. Runs once;
     * BlackBox calls it when the user agreed to go online.
     */
    public static synchronized void init(Context context) {
        // The flag is set before any work, so a second call never installs the drivers twice, even
        // when the first call failed partway.
        if (initialized) return;
        initialized = true;

        Traktor.ignite();
        Traktor.install(new NonStrictDriver());
        Traktor.install(new AmplitudeDriver());
        Traktor.install(new FirebaseDriver());
        Traktor.install(new CrashDriver());
        Traktor.install(new LastDriver());
        // The log driver, collector driver and log callback exist only in debug builds.
        if (ObvitroAppSettings.DEBUG) {
            Traktor.install(new LogDriver());
            Traktor.install(new CollectorDriver());
        }

        UserProperties properties = UserProperties.get();
        properties.addCallback(new AmplitudeCallback());
        properties.addCallback(new FirebaseCallback());
        if (ObvitroAppSettings.DEBUG) {
            properties.addCallback(new LogCallback());
        }

        // A failed bus registration is only logged; the drivers, the activity callbacks and the
        // dimensions are still set up.
        try {
            App.the().getGlobalBus().register(new SubTrack.SubEvents());
            App.the().getGlobalBus().register(new SubTrack.SubPages());
        } catch (Throwable t) {
            Log.e(Track.class, "failed to register the tracking subscribers", t);
        }

        Context app = context.getApplicationContext();
        // Only an Application can register activity callbacks; with any other application context,
        // LastDriver gets no resume or pause timing.
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
                @Override public void onActivityStarted(Activity activity) { }
                @Override public void onActivityResumed(Activity activity) {
                    // Errors from LastDriver are swallowed so that tracking can never break an
                    // activity's lifecycle.
                    try { LastDriver.onResume(activity); } catch (Throwable ignored) { }
                }
                @Override public void onActivityPaused(Activity activity) {
                    try { LastDriver.onPause(activity); } catch (Throwable ignored) { }
                }
                @Override public void onActivityStopped(Activity activity) { }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
                @Override public void onActivityDestroyed(Activity activity) { }
            });
        }

        VisionProperties.init();
        // This runs after initialized is set, so a launch type or campaign stored before init()
        // goes out here.
        refreshCustomDimensions();
    }

    // ---------------------------------------------------------------------------------------------
    // pages

    /**
     * The page name of the screen the context belongs to: the presenter's track page name, the
     * name of a {@link Page} activity, else the page tracked last.
     */
    public static String currentPageFromContext(Context context) {
        // With no context, the answer is the page tracked last, which may be null.
        if (context == null) return currentPage;
        try {
            Object service = context.getSystemService(Presenter.PRESENTER_SERVICE);
            if (service instanceof Presenter) {
                String name = ((Presenter) service).getTrackPageName();
                if (name != null) return name;
            }
        } catch (Throwable ignored) {
        }
        Context c = context;
        while (c != null) {
            if (c instanceof Page) {
                String name = ((Page) c).getPageName();
                if (name != null) return name;
                // A Page that returns null stops the walk; base contexts further down are not
                // asked.
                break;
            }
            // Unwraps themed and other wrapper contexts down to the Page activity underneath.
            if (c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            else break;
        }
        return currentPage;
    }

    /**
     * Marks the page as the current one; a screen without a page name changes nothing.
     */
    public static void page(String pageName, Context context) {
        if (pageName == null) return;
        currentPage = pageName;
        Log.v(Track.class, "page " + pageName);
    }

    /**
     * page must not be null.
     */
    public static void onPage(Page page) {
        String name = page.getPageName();
        if (name == null) return;
        currentPage = name;
        Log.v(Track.class, "page " + name);
    }

    /**
     * Sends "<page>_view" for the pager page at position. The screen is the page shown before.
     * Without a user action the gesture is "loaded"; otherwise "back" on a back press, "tap" when
     * tapped, else "swipe".
     */
    public static void sendAccessPageEvent(List<Bundle> pages, int position, boolean userAction, boolean tapped) {
        sendAccessPageEvent(pages, position, userAction, tapped, false);
    }

    public static void sendAccessPageEvent(List<Bundle> pages, int position, boolean userAction, boolean tapped, boolean backPress) {
        // A null list or a position outside it sends nothing.
        if (pages == null || position < 0 || position >= pages.size()) return;
        String pageName = TrackPageDecorator.makePageName(pages.get(position));
        if (TextUtils.isEmpty(pageName)) return;

        String gesture;
        // The checks are ordered: without a user action the gesture is always "loaded", even on a
        // back press, and a back press wins over a tap.
        if (!userAction) gesture = "loaded";
        else if (backPress) gesture = "back";
        else if (tapped) gesture = "tap";
        else gesture = "swipe";

        Traktor.Event event = Traktor.event(null, pageName + "_view")
                .param("action_gesture", gesture);
        // currentPage is not updated here, so screen names the page seen before; it falls back to
        // the viewed page only while no page was ever tracked.
        String screen = currentPage != null ? currentPage : pageName;
        event.param("screen", screen);
        event.dispatch();
    }

    // ---------------------------------------------------------------------------------------------
    // events

    public static void event(String name) {
        new Event(name).send();
    }

    /**
     * An event about the app itself (renderscript checks and timings), sent like any other.
     */
    public static Event debug(String name) {
        return new Event(name);
    }

    public static void sendActionEvent(String name, boolean activeAccess, String action) {
        new Event(name)
                .param("active_access", activeAccess ? "yes" : "no")
                .param("action", action)
                .send();
    }

    /**
     * An event named name with the mission fields filled in.
     */
    public static Traktor.Event mission(String name, Mission mission) {
        return mission(Traktor.event(null, name), mission);
    }

    /**
     * mission must not be null.
     */
    public static Traktor.Event mission(Traktor.Event event, Mission mission) {
        event.param("mission_name", mission.title)
                .param("mission_id", mission.id)
                .param("mission_type", mission.marketPhotos ? "market" : "community")
                .param("mission_status", mission.status);
        // A screen the caller set is kept; otherwise it is the page tracked last, which may be
        // null.
        if (event.getParam("screen") == null) {
            event.param("screen", currentPage);
        }
        return event;
    }

    /**
     * Turns a server constant into a tracking value: "UPLOAD_FIRST_PHOTO" or "uploadFirstPhoto"
     * become "upload_first_photo".
     */
    public static String __(String value) {
        // An underscore goes only before an upper-case letter that follows a lower-case one:
        // "ABCDef" gives "abcdef", and "photo2Upload" gives "photo2upload" because the '2' is not
        // lower case.
        if (value == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isUpperCase(c) && i > 0 && Character.isLowerCase(value.charAt(i - 1))) {
                sb.append('_');
            }
            // Spaces and dashes become underscores: "Upload Photo" gives "upload_photo" with a
            // single underscore, since the 'P' follows a space.
            if (c == ' ' || c == '-') c = '_';
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /**
     * A launch event with its launch type set; the launch type is also kept as a dimension.
     */
    public static Traktor.app_launch app_launch(String launchType) {
        // The dimension is committed before the launch event is built.
        setLaunchTypeDimension(launchType);
        return Traktor.app_launch.with().launch_type().value(launchType);
    }

    /**
     * Same, and a utm_campaign in the link becomes the utm_campaign dimension.
     */
    public static Traktor.app_launch app_launch(String launchType, Uri uri) {
        if (uri != null) {
            try {
                String campaign = uri.getQueryParameter("utm_campaign");
                // A missing or empty campaign keeps the earlier one, and the stored campaign stays
                // in every later refresh.
                if (!TextUtils.isEmpty(campaign)) utmCampaign = campaign;
            } catch (Throwable ignored) {
            }
        }
        return app_launch(launchType);
    }

    // ---------------------------------------------------------------------------------------------
    // custom dimensions

    public static void setLaunchTypeDimension(String type) {
        launchType = type;
        refreshCustomDimensions();
    }

    /**
     * Recomputes the user properties from the device and the account and commits them; the
     * callbacks pass changes on to the analytics services.
     */
    public static void refreshCustomDimensions() {
        // Before init() nothing is computed, but the stored launch type and campaign remain for
        // the first refresh.
        if (!initialized) return;
        try {
            Context context = App.the();
            // begin() and commit() bracket one batch; any failure on the way is logged and
            // commit() is skipped.
            UserProperties p = UserProperties.get().begin();

            boolean push = NotificationManagerCompat.from(context).areNotificationsEnabled();
            p.push_permission().value(push ? "enabled" : "disabled");

            boolean storage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            p.storage_permission().value(storage ? "enabled" : "disabled");

            p.location_status().value(Tools.hasLocationPermission() ? "enabled" : "disabled");

            p.device_class().value(DeviceInfo.get(context).isTablet ? "tablet" : "phone");

            // Any non-empty preinstall manufacturer counts as the preinstall value.
            p.install_type().value(TextUtils.isEmpty(Tools.preinstallManufacturer()) ? "playstore_download" : "huawei_preinstall");

            // These two are left unset until they are known.
            if (launchType != null) p.launch_type().value(launchType);
            if (utmCampaign != null) p.utm_campaign().value(utmCampaign);

            VisionProperties.append(p);

            p.commit();
        } catch (Throwable t) {
            Log.e(Track.class, "refreshCustomDimensions", t);
        }
    }
}
