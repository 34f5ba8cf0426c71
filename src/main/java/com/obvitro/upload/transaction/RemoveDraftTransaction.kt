/*
 * Realm write that deletes one draft, first removing it from its group's draft list when it has a
 * group id.
 */
package com.obvitro.upload.transaction

import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UDraftGroup
import io.realm.Realm
import io.realm.Realm.Transaction

class RemoveDraftTransaction(val draftId: String): Transaction {
    override fun execute(realm: Realm) {
        val draft = realm.where(UDraft::class.java).equalTo("id", draftId).findFirst() as UDraft?
        if (draft != null) {
            draft.draftGroupId?.let {
                realm.where(UDraftGroup::class.java).equalTo("id", it).findFirst()?.drafts?.remove(draft)
            }
            // The group id read and list removal must come before this, since a deleted object can
            // no longer be read.
            draft.deleteFromRealm()
        }
    }
}
