/*
 * Watches the device image store and hands listeners the latest gallery photo paths, up to 25 and
 * excluding the app's own folder. One instance is shared through a soft reference and is rebuilt
 * if the garbage collector frees it. The content observer is registered when the first listener is
 * added and unregistered when the last is removed. A change reloads the list on the background
 * handler, then runs uiRunnable; run() notifies a snapshot of the listeners.
 */
package com.cybetor.obvitro.plus.utils;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;

import com.cybetor.obvitro.plus.App;
import com.obvitro.filters.FileUtils;
import com.obvitro.utils.Threading;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryObserver extends ContentObserver implements Runnable {

    public interface ChangeListener {
        public void onChange(List<String> files);
    }

    private final Object lock = new Object();
    private ArrayList<ChangeListener> listeners;
    private List<String> files;

    private UiRunnable uiRunnable = new UiRunnable(this);

    /**
     * A soft reference lets the garbage collector reclaim the observer under memory pressure once
     * no caller holds it.
     */
    private static SoftReference<GalleryObserver> weakObserver;
    private static synchronized GalleryObserver newContentObserver() {
        GalleryObserver observer = new GalleryObserver(Threading.BG.getHandler());
        weakObserver = new SoftReference<>(observer);
        return observer;
    }

    public static GalleryObserver getContentObserver_2() {
        GalleryObserver observer;
        if(weakObserver == null) {
            observer = newContentObserver();
        } else {
            observer = weakObserver.get();
            if(observer == null) {
                observer = newContentObserver();
            }
        }
        return observer;
    }

    private GalleryObserver(Handler handler) {
        super(handler);
        // On first touch, we need files to be prepared
        dispatchChange(true);
    }

    public void addListener(ChangeListener listener) {
        synchronized (lock) {
            // Registration happens only on the first listener, and the true flag also reports
            // changes under child URIs.
            if(getListeners().size() == 0) {
                App.the().getContentResolver()
                        .registerContentObserver(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                true,
                                this
                        );
            }
            // A listener that is already present is not added twice.
            if(!getListeners().contains(listener)) {
                getListeners().add(listener);
            }
        }

        // And if we already have it - immediately run the listener
        if(files != null && files.size() > 0) {
            // Runs on the caller's thread, outside the lock, with whatever list was loaded last.
            listener.onChange(files);
        }
    }

    public void removeListener(ChangeListener listener) {
        synchronized (lock) {
            if(getListeners().contains(listener)) {
                getListeners().remove(listener);
            }

            // Unregisters as soon as the list is empty, even if the listener was never present.
            if(getListeners().size() == 0) {
                App.the().getContentResolver().unregisterContentObserver(this);
            }
        }
    }

    /**
     * Synchronized on the instance itself, which is a different monitor from lock.
     */
    private synchronized ArrayList<ChangeListener> getListeners() {
        if(listeners == null) {
            listeners = new ArrayList<>();
        }
        return listeners;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.d(this, "Loading gallery photos");
        // The list is replaced as a whole on each change, never modified in place.
        files = FileUtils.getLastPhotosExcludeObviTroFolder(25, App.the());
        uiRunnable.run();
    }

    @Override
    public void run() {
        // Iterates a copy taken under the lock, so listeners may be added or removed meanwhile.
        ArrayList<ChangeListener> snapshot;
        synchronized (lock) {
            snapshot = new ArrayList<>(getListeners());
        }
        for(ChangeListener listener : snapshot) {
            listener.onChange(files);
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Lets the observer also receive changes flagged as self changes.
        return true;
    }
}
