/*
 * Marks a draft group and each of its drafts confirmed, all with one shared timestamp, and
 * collects the draft ids. After the write is set up, a coroutine waits briefly, force-confirms
 * those ids through UploadTask, and then asks UploadService to check.
 */
package com.obvitro.upload.transaction

import com.cybetor.obvitro.plus.upload.UploadService
import com.cybetor.obvitro.plus.upload.UploadTask
import com.obvitro.upload.model.UDraftGroup
import io.realm.Realm
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ConfirmGroupTransaction(val draft_group_id: String) : Realm.Transaction {
    override fun execute(realm: Realm?) {
        val now = System.currentTimeMillis()
        val group = realm?.where(UDraftGroup::class.java)?.equalTo("id", draft_group_id)?.findFirst()

        val forceConfirm = ArrayList<String>()
        group?.also {
            it.isConfirmed = true
            it.confirmedAt = now
            // A missing group or a null drafts list skips the loop, which leaves forceConfirm
            // empty.
            for (draft in (it.drafts ?: return@also)) {
                draft.confirmedAt = now
                draft.isConfirmed = true
                forceConfirm.add(draft.id!!)
            }
        }

        // force-confirm the drafts in memory, then trigger the upload service
        GlobalScope.launch {
            delay(100) // let the transaction take place
            for (id in forceConfirm) {
                UploadTask.forceConfirmed(id)
            }
            // The check still runs when no ids were collected.
            UploadService.check(0)
        }
    }
}
