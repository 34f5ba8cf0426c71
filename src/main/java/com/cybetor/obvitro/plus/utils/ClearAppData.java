/*
 * Wipes the signed-in state and local data on this device. It unregisters push, logs out of the
 * Google and Facebook sessions and the current user, and cancels notifications. It then empties
 * the in-memory storages, deletes files under the app data directory and resets analytics and
 * cookies. clear runs these steps on the Threading.BG thread and clearSync runs them on the
 * caller's thread; both go through MyRunnable.
 */
package com.cybetor.obvitro.plus.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.notifications.FcmListenerService;
import com.cybetor.obvitro.plus.storage.AlbumStorage;
import com.cybetor.obvitro.plus.storage.BlockItemStorage;
import com.cybetor.obvitro.plus.storage.CommentStorage;
import com.cybetor.obvitro.plus.storage.FavoriteAlbumStorage;
import com.cybetor.obvitro.plus.storage.FeedStorage;
import com.cybetor.obvitro.plus.storage.MissionsStorage;
import com.cybetor.obvitro.plus.storage.NewsStorage;
import com.cybetor.obvitro.plus.storage.NotificationStorage;
import com.cybetor.obvitro.plus.storage.PersonStorage;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.storage.SuggestionStorage;
import com.cybetor.obvitro.plus.storage.UserStorage;
import com.cybetor.obvitro.plus.upload.UploadStorage;
import com.obvitro.login.FacebookLoginTask;
import com.obvitro.login.GoogleLoginTask;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.ui.decorator.UploadedPhotosDecorator;
import com.obvitro.utils.Threading;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ClearAppData {
    /**
     * Matched by exact child name at any depth of the walk, so a folder with one of these names is
     * kept together with everything in it.
     */
    private static final List<String> SKIP_FOLDERS = Arrays.asList("code_cache", "lib", "databases");
    /**
     * Matched as substrings of a file's absolute path, and only for files, never directories.
     */
    private static final List<String> SKIP = Arrays.asList("flutter_assets", "app_flutter/res_timestamp");

    public static void clear(Context context) {
        // Works on the application context, so the queued work holds no reference to the caller's
        // context.
        Threading.BG.post("ClearAppData, clear", new MyRunnable(context.getApplicationContext()));
    }

    public static void clearSync(Context context) {
        new MyRunnable(context.getApplicationContext()).run();
    }

    private static class MyRunnable implements Runnable {
        private final Context context;

        private MyRunnable(Context context) {
            this.context = context;
        }

        /**
         * The steps run in this order. An exception in any step except clearCookies stops all the
         * steps after it.
         */
        @Override
        public void run() {
            unregisterFromPush();
            logoutFromUserManagers();
            cancelNotifications(context);
            clearStorages();
            clearFacebookSharing();
            deleteCacheFolder(context);
            clearRestCache();
            clearCookies();
        }

        private void unregisterFromPush() {
            FcmListenerService.Companion.unregisterFromObviTro();
        }

        private void logoutFromUserManagers() {
            GoogleLoginTask.Companion.clearDefaultAccount();
            FacebookLoginTask.logoutNow();
            App.the().nullifyCurrentUser();
        }

        private void cancelNotifications(Context context) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted.
            notificationManager.cancelAll();
        }

        private void clearStorages() {
            AlbumStorage.getInstance().clearAll();
            CommentStorage.getInstance().clearAll();
            FavoriteAlbumStorage.getInstance().clearAll();
            FeedStorage.getInstance().clearAll();
            MissionsStorage.getInstance().clearAll();
            NewsStorage.getInstance().clearAll();
            NotificationStorage.clearNotifications();
            PersonStorage.clearAll();
            PhotoStorage.getInstance().clearAll();
            SuggestionStorage.getInstance().clearAll();
            UserStorage.getInstance().clearAll();
            UploadStorage.INSTANCE.clearAll();
            BlockItemStorage.getInstance().clearAll();
            // Static reset of shared observable data, done after the individual storages have been
            // cleared.
            AbstractObservableData.clearAll();
        }

        private void clearFacebookSharing() {
            // Resets a static flag, so the permission must be granted again after the wipe.
            UserAgreementFragment.grantedPermission = false;
        }

        private void deleteCacheFolder(Context context) {
            // The in-memory list of recent photos is emptied together with the files on disk.
            UploadedPhotosDecorator.Companion.getLastPhotos().clear();
            // The walk starts at the whole app data directory, not only at the cache directory.
            File cacheDir = new File(context.getApplicationInfo().dataDir);
            delete(context, cacheDir);
        }

        private void clearRestCache() {
            Track.refreshCustomDimensions();
            BlackBox.tryLogoutAmplitude();
        }

        /**
         * Any failure is swallowed. This is the last step, so a failure here cannot stop another
         * step.
         */
        private void clearCookies() {
            try {
                CookieSyncManager.createInstance(App.the());
                CookieManager.getInstance().removeAllCookie();
            } catch (Throwable ignore) {
            }
        }

        /**
         * Directories are walked into, except folders named in SKIP_FOLDERS. Files in shared_prefs
         * whose names contain "retain" are kept; other files there are first emptied through
         * SharedPreferences. Any path containing "realm" is kept; everything else is deleted.
         */
        private void delete(Context context, File file) {
            if (file.isDirectory()) {
                String[] children = file.list();

                // list() returns null on an I/O error, and such a directory is then left alone.
                if (children != null) {
                    for (String child : children) {
                        if (SKIP_FOLDERS.contains(child))
                            continue;

                        File childFile = new File(file, child);
                        delete(context, childFile);
                        // the directory itself goes once its last child is gone
                        delete(file);
                    }
                }
            } else {
                File parentFile = file.getParentFile();
                if ("shared_prefs".equals(parentFile.getName())) {
                    if (file.getName().contains("retain"))
                        return;
                    // Clearing through the editor also empties the in-memory SharedPreferences
                    // cached under that name, not only the file; for example, "settings.xml" maps
                    // to the name "settings".
                    context.getSharedPreferences(file.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
                }
                // Checked after the prefs step, so a prefs file with "realm" in its path is
                // emptied but not deleted.
                if (file.getPath().contains("realm"))
                    return;
                delete(file);
            }
        }

        private static void delete(File file) {
            // File.delete fails on a directory that is not empty, so a directory that still holds
            // a skipped file stays in place.
            if (file.isFile() && shouldSkip(file.getAbsolutePath())) return;
            file.delete();
        }

        private static boolean shouldSkip(String file) {
            for (String skip : SKIP) {
                if (file.contains(skip)) return true;
            }
            return false;
        }

    }
}
