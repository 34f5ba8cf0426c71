/*
 * Implements the blog coordinator's cache on the blog Realm. get reads a post by id, copies it out
 * and wraps it in RealmValue, and returns null on a miss. put stores one pure post through
 * StorePostTransaction, and runFlash delegates to TheFlash.
 */
package com.obvitro.ui.decorator

import android.util.Log

import com.obvitro.blog.BPostPure
import com.obvitro.blog.BlogRealm
import com.obvitro.blog.model.BPost
import com.obvitro.blog.model.isOld as isOldPost
import com.obvitro.blog.transaction.StorePostTransaction
import com.obvitro.blog.transaction.TheFlash
import com.obvitro.extensions.copyFromRealm
import com.obvitro.extensions.executeForBlog

class BlogCacheDecorator : BindableDeco(), BlogDataCoordinator.Cache {
    override fun get(id: String): com.obvitro.ui.decorator.BlogCacheDecorator.RealmValue? {
        // use closes the Realm when the block ends, which is why the post is copied out inside it.
        val post = BlogRealm.get().use {
            BPost.from(id, it)?.copyFromRealm(it)
        } ?: return null
        Log.d("blog-cache", "getting $id from cache...")
        return RealmValue(post)
    }

    override fun put(pure: BPostPure) {
        Log.d("blog-cache", "putting ${pure.id} to cache...")
        executeForBlog(
            StorePostTransaction(listOf(pure))
        )
    }

    override fun runFlash() {
        TheFlash.run()
    }

    class RealmValue(val post: BPost) : BlogDataCoordinator.Cache.Value {
        override fun getBlogJSON() = post.blogJSON
        override fun getPhotosJSON() = post.photosJSON
        override fun getPublishedAt() = post.publishedAt
        /**
         * The coordinator reads this flag to decide whether it also fetches the post from the
         * server.
         */
        override val isOld get() = post.isOldPost
    }
}
