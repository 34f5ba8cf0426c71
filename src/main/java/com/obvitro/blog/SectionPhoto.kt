/*
 * Wraps a Photo with a width and a single-user flag, passing Section "photo:" plus the photo id.
 */
package com.obvitro.blog

import com.obvitro.sdk.Photo

data class SectionPhoto(val photo: Photo, val width: Int, val isSingleUser: Boolean) : Section("photo:${photo.id}")
