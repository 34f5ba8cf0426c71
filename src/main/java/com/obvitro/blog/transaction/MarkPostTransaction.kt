/*
 * Realm transaction updating one stored post: bumps its read count and/or stamps its open time.
 */
package com.obvitro.blog.transaction

import android.util.Log

import com.obvitro.blog.model.BPost

import io.realm.Realm

class MarkPostTransaction(val id:String,
                          val wasRead:Boolean = false,
                          val wasOpen:Boolean = false,
                          val at:Long = System.currentTimeMillis()): Realm.Transaction {
    override fun execute(realm: Realm?) {
        // ?.apply skips everything when from yields null.
        BPost.from(id, realm)?.apply {
            if (wasRead) {
                readCount = readCount + 1
                Log.d("blog-track", "$id --> readCount = $readCount")
            }
            if (wasOpen) {
                // The default for at is taken when the transaction is built, not when it executes.
                openAt = at
            }
        }
    }
}
