@file:JvmName("XRealmCallsKt")

package com.obvitro.extensions

import io.realm.Realm

/*
 * Plain call forms of the transaction extensions in XRealm.kt: executeForUpload(transaction).
 */

fun executeForUpload(transaction: Realm.Transaction, prepared: Boolean = false) =
        transaction.executeForUpload(prepared)

fun executeForBlog(transaction: Realm.Transaction) = transaction.executeForBlog()
