/*
 * Undoable action that takes a photo out of the "market/sell/releases" list and, once finished,
 * tells the server that releases cannot be obtained for it. The constructor sets the message and
 * three runnables. Start removes the photo and remembers its index, undo reinserts it there, and
 * finish refreshes tasks and starts CantGetReleasesTask.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.utils.StorageUtils;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.ui.decorator.TaskProvider;

public class CantGetReleasesMaybe extends TaskMaybeFinished {
    /**
     * Index the photo had in the list when start ran. It stays -1 if the photo was absent or start
     * has not run, and undo then does nothing.
     */
    int photoIndex = -1;

    public CantGetReleasesMaybe(final Photo photo) {
        super();
        message = App.the().getResources().getString(R.string.photo_set_as_editorial_only);

        final Storage.List neededReleases = Tools.obtainManagedList(PhotoStorage.getInstance(), "market/sell/releases");
        startRunnable = new Runnable() {
            @Override
            public void run() {
                photoIndex = neededReleases.indexOf(photo);
                if (photoIndex >= 0) {
                    StorageUtils.storageOperation(PhotoStorage.getInstance(),
                            "market/sell/releases",
                            photo,
                            new StorageUtils.RemoveOperation());
                }
            }
        };

        undoRunnable = new Runnable() {
            @Override
            public void run() {
                if (photoIndex >= 0) {
                    // Reinserts at the remembered position, so a photo removed from index 3 goes
                    // back at index 3.
                    StorageUtils.storageOperation(PhotoStorage.getInstance(),
                            "market/sell/releases",
                            photo,
                            new StorageUtils.AddUpFrontOperation().position(photoIndex));
                }
            }
        };

        finishRunnable = new Runnable() {
            @Override
            public void run() {
                TaskProvider.refreshTasks();
                new CantGetReleasesTask(photo.id).start();
            }
        };
    }
}
