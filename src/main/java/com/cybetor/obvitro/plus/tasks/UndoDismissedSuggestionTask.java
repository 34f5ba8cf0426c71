/*
 * Undo action for a dismissed suggested photo; only the undo runnable and message are set. When
 * run, it builds a marker transaction for the file with the current account id and records the
 * time in lastUndo. It then removes the group id from the suggested photos' removed ids and hands
 * the transaction to Tools.executeAndForget with 500.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.indexer.transaction.MarkerTransaction;
import com.obvitro.ui.decorator.SuggestedPhotos;

import java.lang.ref.WeakReference;

public class UndoDismissedSuggestionTask extends TaskMaybeFinished {
    /**
     * Static, so it is shared by all instances. It holds the System.currentTimeMillis time of the
     * latest undo and stays 0 until one runs.
     */
    static public long lastUndo = 0l;

    public UndoDismissedSuggestionTask(final String file, final String groupId, final WeakReference<SuggestedPhotos> suggestedPhotos) {
        message = App.the().getResources().getString(R.string.photo_removed);

        undoRunnable = new Runnable() {
            @Override
            public void run() {
                MarkerTransaction transaction = new MarkerTransaction(file, "dismiss", AccountUtils.account().id, null, true);
                lastUndo = System.currentTimeMillis();
                // the suggested photos might be gone already
                try {
                    // The weak reference may already be cleared, making get return null. The catch
                    // absorbs the resulting exception so the transaction below still runs.
                    suggestedPhotos.get().removedIDs.remove(groupId);
                } catch (Throwable t) {
                }
                Tools.executeAndForget(transaction, 500);
            }
        };
    }

}
