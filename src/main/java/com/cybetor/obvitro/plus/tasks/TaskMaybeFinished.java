package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.App;

/**
 * Use this if you want to indicate some action in progress. This is different
 * from {@link ObviTroTask} as the user might undo the action if triggered
 * by accident.
 */
public class TaskMaybeFinished {
    /**
     * Whoever receives this from the bus decides when each runnable runs. Any of them may be null.
     */
    public Runnable startRunnable;
    public Runnable undoRunnable;
    public Runnable finishRunnable;
    public String message;

    public void sendSelf() {
        // post globally
        App.the().getGlobalBus().post(this);
    }
}
