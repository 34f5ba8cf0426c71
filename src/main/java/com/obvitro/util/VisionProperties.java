/*
 * Computes gallery statistics from the local Realm image index and publishes them as user
 * properties. init acts only once: it schedules a background recount and subscribes to indexer
 * progress so that recounts repeat as indexing advances. Each recount builds a fresh State,
 * replaces lastState and asks Track on the UI thread to refresh its custom dimensions. append
 * copies the latest State, if any, into a UserProperties builder, including one count per
 * aesthetic-score range in RANGES.
 */
package com.obvitro.util;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.utils.Track;
import com.obvitro.indexer.Roll;
import com.obvitro.indexer.model.Group;
import com.obvitro.indexer.model.Image;
import com.obvitro.indexer.utils.IndexProgress;
import com.obvitro.indexer.utils.Progress;
import com.obvitro.traktor.UserProperties;
import com.obvitro.ui.decorator.SuggestedPhotos;
import com.obvitro.utils.Threading;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Arrays;
import java.util.List;

public class VisionProperties {
    public static class State {
        public int gallery_total_images = 0;
        public int gallery_scanned_images = 0;
        public int gallery_suggested_images = 0;

        int gallery_suggested_images_alltime = 0;
        int[] gallery_range = new int[RANGES.size()];

        /**
         * Scales the score by 100, rounds it, then counts the image in the first matching range. A
         * score of 0.705 becomes 71 and lands in 71-75 at index 3, while a value outside 0-100
         * matches no range and is not counted.
         */
        void addToRange(Image image) {
            int value = Math.round(image.getAestheticScore()*100);
            for(int i=0,len=RANGES.size();i<len;i++) {
                int[] range = RANGES.get(i);
                if(range[0] <= value && value <= range[1]) {
                    gallery_range[i] += 1;
                    break;
                }
            }
        }
    }

    private static boolean init;
    private static State lastState;
    /**
     * Inclusive integer bounds covering 0 to 100 without gaps. gallery_range and the
     * gallery_score_ parameter names follow this order.
     */
    private static final List<int[]> RANGES = Arrays.asList(
            new int[]{0, 50},
            new int[]{51, 60},
            new int[]{61, 70},
            new int[]{71, 75},
            new int[]{76, 80},
            new int[]{81, 85},
            new int[]{86, 90},
            new int[]{91, 100}
    );

    public static State get() {
        return lastState;
    }

    public static void init() {
        if(init) return;
        init = true;

        Threading.BG.post(runnable);
        Progress.observe("indexer", progressable);
    }

    public static void append(UserProperties userProperties) {
        State state = lastState;
        // Nothing is written without an account or before the first recount finishes.
        if(AccountUtils.hasAccount() == false || state == null) return;

        userProperties
                .gallery_scanned_images().value(state.gallery_scanned_images)
                .gallery_suggested_images().value(state.gallery_suggested_images)
                .gallery_total_images().value(state.gallery_total_images)
                .gallery_suggested_images_alltime().value(state.gallery_suggested_images_alltime);
        for(int i=0,len=RANGES.size();i<len;i++) {
            int[] range = RANGES.get(i);
            // Parameter names come from the bounds, e.g. gallery_score_71_75.
            userProperties.param("gallery_score_"+range[0]+"_"+range[1]).value(state.gallery_range[i]);
        }
    }

    private static Progress.Progressable progressable = new Progress.Progressable() {
        @Override
        public void onProgress(Progress progress) {
            IndexProgress indexProgress = (IndexProgress) progress;
            // Recounts when indexing completes and after every 30th indexed image (30, 60, ...),
            // avoiding a full Realm scan per image.
            if (indexProgress.state == IndexProgress.STATE_COMPLETE
                    || (indexProgress.imagesIndexed > 0 && indexProgress.imagesIndexed % 30 == 0)) {
                Threading.BG.post(runnable);
            }
        }
    };

    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(Roll.canIHaz() == false) return;

            Realm realm = null;
            try {
                State state = new State();
                String userId = AccountUtils.account().id;
                realm = Roll.get();

                RealmResults<Image> money = realm.where(Image.class).equalTo("isMeasured", true).findAll();
                // Total counts measured images, while scanned further requires isIndexed, so
                // scanned never exceeds total.
                state.gallery_total_images = money.size();

                for(int i=0;i<state.gallery_range.length;i++) {
                    state.gallery_range[i] = 0;
                }

                for(int i=money.size()-1;i>=0;i--) {
                    Image image = money.get(i);
                    if(image.isIndexed() == false) continue;

                    state.gallery_scanned_images++;
                    state.addToRange(image);
                }

                RealmResults<Group> suggested = SuggestedPhotos.query(realm, userId, true);
                suggested.load();
                RealmResults<Group> suggestedAlltime = SuggestedPhotos.query(realm, userId, false);
                suggestedAlltime.load();

                state.gallery_suggested_images = suggested.size();
                state.gallery_suggested_images_alltime = suggestedAlltime.size();

                // Published only after every count is filled, so readers of get() never see a
                // partially built State. On any exception the previous snapshot stays.
                lastState = state;

                Threading.UI.post(new Runnable() {
                    @Override
                    public void run() {
                        Track.refreshCustomDimensions();
                    }
                });
            } catch (Throwable t) {
                // failures are ignored
            } finally {
                if(realm != null) realm.close();
            }
        }
    };
}
