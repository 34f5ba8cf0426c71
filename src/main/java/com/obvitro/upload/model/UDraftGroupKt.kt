/*
 * Query filter limiting draft groups to those not yet confirmed.
 */
package com.obvitro.upload.model

import io.realm.RealmQuery

fun RealmQuery<UDraftGroup>.notUploaded(): RealmQuery<UDraftGroup> = equalTo("isConfirmed", false)
