/*
 * Sets the caption of the draft whose id equals draftId; an unknown id changes nothing, and a null
 * realm throws.
 */
package com.obvitro.upload.transaction

import com.obvitro.upload.model.UDraft
import io.realm.Realm

class CaptionTransaction(val caption: String, val draftId: String) : Realm.Transaction {
    override fun execute(realm: Realm?) {
        val draft = realm!!.where(UDraft::class.java)
            .equalTo("id", draftId)
            .findFirst()

        if (draft == null) {
            return
        }

        draft.caption = caption
    }
}
