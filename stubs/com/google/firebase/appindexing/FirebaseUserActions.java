// Stand-in for Firebase App Indexing's FirebaseUserActions, which no registry serves here:
// records the actions started and ended (kept in lists, the latest ones, bounded) and writes
// them to logcat; nothing is reported anywhere.
package com.google.firebase.appindexing;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static final String TAG = "UserActions";
    private static final int MAX_RECORDED = 256;
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private final List<Action> started = new ArrayList<>();
    private final List<Action> ended = new ArrayList<>();

    private FirebaseUserActions() {
    }

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public Task<Void> start(Action action) {
        record(started, action);
        Log.d(TAG, "start: " + action);
        return Tasks.forResult(null);
    }

    public Task<Void> end(Action action) {
        record(ended, action);
        Log.d(TAG, "end: " + action);
        return Tasks.forResult(null);
    }

    private synchronized void record(List<Action> list, Action action) {
        if (action == null) {
            throw new NullPointerException("action");
        }
        if (list.size() == MAX_RECORDED) {
            list.remove(0);
        }
        list.add(action);
    }
}
