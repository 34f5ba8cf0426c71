/*
 * Looks up one of a photo's albums by its type string. A null photo, a null album list or no
 * matching album all yield null.
 */
package com.obvitro.extensions

import com.obvitro.sdk.Album
import com.obvitro.sdk.Photo

// Get Photo.Albums.Item for the country
fun Photo?.countryAlbum(): Album? =
    this?.albums?.items?.find {
        it.type == "country"
    }

fun Photo?.cityAlbum(): Album? =
    this?.albums?.items?.find {
        it.type == "city"
    }

fun Photo?.foursquareAlbum(): Album? =
    this?.albums?.items?.find {
        it.type == "venue" && it.location?.venueService?.name == "foursquare"
    }
