/*
 * Filters a photo list against a mission. When the arguments carry a mission id, the coordinator
 * observes that mission. Once the root view has a positive width and a RequestManagerListProvider
 * has supplied photos, it drops photos already in an album named like the mission title and passes
 * the rest to getDecorators().onCoordinatedData. The width comes from onTakeView, or from a
 * global-layout listener that unregisters itself after the first positive width. The filtered list
 * is also kept for getCoordinatedData.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.utils.SafeViewTreeObserver;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableMission2;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;

import java.util.ArrayList;
import java.util.List;

import mortar.MortarScope;

public class PhotosMissionCoordinator extends Deco
        implements ViewTreeObserver.OnGlobalLayoutListener,
                   AbstractObservableData.ObservableDataListener<Mission>,
                   Deco.DataCoordinatorInstigator {

    private ObservableMission2 observableMission;
    private List<Photo> coordinatedData = null;

    private List<Photo> outputPhotos;
    int containerWidth = 0;

    SafeViewTreeObserver svto;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // With no mission id, observableMission stays null and nothing is ever published.
        String missionId = getDecorated().getArguments().getString("NavIntent.key.missionId");
        if (TextUtils.isEmpty(missionId)) {
            return;
        }

        observableMission = new ObservableMission2(this, missionId);
        observableMission.enter();
    }

    @Override
    public void onTakeView(View rootView, Bundle savedInstanceState) {
        super.onTakeView(rootView, savedInstanceState);

        // This is often 0 before the first layout pass, which is why the global-layout listener is
        // registered.
        containerWidth = rootView.getWidth();

        svto = new SafeViewTreeObserver(rootView, this);
        svto.register();
    }

    /**
     * Requires a mission id at scope entry; observableMission is null otherwise.
     */
    Mission getMission() {
        return observableMission.getMission();
    }

    /**
     * Linear search over the last provided photo list; it returns null when no id matches and
     * requires that photos were already provided.
     */
    Photo getPhotoById(String photoId) {
        for (Photo photo : outputPhotos) {
            if (photoId.equals(photo.id)) {
                return photo;
            }
        }
        return null;
    }

    @Override
    public void onDropView(View rootView) {
        if (svto != null) {
            svto.unregister();
            svto = null;
        }
        containerWidth = 0;
        super.onDropView(rootView);
    }

    @Override
    protected void onExitScope() {
        if (observableMission != null) {
            observableMission.exit();
            observableMission = null;
        }
        super.onExitScope();
    }

    @Override
    public void onDataProvided(Object source, Object data) {
        // Photos are taken only from a RequestManagerListProvider. Mission updates pass the
        // mission as data and just re-run the filter on the last photo list.
        if (source instanceof RequestManagerListProvider) {
            outputPhotos = (List<Photo>) data;
        }
        // Before layout nothing is published; onGlobalLayout calls back in once a width is known.
        if (containerWidth <= 0) return;

        int containerWidth = this.containerWidth;
        float contentPercentage =  getDecorated().activity().getResources().getFraction(R.dimen.tablet_content_width, 1, 1);

        // Data has been provided
        if (observableMission != null && outputPhotos != null) {
            coordinatedData = crossReference(outputPhotos, observableMission.getMission());
            getDecorators().onCoordinatedData(coordinatedData);
        }
    }

    private static List<Photo> crossReference(List<Photo> photos, Mission mission) {
        // Null photos, mission or title return the input list itself, unfiltered.
        if (photos == null || mission == null || mission.title == null) {
            return photos;
        }

        // Drop photos that are already in an album named like the mission
        List<Photo> ret = new ArrayList<>();
        for (Photo photo : photos) {
            boolean shouldAdd = true;
            if (photo.albums != null && photo.albums.items != null) {
                for (Album album : photo.albums.items) {
                    // Example: mission title "Beach" drops a photo in album "beach"; a photo with
                    // no albums is kept.
                    if (album.name.toLowerCase().equals(mission.title.toLowerCase())) {
                        shouldAdd = false;
                        break;
                    }
                }
            }
            if (shouldAdd) {
                ret.add(photo);
            }
        }
        return ret;
    }

    @Override
    public void onGlobalLayout() {
        containerWidth = getDecorated().view().getWidth();
        if (containerWidth > 0) {
            // Unregistering after the first positive width means layout triggers coordination only
            // once per view.
            svto.unregister();
            onDataProvided(observableMission, observableMission != null ? observableMission.getMission() : null);
        }
    }

    @Override
    public Object getCoordinatedData() {
        return coordinatedData;
    }

    @Override
    public void onDataUpdate(Mission mission) {
        // Each mission change re-runs the filter and republishes if width and photos are
        // available.
        onDataProvided(observableMission, mission);
    }
}
