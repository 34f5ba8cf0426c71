/*
 * An event holding an optional undo task and a message; sendSelf posts the event itself on the
 * app's global bus.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.App;

public class TaskFinished {
    public ObviTroTask undoTask;
    public String message;

    public TaskFinished(ObviTroTask undo, String message) {
        this.undoTask = undo;
        this.message = message;
    }

    public void sendSelf() {
        // post globally
        App.the().getGlobalBus().post(this);
    }
}
