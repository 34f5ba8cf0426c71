// Stand-in for Firebase App Indexing's FirebaseAppIndex, which no registry serves here: records
// the entries it is given to update (kept in a list, the latest ones, bounded) and writes them
// to logcat; there is no on-device index to write to.
package com.google.firebase.appindexing;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAppIndex {
    private static final String TAG = "AppIndex";
    private static final int MAX_RECORDED = 256;
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private final List<Indexable> updates = new ArrayList<>();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public Task<Void> update(Indexable... indexables) {
        if (indexables == null) {
            throw new NullPointerException("indexables");
        }
        synchronized (updates) {
            for (Indexable indexable : indexables) {
                if (indexable == null) {
                    throw new NullPointerException("indexable");
                }
                if (updates.size() == MAX_RECORDED) {
                    updates.remove(0);
                }
                updates.add(indexable);
                Log.d(TAG, "update: " + indexable);
            }
        }
        return Tasks.forResult(null);
    }
}
