/*
 * Realm write that marks one draft confirmed, stamps the current epoch-millisecond time and passes
 * the same id to UploadTask.forceConfirmed.
 */
package com.obvitro.upload.transaction

import com.cybetor.obvitro.plus.upload.UploadTask
import com.obvitro.upload.model.UDraft
import io.realm.Realm
import io.realm.Realm.Transaction

class ConfirmTransaction(val draft_id: String): Transaction {
    override fun execute(realm: Realm?) {
        // A null realm or an unknown id gives null, so nothing is written.
        val draft = realm?.where(UDraft::class.java)?.equalTo("id", draft_id)?.findFirst() as UDraft?
        if (draft != null) {
            draft.isConfirmed = true
            draft.confirmedAt = System.currentTimeMillis()
            UploadTask.forceConfirmed(draft_id)
        }
    }
}
