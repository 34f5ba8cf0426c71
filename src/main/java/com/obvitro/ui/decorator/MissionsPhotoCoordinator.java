/*
 * Narrows a mission list to the missions a given photo could still be added to, and republishes
 * that list whenever the missions or the photo change. The photo id comes from the decorated
 * screen's arguments when the scope is entered, and the coordinator listens to that observable
 * photo until the scope is exited. Each update recomputes the list from the current photo and the
 * last missions list received from a RequestManagerListProvider. When missions exist but none
 * qualify, a NOTHING_HERE marker is sent after the empty list.
 */
package com.obvitro.ui.decorator;

import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservablePhoto;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;

import java.util.ArrayList;
import java.util.List;

import mortar.MortarScope;

public class MissionsPhotoCoordinator extends Deco implements AbstractObservableData.ObservableDataListener<Photo>, Deco.DataCoordinatorInstigator {

    ObservablePhoto observablePhoto;

    List<Mission> outputMissions;
    List<Mission> sourceMissions;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        observablePhoto = ObservablePhoto.get(getDecorated().getArguments().getString("NavIntent.key.photoId"));
        observablePhoto.addListener(this);
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();
        if(observablePhoto != null) {
            observablePhoto.removeListener(this);
            observablePhoto = null;
        }
    }

    @Override
    public void onDataProvided(Object slave, Object data) {

        if (slave instanceof RequestManagerListProvider) {
            sourceMissions = (List<Mission>) data;
        }

        try {

            // Until both the photo and the missions are known, crossReference returns null and
            // nothing is sent. Any exception, including one from an observablePhoto already
            // cleared by onExitScope, ends the update silently.
            outputMissions = crossReference(observablePhoto.getData(), sourceMissions);
            if (outputMissions != null) {
                // open missions the photo is not yet added to
                getDecorators().onCoordinatedData(outputMissions);
            }

            if(outputMissions != null && sourceMissions != null) {
                if(outputMissions.size() == 0 && sourceMissions.size() > 0) {
                    getDecorators().onCoordinatedData(BottomSheetDecorator.NOTHING_HERE);
                }
            }
        } catch(Throwable t) {
            // something wrong!
        }
    }

    @Override
    public Object getCoordinatedData() {
        return outputMissions;
    }

    /**
     * Keeps, in their original order, the missions whose deadline is still ahead and whose album
     * is not among the photo's albums; a null photo or a null list gives null.
     */
    public static ArrayList<Mission> crossReference(Photo photo, List<Mission> missions) {
        if (photo == null) return null;
        if (missions == null) return null;

        long now = System.currentTimeMillis();
        ArrayList<Mission> mm = new ArrayList<>();
        for (Mission mission : missions) {
            // Deadline is in milliseconds; a deadline exactly equal to now counts as expired.
            boolean expired = mission.deadline - now <= 0;
            if (!isPhotoAddedToMission(photo, mission) && !expired) mm.add(mission);
        }

        return mm;
    }

    public static boolean isPhotoAddedToMission(Photo photo, Mission mission) {
        try {
            // Matches on album id only; missing album data makes the lookup throw, so such a photo
            // counts as not added.
            for (Album album : photo.albums.items) {
                if (mission.album.id.equals(album.id)) return true;
            }
        } catch (Throwable t) {
            // swallow
        }
        return false;
    }

    @Override
    public void onDataUpdate(Photo data) {
        // Reuses the coordination path with the observable as provider, so the stored missions
        // stay as they are and the photo is read back from the observable rather than taken from
        // the argument.
        onDataProvided(observablePhoto, data);
        try {
            getDecorators().getContextFactory().registerService("NavIntent.key.photo", data);
        } catch(Throwable t) {}
    }
}
