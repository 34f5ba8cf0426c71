/*
 * Pairs a Photo with a span size and grid data, passing Section "grid:" plus the photo id.
 */
package com.obvitro.blog

import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup
import com.obvitro.sdk.Photo

data class SectionGrid(val photo: Photo, val spanSize: Int, val gridData: GridSpanSizeLookup.GridData) : Section("grid:${photo.id}")
