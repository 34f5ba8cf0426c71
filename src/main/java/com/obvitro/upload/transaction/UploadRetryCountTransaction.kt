/*
 * Increments the retry count of the draft with the given id, and does nothing if no such draft
 * exists.
 */
package com.obvitro.upload.transaction

import com.obvitro.upload.model.UDraft

import io.realm.Realm

class UploadRetryCountTransaction (val draft_id: String): Realm.Transaction {
    override fun execute(realm: Realm?) {
        val draft = realm?.where(UDraft::class.java)?.equalTo("id", draft_id)?.findFirst()
        draft?.let {
            draft.retryCount++
        }
    }
}
