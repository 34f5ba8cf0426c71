/*
 * Keeps only the newest MAX_ENTRIES drafts. run launches the transaction on an IO coroutine, and
 * the transaction sorts drafts newest first, then cascade-deletes each one past that limit.
 */
package com.obvitro.upload.transaction

import com.obvitro.base.App
import com.obvitro.extensions.executeForUpload
import com.obvitro.upload.model.UDraft
import io.realm.Realm
import io.realm.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CleanUpTransaction : Realm.Transaction {
    override fun execute(realm: Realm?) {
        val all = realm?.where(UDraft::class.java)
            ?.sort("createdAt", Sort.DESCENDING)
            ?.findAll() ?: return
        if (all.size > MAX_ENTRIES) {
            val toDelete = all.subList(MAX_ENTRIES, all.size)
            // The loop walks from the oldest draft back to index MAX_ENTRIES; with 103 drafts, i
            // runs 102, 101, 100 and removes toDelete[2], [1], [0].
            var i = all.size - 1
            while (i >= MAX_ENTRIES) {
                toDelete[i - MAX_ENTRIES].cascadeDelete(realm)
                i--
            }
        }
    }

    companion object {
        val MAX_ENTRIES = 100

        fun run(): Job? {
            try {
                return GlobalScope.launch(Dispatchers.IO) {
                    executeForUpload(CleanUpTransaction())
                }
            } catch (e: Throwable) {
                App.delegate().onSafeCalled(e)
            }
            return null
        }
    }

}
