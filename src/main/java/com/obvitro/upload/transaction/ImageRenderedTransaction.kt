/*
 * Realm write that flags every UImage stored under one filename as rendered and has each refresh
 * its dimensions; no match changes nothing.
 */
package com.obvitro.upload.transaction

import com.obvitro.upload.model.UImage
import io.realm.Realm
import io.realm.Realm.Transaction

class ImageRenderedTransaction(internal val filename: String): Transaction {
    override fun execute(realm: Realm?) {
        realm!!.where(UImage::class.java).equalTo("filename", filename).findAll().forEach { it.rendered = true; it.updateDimensions() }
    }
}
