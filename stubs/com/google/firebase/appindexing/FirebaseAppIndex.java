// Stand-in for Firebase App Indexing's FirebaseAppIndex, which no registry serves here: writes
// the entries it is given to update to logcat; there is no on-device index to write to.
package com.google.firebase.appindexing;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAppIndex {
    private static final String TAG = "AppIndex";
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public Task<Void> update(Indexable... indexables) {
        if (indexables == null) {
            throw new NullPointerException("indexables");
        }
        for (Indexable indexable : indexables) {
            if (indexable == null) {
                throw new NullPointerException("indexable");
            }
            Log.d(TAG, "update: " + indexable);
        }
        // Completed at once here; Firebase's task completes after the update.
        return Tasks.forResult(null);
    }
}
