/*
 * Runs Realm transactions against the upload or blog stores, and copies objects out of Realm while
 * tolerating null.
 */
package com.obvitro.extensions

import com.cybetor.obvitro.plus.upload.UploadTask
import com.obvitro.blog.BlogRealm

import io.realm.Realm
import io.realm.RealmObject

fun Realm.Transaction.executeForUpload(prepared: Boolean = false) {
    // An unprepared Preparation gets prepare() instead of being executed here. Passing prepared =
    // true forces execution.
    if (!prepared && this is Preparation) {
        prepare()
    } else {
        UploadTask.executeTransaction(this)
    }
}

fun Realm.Transaction.executeForBlog() {
    // use closes the blog Realm afterward. If the Realm is null, nothing runs.
    BlogRealm.get().use {
        it?.executeTransaction(this)
    }
}

/**
 * [Realm.copyFromRealm] that can actually handle null
 */
fun <T : RealmObject> T?.copyFromRealm(realm: Realm?) : T? {
    if (this == null) return null
    return realm?.copyFromRealm(this)
}
