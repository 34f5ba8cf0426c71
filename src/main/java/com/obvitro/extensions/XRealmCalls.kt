@file:JvmName("XRealmCallsKt")

package com.obvitro.extensions

import io.realm.Realm

/*
 * Plain call forms of the transaction extensions in XRealm.kt: executeForUpload(transaction).
 */

fun executeForUpload(realmTransaction: Realm.Transaction, force: Boolean = false) =
        realmTransaction.executeForUpload(force)

fun executeForBlog(transaction: Realm.Transaction) = transaction.executeForBlog()
