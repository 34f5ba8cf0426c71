package com.obvitro.upload.model

import io.realm.RealmObject

/**
 * A sharing service chosen for a draft, by name.
 */
open class UService : RealmObject() {

    /**
     * Null until set. The class is open and the property a var because Realm needs to subclass the
     * model.
     */
    var name: String? = null
}
