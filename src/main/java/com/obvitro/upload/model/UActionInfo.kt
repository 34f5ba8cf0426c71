/*
 * A Realm-stored pair of a keyword and an action string, both optional.
 */
package com.obvitro.upload.model

import io.realm.RealmObject

open class UActionInfo: RealmObject() {
  var keyword: String? = null
  var action: String? = null
}
