/*
 * Creates, caches and looks up one LoginTask per service, keyed by the service name of its type
 * code. Tasks post State events on an internal bus that accepts posts from any thread; that bus
 * and a public external bus are both handed to a UiThreadBusLink. The factory also fans activity
 * results out to every cached task and turns state codes into labels for logs.
 */
package com.obvitro.login;

import android.content.Intent;

import com.cybetor.obvitro.plus.bus.UiThreadBusLink;
import com.cybetor.obvitro.plus.utils.Tools;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LoginFactory {

    /**
     * Keys are held weakly, so an entry can vanish once its service-name string is no longer
     * strongly referenced elsewhere; tasks re-add themselves on each login() call.
     */
    static WeakHashMap<String, LoginTask> runningTasks = new WeakHashMap<>(3);
    static final Bus internalBus;
    /**
     * Created with Otto's default thread enforcer, which requires main-thread use.
     */
    private static final Bus externalBus = new Bus("LoginFactory.External");
    private static final UiThreadBusLink uiThreadBus;

    static {
        // Uses ThreadEnforcer.ANY because tasks call setState from background threads.
        internalBus = new Bus(ThreadEnforcer.ANY, "LoginFactory.Internal");
        uiThreadBus = new UiThreadBusLink(internalBus, externalBus);
    }

    public static Bus getBus() {
        return externalBus;
    }

    /**
     * Returns the cached task for the type, or creates one and caches it; e.g. two calls with type
     * 1 share one FacebookLoginTask until clear(1) runs.
     */
    public static LoginTask get(int type) {
        String serviceName = Tools.serviceName(type);
        LoginTask loginTask = runningTasks.get(serviceName);
        if (loginTask != null) return loginTask;

        loginTask = createNew(type);
        runningTasks.put(serviceName, loginTask);
        return loginTask;
    }

    /**
     * Maps numeric type codes to task classes; an unlisted code returns null, and get() caches
     * that null and returns it.
     */
    private static LoginTask createNew(int type) {
        LoginTask loginTask = null;

        switch (type) {
            case 1:
                loginTask = new FacebookLoginTask();
                break;

            case 7:
                loginTask = new GoogleLoginTask();
                break;

            case 5:
                loginTask = new WebViewLoginTask.FlickrLoginTask();
                break;

            case 6:
                loginTask = new WebViewLoginTask.FoursquareLoginTask();
                break;

            case 2:
                loginTask = new TwitterKitLoginTask();
                break;

            case 4:
                loginTask = new XAuthLoginTask.TumblerLoginTask();
                break;
        }

        return loginTask;
    }


    /**
     * Called when a task reaches FAIL, LOGGED or logout, so the next get() builds a fresh task.
     */
    static void clear(int type) {
        String serviceName = Tools.serviceName(type);
        runningTasks.remove(serviceName);
    }

    /**
     * Passes every result to every cached task, each deciding whether the request code is its own;
     * each call is wrapped so one failing task does not stop the rest.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Set<Map.Entry<String, LoginTask>> set = runningTasks.entrySet();
        for (Map.Entry<String, LoginTask> entry : set) {
            LoginTask task = entry.getValue();
            if (task != null) {
                try {
                    task.onActivityResult(requestCode, resultCode, data);
                } catch (Throwable t) {
                }
            }
        }
    }



    /**
     * Label used in state-change logs; codes outside the five states give "unknown".
     */
    public static String getState(int state) {
        switch (state) {
            case LoginTask.STATE_FAIL:
                return "fail";

            case LoginTask.STATE_LOGGED:
                return "logged";

            case LoginTask.STATE_NONE:
                return "none";

            case LoginTask.STATE_PENDING:
                return "pending";

            case LoginTask.STATE_RUNNING:
                return "running";
        }

        return "unknown";
    }

}
