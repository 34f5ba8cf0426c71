/*
 * Builds an undoable removal of a photo from the market. Three runnables share the photo, its
 * original market item and two saved list positions. The start runnable drops the photo from the
 * sell dashboard and releases lists and clears its market field. The undo runnable puts both lists
 * and the market field back, and the finish runnable starts the server-side RemoveFromMarketTask.
 * Undo depends on start having run first, because the positions it uses are recorded there.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.storage.PhotoStorage;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.sdk.MarketItem;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

public class RemoveFromMarketMaybe extends TaskMaybeFinished {
    /**
     * Captured in the constructor, before start clears photo.market, so undo can restore the same
     * object.
     */
    MarketItem market;
    /**
     * -1 means the photo was not found in that list or start has not run. Undo skips any list
     * whose index is negative.
     */
    int photoIndexInMarket = -1, photoIndexInReleases = -1;

    public RemoveFromMarketMaybe(final Photo photo) {
        message = App.the().getResources().getString(R.string.photo_removed_from_market);
        market = photo.market;

        // lists we are removing it from
        final Storage.List marketAll = Tools.obtainManagedList(PhotoStorage.getInstance(), "market/sell/dashboard/tab_all");
        final Storage.List neededReleases = Tools.obtainManagedList(PhotoStorage.getInstance(), "market/sell/releases");

        // remove photo from lists to make changes in the UI
        startRunnable = new Runnable() {
            @Override
            public void run() {

                // remember the indexes so undo can put the photo back in place
                photoIndexInMarket = marketAll.indexOf(photo);
                if (photoIndexInMarket >= 0) marketAll.remove(photoIndexInMarket);
                photoIndexInReleases = neededReleases.indexOf(photo);
                if (photoIndexInReleases >= 0) neededReleases.remove(photoIndexInReleases);

                photo.market = null;
                PhotoStorage.getInstance().push(photo);
            }
        };
        undoRunnable = new Runnable() {
            @Override
            public void run() {
                if (photoIndexInMarket >= 0) marketAll.add(photoIndexInMarket, photo);
                if (photoIndexInReleases >= 0) neededReleases.add(photoIndexInReleases, photo);

                photo.market = market;
                PhotoStorage.getInstance().push(photo);
            }
        };
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                // Only this runnable contacts the server. Start and undo change local lists and
                // storage only.
                RemoveFromMarketTask task = new RemoveFromMarketTask(photo.id);
                task.start();
            }
        };
    }
}
