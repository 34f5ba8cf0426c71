/*
 * Query filters and helpers for drafts; both upload filters exclude profile and photo-edit drafts.
 */
package com.obvitro.upload.model

import com.obvitro.base.App
import com.obvitro.sdk.Photo
import io.realm.RealmQuery
import org.json.JSONObject

fun RealmQuery<UDraft>.notUploaded(isConfirmed: Boolean = false): RealmQuery<UDraft>
        = isNull("resultJSON").equalTo("isConfirmed", isConfirmed)
        .equalTo("isProfile", false)
        .equalTo("isPhotoEdit", false)

fun RealmQuery<UDraft>.uploaded(): RealmQuery<UDraft>
        = isNotNull("resultJSON").equalTo("isConfirmed", true)
        .equalTo("isProfile", false)
        .equalTo("isPhotoEdit", false)

/**
 * Zero for a null draft or a null selection.
 */
fun UDraft?.tagCount() = this?.selected?.size ?: 0

fun UDraft?.photoId(): String? {
  val photo = try {
    // A null receiver fails the !! here and is caught, so the function returns null, as it does
    // for bad JSON.
    Photo.fromJSON(JSONObject(this!!.resultJSON))
  } catch (e: Throwable) {
    App.delegate().onSafeCalled(e)
    null
  }
  return photo?.id
}
