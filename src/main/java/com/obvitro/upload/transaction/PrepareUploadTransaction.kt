/*
 * Realm write that marks the UImage with the given id as okToUpload; an unknown id changes
 * nothing.
 */
package com.obvitro.upload.transaction

import com.obvitro.upload.model.UImage
import io.realm.Realm
import io.realm.Realm.Transaction

class PrepareUploadTransaction(val image_id: String): Transaction {
    override fun execute(realm: Realm?) {
        val image = realm!!.where(UImage::class.java).equalTo("id", image_id).findFirst() as UImage?
        image?.okToUpload = true
    }
}
