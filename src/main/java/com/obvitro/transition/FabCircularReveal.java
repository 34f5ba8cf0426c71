/*
 * Circular-reveal transition whose return centre may swap its coordinates to fit the current
 * orientation.
 */
package com.obvitro.transition;

import android.util.Pair;

import com.obvitro.deviceinfo.DeviceInfo;

public class FabCircularReveal extends CircularRevealPhotoPicker {

    /**
     * Swaps in portrait when y < x and in landscape when x < y; e.g. portrait (900, 300) becomes
     * (300, 900).
     */
    @Override
    protected Pair<Integer, Integer> getEndCoordinate(int xStart, int yStart) {
        if ((DeviceInfo.get(getActivity()).isPortrait && yStart < xStart)
                || (DeviceInfo.get(getActivity()).isLandscape && xStart < yStart)) {

            int temp = yStart;
            yStart = xStart;
            xStart = temp;
        }

        return new Pair<>(xStart, yStart);
    }
}
