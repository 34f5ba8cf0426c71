// Stand-in for Firebase App Indexing's FirebaseUserActions, which no registry serves here:
// writes the actions started and ended to logcat; nothing is reported anywhere.
package com.google.firebase.appindexing;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUserActions {
    private static final String TAG = "UserActions";
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private FirebaseUserActions() {
    }

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public Task<Void> start(Action action) {
        return log("start: ", action);
    }

    public Task<Void> end(Action action) {
        return log("end: ", action);
    }

    private Task<Void> log(String what, Action action) {
        if (action == null) {
            throw new NullPointerException("action");
        }
        Log.d(TAG, what + action);
        // Completed at once here, unlike Firebase's asynchronous task.
        return Tasks.forResult(null);
    }
}
