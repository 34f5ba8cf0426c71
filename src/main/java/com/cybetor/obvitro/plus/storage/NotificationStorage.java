/*
 * Holds notifications in one list named "notifications" behind a private singleton, reachable only
 * through the two static methods. Reading first clears the cached objects, and if the list then
 * comes back empty, it loads it synchronously. Clearing empties the list, drops the cached objects
 * and the list entry, then saves the empty list.
 */
package com.cybetor.obvitro.plus.storage;

import android.content.Context;

import com.cybetor.obvitro.plus.App;
import com.obvitro.sdk.Notification;
import com.obvitro.storage.Storage;

public class NotificationStorage extends Storage<Notification> {

    private static final String LIST = "notifications";

    private NotificationStorage(Context context) {
        super(context);
    }

    @Override
    public String id(Notification item) {
        return item.id;
    }

    @Override
    public Class<Notification> classname() { return Notification.class; }

    //
    // singleton
    //
    private static volatile NotificationStorage sInstance;

    private static NotificationStorage getInstance() {
        if (sInstance == null) {
            initialize();
        }
        return sInstance;
    }

    static private synchronized void initialize() {
        if (sInstance == null) {
            NotificationStorage instance = new NotificationStorage(App.the());
            instance.init();
            sInstance = instance;
        }
    }

    public static Storage<Notification>.List getNotifications() {
        getInstance().clearAll();
        Storage<Notification>.List list = getInstance().obtainList(LIST);
        // Loading happens only when the list is empty, so a list that already has entries is
        // returned as is.
        if( list.size() == 0 ) list.loadSync();
        return list;
    }

    public static void clearNotifications() {
        // Any Throwable from the steps below, including one from the load inside getNotifications,
        // is caught and dropped, so callers get no sign of failure.
        try {
            Storage<Notification>.List list = getNotifications();
            list.clear();
            getInstance().clearAll();
            getInstance().removeList(LIST);
            list.saveSync();
        } catch (Throwable e) {
        }
    }
}
