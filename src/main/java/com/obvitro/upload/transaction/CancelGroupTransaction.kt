/*
 * Cancels a draft group. cancelAll finds the group on an IO coroutine and hands it to cancelGroup.
 * cancelGroup deletes the photos of drafts that have a photo id, and cancels and records as
 * aborted the drafts that have only a draft id. It then clears the ongoing notification and runs
 * the transaction through executeForUpload. The transaction removes each draft of the group and
 * then the group row, so the records go only after those side effects have started.
 */
package com.obvitro.upload.transaction

import com.cybetor.obvitro.plus.tasks.DeletePhotoTask
import com.cybetor.obvitro.plus.upload.UploadHandler
import com.cybetor.obvitro.plus.upload.UploadNotification
import com.cybetor.obvitro.plus.upload.UploadStorage
import com.obvitro.base.App
import com.obvitro.extensions.executeForUpload
import com.obvitro.upload.UploadRealm
import com.obvitro.upload.model.UDraftGroup
import com.obvitro.upload.model.photoId
import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CancelGroupTransaction(val draft_group_id: String) : Realm.Transaction {
    override fun execute(realm: Realm?) {
        realm?.run {
            val group = where(UDraftGroup::class.java)
                .equalTo("id", draft_group_id).findFirst() ?: return

            // delete composite group
            for (draft in ArrayList(group.drafts!!)) {
                // The loop walks a copy of the drafts list, so deleting drafts does not change the
                // list being iterated.
                draft.deleteFromRealm()
            }

            // The group is deleted only after its drafts, because the loop above reads its drafts
            // list.
            group.deleteFromRealm()
        }
    }

    companion object {
        fun cancelAll(draft_group_id: String, handler: UploadHandler) {
            GlobalScope.launch(Dispatchers.IO) {
                // A missing group ends the coroutine without action, and any failure during the
                // lookup or cancelling is passed to the app delegate.
                UploadRealm.get().use { realm ->
                    try {
                        val group = realm?.where(UDraftGroup::class.java)
                            ?.equalTo("id", draft_group_id)
                            ?.findFirst() ?: return@launch
                        cancelGroup(group, handler)
                    } catch (e: Throwable) {
                        App.delegate().onSafeCalled(e)
                    }
                }
            }
        }

        private fun cancelGroup(draftGroup: UDraftGroup, handler: UploadHandler) {
            // uploaded drafts get their photo deleted, pending ones get aborted
            val photoIds = ArrayList<String>()
            val ids = ArrayList<String>()
            for (draft in draftGroup.drafts) {
                val photo_id = draft.photoId()
                val id = draft.id
                // A draft with a photo id is never also aborted, and a draft with neither id is
                // skipped; for example, drafts (photo p1) and (id d2 only) give photoIds [p1] and
                // ids [d2].
                when {
                    !photo_id.isNullOrBlank() -> {
                        photoIds.add(photo_id)
                    }
                    !id.isNullOrBlank() -> {
                        ids.add(id)
                    }
                    else -> continue
                }
            }

            for (id in ids) {
                handler.cancelIfCurrent(id)
                UploadStorage.addToAbortedDrafts(id)
            }

            for (photoId in photoIds) {
                DeletePhotoTask(photoId).start()
            }

            UploadNotification.cancelOngoing()

            // This is queued after every cancel and delete task has been started, and it throws if
            // the group id is null.
            executeForUpload(CancelGroupTransaction(draftGroup.id!!))
        }
    }
}
