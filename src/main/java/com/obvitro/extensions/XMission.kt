/*
 * Builds a reduced Mission copy with a new Album holding only the id and name. A null receiver
 * returns null. The id and title are set before the guarded block.
 */
package com.obvitro.extensions

import com.obvitro.sdk.Album
import com.obvitro.sdk.Mission

fun Mission?.liteCopy() : Mission? {
    this ?: return null
    val result = Mission()
    result.id = this.id
    result.title = this.title
    // A throw here, such as reading a null album, stops copying silently. Fields already assigned
    // keep their values, and the rest keep Mission defaults.
    try {
        result.album = Album()
        result.album.id = album.id
        result.album.name = album.name
        result.completed = this.completed
        result.brief = this.brief
        result.deadline = this.deadline
        result.description = this.description
        result.filename = this.filename
        result.partnerName = this.partnerName
        result.position = this.position
        result.prize = this.prize
        result.recap = this.recap
        result.prizeCaption = this.prizeCaption
        result.startdate = this.startdate
        result.status = this.status
        result.stickyMission = this.stickyMission
        result.marketPhotos = this.marketPhotos
    } catch (t: Throwable) {
    }
    return result
}
