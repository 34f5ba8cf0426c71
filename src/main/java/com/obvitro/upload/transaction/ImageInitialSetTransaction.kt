package com.obvitro.upload.transaction

import com.obvitro.upload.model.UDraft
import io.realm.Realm
import io.realm.Realm.Transaction

// new photo -> selected & suggested
class ImageInitialSetTransaction(internal val draftId: String): Transaction {
    override fun execute(realm: Realm) {
        // Stops quietly when the draft or its vision data is missing.
        val draft = UDraft.from(draftId, realm) ?: return

        val vision = draft.eeVision ?: return

        // local images start with the attachments and the vision's selected concepts
        if (draft.selectedImage?.isRemote == false) {
            draft.selected.addAll(draft.attachments)
            vision.selected?.let {
                draft.selected.addAll(it)
            }
        }

        // Suggestions are added for every image, local or remote.
        vision.suggested?.let {
            draft.suggested.addAll(it)
        }
    }
}
