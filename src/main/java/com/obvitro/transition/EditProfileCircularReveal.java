/*
 * Circular-reveal transition whose return centre is corrected when the orientation has changed
 * since exit.
 */
package com.obvitro.transition;

import android.util.Pair;

import com.obvitro.deviceinfo.DeviceInfo;

public class EditProfileCircularReveal extends CircularRevealPhotoPicker {


    /**
     * When the orientation differs from isCreatedPortrait, x moves by half the width minus half
     * the height; e.g. x 500 with height 1920 and width 1080 gives 80.
     */
    @Override
    protected Pair<Integer, Integer> getEndCoordinate(int xStart, int yStart) {
        final DeviceInfo deviceInfo = DeviceInfo.get(getActivity());

        int newWidth = xStart;
        if ((isCreatedPortrait && !deviceInfo.isPortrait)
                || (!isCreatedPortrait && deviceInfo.isPortrait)) {
            newWidth = xStart - (deviceInfo.heightPixels / 2) + (deviceInfo.widthPixels / 2);
        }

        return new Pair<>(newWidth, yStart);
    }
}
