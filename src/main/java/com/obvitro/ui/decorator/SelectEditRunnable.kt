/*
 * Runnable that builds a select-edit transaction from the draft and edited image ids and passes it
 * to executeForUpload when run.
 */
package com.obvitro.ui.decorator

import com.obvitro.extensions.executeForUpload
import com.obvitro.upload.transaction.SelectEditTransaction

class SelectEditRunnable(private val draftId: String,
                         private val editedImageId: String) : Runnable {
    override fun run() {
        executeForUpload(SelectEditTransaction(draftId, editedImageId))
    }
}
