/*
 * Runs App.rollCheck(true) on the background thread 1666 ms after a freshly created view (not a
 * restored one). It reruns the check after changes to external MediaStore images. Each change
 * cancels the pending run before reposting, so a burst of changes collapses into one run 1666 ms
 * after the last change.
 */
package com.obvitro.ui.decorator;

import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.cybetor.obvitro.plus.App;
import com.obvitro.utils.Threading;

public class IndexPhotoDecorator extends Deco {
    private Runnable startPhotoIndexRunnable;

    /**
     * Change callbacks are delivered on the background handler, the same thread the indexing runs
     * on.
     */
    private ContentObserver photoAddedObserver = new ContentObserver(Threading.BG.getHandler()) {
        @Override
        public void onChange(boolean selfChange) {
            Threading.BG.cancel(getStartPhotoIndexRunnable());
            Threading.BG.postDelayed(getStartPhotoIndexRunnable(), 1666L);
        }
    };

    @Override
    public void onTakeView(View view, Bundle saved) {
        if(saved == null) {
            Threading.BG.postDelayed(getStartPhotoIndexRunnable(), 1666L);
        }
        // Passing true for notifyForDescendants makes changes under the images URI count as well.
        App.the().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, photoAddedObserver);
    }

    @Override
    public void onDropView(View view) {
        Threading.BG.cancel(getStartPhotoIndexRunnable());
        App.the().getContentResolver().unregisterContentObserver(photoAddedObserver);
    }

    /**
     * Created once and reused, so cancel removes the same Runnable instance that was posted.
     */
    private Runnable getStartPhotoIndexRunnable() {
        if(startPhotoIndexRunnable == null) {
            startPhotoIndexRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        App.rollCheck(true);
                    } catch (Exception ex) {
                        // failures while indexing are ignored
                    }
                }
            };
        }
        return startPhotoIndexRunnable;
    }
}
