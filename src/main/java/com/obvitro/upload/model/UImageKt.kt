@file:JvmName("UImageKt")

package com.obvitro.upload.model

import com.cybetor.obvitro.plus.utils.Tools
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.io.File

/**
 * Loads a remote UImage by its thumbnail path and a local one from its file.
 */
fun Picasso.load(uImage: UImage, width: Int): RequestCreator {
    // Remote images keep a server path in filename, so a thumbnail sized for the requested width
    // is loaded instead of a file.
    return if (uImage.isRemote) {
        load(
            Tools.getThumbnailPathByWidth(
                width, uImage.filename
            )
        )
    } else {
        // Local images must have a filename, or this throws.
        load(
            File(uImage.filename!!)
        )
    }
}
