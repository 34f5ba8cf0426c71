package com.obvitro.upload.transaction

import com.obvitro.upload.model.UDraft
import io.realm.Realm
import io.realm.Realm.Transaction

class SelectEditTransaction(val draftId: String, val selectedImageId: String? = null): Transaction {
    override fun execute(realm: Realm) {
        val draft = UDraft.from(draftId, realm)
        // Falls back to the draft's original image when no id is given.
        val selectedId = selectedImageId ?: draft?.originalImage?.id

        if (draft == null) {
            // Nothing is written when the draft is missing; the caller commits the empty write.
            return
        }

        draft.selectedImageId = selectedId
    }
}
