/*
 * Persists a batch of drafts as one group and answers questions about it. create builds an
 * unmanaged group and stamps each draft with the group's id. from resolves an id, or the keyword
 * "last", to a stored group. groupInfo and photoIDs read that group inside a realm they close
 * before returning. tryAutoTagLocation hands location selection to a transaction run for uploads.
 */
package com.obvitro.upload.model

import com.obvitro.extensions.executeForUpload
import com.obvitro.upload.UploadRealm
import com.obvitro.upload.transaction.TryAutoSelectLocationTransaction
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import java.util.UUID

open class UDraftGroup: RealmObject() {
  @PrimaryKey
  var id: String? = null
  var createdAt: Long? = null
  var confirmedAt: Long? = null
  var isConfirmed: Boolean? = null
  var drafts: RealmList<UDraft> = RealmList()
  var initalDraftCount: Int? = null

  companion object {

    const val MAX_GROUP_SIZE = 50

    fun create(drafts: List<UDraft>): UDraftGroup {
      val newGroup = UDraftGroup()
      newGroup.id = UUID.randomUUID().toString()
      newGroup.drafts.clear()
      newGroup.drafts.addAll(drafts)
      newGroup.createdAt = System.currentTimeMillis()
      newGroup.isConfirmed = false

      // Back-links each draft through draftGroupId, so it can be traced to this group.
      drafts.forEach { it.draftGroupId = newGroup.id }

      return newGroup
    }

    /**
     * Allow to return the current group for the upload by passing the "last" keyword
     */
    fun from(id: String, realm: Realm): UDraftGroup? {
      // "last" picks the newest unconfirmed group; findFirst() returns null when there is none.
      return if ("last" == id) realm.where(UDraftGroup::class.java).notUploaded().sort("createdAt", Sort.DESCENDING).findFirst()
        else realm.where(UDraftGroup::class.java).equalTo("id", id).findFirst()
    }

    fun groupInfo(groupId: String): DraftGroupInfo? {
      var totalCount = 0
      var uploadedCount = 0
      UploadRealm.get()?.use { realm ->
        from(groupId, realm)?.let { group ->
          totalCount = group.drafts.size
          group.drafts.forEach { if (!it.resultJSON.isNullOrBlank()) uploadedCount++ }
        }
      }
      // A missing or empty group yields null; three drafts with two results give DraftGroupInfo(3,
      // 2).
      return if (totalCount > 0) DraftGroupInfo(totalCount, uploadedCount) else null
    }

    fun photoIDs(groupId: String): List<String> {
      val photoIDs = mutableListOf<String>()
      UploadRealm.get()?.use { realm ->
        from(groupId, realm)?.let { group ->

          group.drafts.forEach { draft ->
            val photoId = draft.photoId()
            // Drafts whose result JSON is missing or unparseable give no id and are skipped.
            if (!photoId.isNullOrBlank()) {
              photoIDs.add(photoId)
            }
          }

        }
      }
      return photoIDs
    }

    fun tryAutoTagLocation(selectedDraftId: String, draftGroupId: String?) {
      // Without a group id there is no group to scan, so no transaction is run.
      if (draftGroupId.isNullOrBlank()) return

      executeForUpload(TryAutoSelectLocationTransaction(draftGroupId, selectedDraftId))
    }
  }
}
