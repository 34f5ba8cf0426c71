/*
 * A Realm record keeping two concept lists, selected and suggested.
 */
package com.obvitro.upload.model

import io.realm.RealmList
import io.realm.RealmObject

open class UEEVision: RealmObject() {
  var selected: RealmList<UConcept>? = RealmList()
  var suggested: RealmList<UConcept>? = RealmList()
}
