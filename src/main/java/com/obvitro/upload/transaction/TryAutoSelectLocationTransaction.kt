package com.obvitro.upload.transaction

import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UDraftGroup

import io.realm.Realm

/**
 * Sets the EXIF location as selected and preselected location on every draft of the group
 * that has one, except the currently selected draft.
 */
class TryAutoSelectLocationTransaction (
        val draft_group_id: String,
        val selected_draft_id: String) : Realm.Transaction {

  override fun execute(realm: Realm?) {
    // An unknown group id makes this a no-op.
    val draftGroup = realm?.where(UDraftGroup::class.java)?.equalTo("id", draft_group_id)?.findFirst()

    draftGroup?.let { draftGroup ->
      for (uDraft in draftGroup.drafts) {
        // Drafts without EXIF location keep their current selection; the selected draft is skipped
        // even if it has one.
        if (uDraft.exifLocation != null && uDraft.id != selected_draft_id) {
          uDraft.selectedLocation = uDraft.exifLocation
          uDraft.preselectedLocation = uDraft.exifLocation
        }
      }
    }
  }
}
