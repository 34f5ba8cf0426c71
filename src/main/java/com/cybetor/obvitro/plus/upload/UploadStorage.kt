package com.cybetor.obvitro.plus.upload

import android.util.Log

import com.obvitro.upload.UploadRealm
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UDraftGroup

import io.realm.Realm
import io.realm.Sort

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The upload queue: the drafts in the upload realm that have no upload result yet, oldest first.
 */
object UploadStorage {

    private const val TAG = "UploadStorage"

    /**
     * Ids of drafts whose upload was aborted in this process; they are never handed out again.
     */
    val abortedDrafts: MutableSet<String> = CopyOnWriteArraySet()

    @JvmStatic
    fun addToAbortedDrafts(draftId: String) {
        abortedDrafts.add(draftId)
    }

    /**
     * The next upload that is ready to run, or null when there is none. A profile draft only counts
     * once [newProfilePic] queued it.
     */
    fun resolveNextTask(): UploadTask? {
        // Null when UploadRealm gives no realm.
        return withRealm { realm ->
            val drafts = realm.where(UDraft::class.java)
                    .isNull("resultJSON")
                    .equalTo("isPhotoEdit", false)
                    .sort("createdAt", Sort.ASCENDING)
                    .findAll()

            for (draft in drafts) {
                // A draft without an id cannot be tracked and is skipped.
                val id = draft.id ?: continue
                if (abortedDrafts.contains(id)) continue
                // Profile drafts wait until newProfilePic marks them confirmed.
                if (draft.isProfile && !draft.isConfirmed) continue

                val task = try {
                    UploadTask(draft)
                } catch (t: Throwable) {
                    // a draft without a selected image has nothing to upload
                    Log.w(TAG, "skipping draft $id", t)
                    null
                } ?: continue

                // A draft that is not ready is passed over and the next one tried, so one waiting
                // draft doesn't hold up the rest.
                if (task.okToRun()) return@withRealm task
            }
            null
        }
    }

    /**
     * Queues the profile draft with this id for upload and starts the upload.
     */
    fun newProfilePic(draftId: String?) {
        if (draftId == null) return
        withRealm { realm ->
            realm.executeTransaction {
                val draft = it.where(UDraft::class.java).equalTo("id", draftId).findFirst()
                if (draft != null) {
                    draft.isProfile = true
                    draft.isConfirmed = true
                    draft.confirmedAt = System.currentTimeMillis()
                }
            }
        }
        // The upload check runs even when no draft had this id.
        UploadService.check(UploadService.CHECK_TYPE_FOREGROUND)
    }

    /**
     * Removes the draft rows with this id; returns how many were removed.
     */
    fun deleteDraft(draftId: String?): Int {
        if (draftId == null) return 0
        // Returns 0 when the realm can't be opened.
        return withRealm { realm ->
            var count = 0
            realm.executeTransaction {
                val drafts = it.where(UDraft::class.java).equalTo("id", draftId).findAll()
                // Read inside the transaction before deleting, since the live results are empty
                // afterwards.
                count = drafts.size
                drafts.deleteAllFromRealm()
            }
            count
        } ?: 0
    }

    /**
     * Drops every draft and draft group, for sign out.
     */
    fun clearAll() {
        // Aborted ids are forgotten too, so nothing from the previous account is kept.
        abortedDrafts.clear()
        withRealm { realm ->
            realm.executeTransaction {
                it.delete(UDraft::class.java)
                it.delete(UDraftGroup::class.java)
            }
        }
    }

    /**
     * The realm is closed even when the block throws. Returns null without running the block when
     * there is no realm.
     */
    private fun <T> withRealm(block: (Realm) -> T?): T? {
        val realm = UploadRealm.get() ?: return null
        return try {
            block(realm)
        } finally {
            realm.close()
        }
    }
}
