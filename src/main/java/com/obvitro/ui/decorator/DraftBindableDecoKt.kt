/*
 * Opens the draft's selected image in FullscreenActivity, animating from the tapped AdvImageView.
 * Photo edits show the original photo by its URL, while new drafts show the local file with the
 * image's width and height. Any failure goes to the app delegate instead of being thrown.
 */
@file:JvmName("DraftBindableDecoKt")

package com.obvitro.ui.decorator

import android.graphics.PointF
import com.cybetor.obvitro.plus.FullscreenActivity
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.activity.BaseActivity
import com.obvitro.base.App
import com.obvitro.sdk.Photo
import com.obvitro.ui.view.AdvImageView
import com.obvitro.upload.model.UDraft

public fun UDraft.goFullscreen(v: AdvImageView) {
    try {
        val activity = BaseActivity.findActivity(v.context)
        Tools.hideKeyboard(activity.currentFocus)
        // With no selected image nothing is launched, though the keyboard has already been hidden.
        val image = selectedImage ?: return
        val originalPhoto = Photo()
        originalPhoto.width = image.width.toLong()
        originalPhoto.height = image.height.toLong()
        val intent = if (isPhotoEdit) {
            val photo = toOriginalPhoto()
            FullscreenActivity.launchIntent(activity, photo.photoUrl, photo)
        } else {
            FullscreenActivity.launchIntent(activity, "file://" + image.filename, originalPhoto)
        }
        intent.putExtra("FullscreenActivity.key.noAnimation", true)
        val centerOffset = PointF()
        val location = IntArray(2)
        // The view's position in the window is passed as the offset, together with its last touch
        // point.
        v.getLocationInWindow(location)
        centerOffset.x = location[0].toFloat()
        centerOffset.y = location[1].toFloat()
        FullscreenActivity.startFromView(activity, v, intent, v.lastTouchPoint, centerOffset, true)
    } catch (t: Throwable) {
        App.delegate().onSafeCalled(t)
    }
}
