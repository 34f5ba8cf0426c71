/*
 * Holds the photo flow's capture file, photo source and tracking source, and rebuilds them from a
 * saved Bundle. mutateWith reads each key on its own and returns a copy, keeping the current value
 * for whichever key yields nothing.
 */
package com.cybetor.obvitro.plus

import android.os.Bundle
import java.io.File

internal data class State(
        val cameraCaptureLocation: File? = null,
        val photoSource: Int = 2,
        val trackPhotoSource: String? = null
) {

    fun mutateWith(savedInstanceState: Bundle?): State {
        // A null bundle returns this unchanged.
        if (savedInstanceState == null) return this

        var captureFile: File?
        try {
            // File(null) throws when the key is absent, so the catch and the fallback below keep
            // the current location.
            captureFile = File(savedInstanceState.getString(PhotoProcessStart.KEY_SAVED_CAPTURE_LOCATION))
        } catch (ex: Throwable) {
            captureFile = null
        }
        if (captureFile == null) captureFile = cameraCaptureLocation

        val photoSource = try {
            // getInt returns 0 for an absent key rather than null, so the current photoSource is
            // kept only if reading throws.
            savedInstanceState.getInt(PhotoProcessStart.KEY_SAVED_PHOTO_SOURCE)
        } catch (ex: Throwable) {
            com.obvitro.base.App.delegate().onSafeCalled(ex)
            null
        }

        val trackPhotoSource = try {
            savedInstanceState.getString(PhotoProcessStart.KEY_SAVED_TRACK_PHOTO_SOURCE)
        } catch (ex: Throwable) {
            com.obvitro.base.App.delegate().onSafeCalled(ex)
            null
        }

        return copy(
                cameraCaptureLocation = captureFile,
                photoSource = photoSource ?: this.photoSource,
                trackPhotoSource = trackPhotoSource ?: this.trackPhotoSource
        )
    }
}
