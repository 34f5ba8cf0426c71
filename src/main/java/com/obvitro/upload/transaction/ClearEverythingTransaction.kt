/*
 * Empties the Realm it runs against of every object.
 */
package com.obvitro.upload.transaction

import io.realm.Realm

class ClearEverythingTransaction : Realm.Transaction {
    override fun execute(realm: Realm?) {
        realm?.deleteAll()
    }
}
