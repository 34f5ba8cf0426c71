/*
 * Syncs published articles from Contentful into Realm on a background coroutine, at most once per
 * 30 days, with an in-memory flag against overlapping runs. The start time is saved only after a
 * successful store, and then a BlogSyncComplete event is posted.
 */
package com.obvitro.blog.transaction

import android.content.Context
import android.util.Log

import com.cybetor.obvitro.plus.App
import com.obvitro.blog.BPostPure
import com.obvitro.extensions.Contentful
import com.obvitro.extensions.all
import com.obvitro.extensions.contentType
import com.obvitro.extensions.executeForBlog
import com.obvitro.extensions.reverseOrderBy
import com.obvitro.extensions.use
import com.obvitro.extensions.where
import com.obvitro.extensions.withLanguageOfMyPeople

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TheFlash {
    /**
     * 1000*60*60*24 = 86,400,000 still fits an Int; the 30L makes the product 2,592,000,000 a
     * Long.
     */
    private val SYNC_PERIOD = 1000*60*60*24*30L // 30 days

    private var running = false
    fun run() = GlobalScope.launch(Dispatchers.IO) {
        if (running) {
            Log.d("blog-flash", "already running")
            return@launch
        }
        running = true

        // don't run too often
        val prefs = prefs()
        val lastRun = prefs.getLong("last_sync", 0)
        val startedAt = System.currentTimeMillis()
        // A missing last_sync reads as 0, so the first call runs.
        if (startedAt - lastRun < SYNC_PERIOD) {
            Log.d("blog-flash", "too early to run again")
            running = false
            return@launch
        }

        try {
            Contentful.entries()
                    .contentType("article")
                    .where("fields.draft", Contentful.QueryOperation.IsEqualTo, "false")
                    .withLanguageOfMyPeople()
                    .reverseOrderBy("fields.publishedAt")// latest publish goes on the top
                    .all()
                    .storeInRealm(false)
            // Reached only on success, so a failed run retries on the next call; the start time,
            // not the end, anchors the period.
            prefs.use {
                putLong("last_sync", startedAt)
            }
            App.the().globalBus.post(BlogSyncComplete())
        }
        catch (t: Throwable) {
            Log.d("blog-flash", "The Flash Missing In Crisis", t)
        }
        finally {
            Log.d("blog-flash", "All done in just ${System.currentTimeMillis() - startedAt}ms")
            // Cleared on every path past the early checks, including failures.
            running = false
        }
    }

    private fun prefs() = App.the().getSharedPreferences("flash_magazine.pref", Context.MODE_PRIVATE)
}

// stores the posts (drafts only if asked for) and returns the unfiltered list
fun List<BPostPure>.storeInRealm(includeDrafts: Boolean):List<BPostPure> {
    val filtered = arrayListOf<BPostPure>()
    this.forEachIndexed { _, post ->
        if (includeDrafts || !post.draft)
            filtered.add(post)
    }
    // The filtered posts are stored in one transaction; the caller still gets the original list,
    // drafts included.
    executeForBlog(StorePostTransaction(filtered))
    return this
}
