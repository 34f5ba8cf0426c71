/*
 * Realm transaction upserting posts by id, copying every field and replacing each list field
 * wholesale.
 */
package com.obvitro.blog.transaction

import com.obvitro.blog.BPostPure
import com.obvitro.blog.model.BPost

import io.realm.Realm
import io.realm.RealmList

class StorePostTransaction(val entries:List<BPostPure>): Realm.Transaction {
    override fun execute(realm: Realm?) {
        realm ?: return
        val threadStartedAt = System.currentTimeMillis()
        entries.forEach { bpp ->
            val post = BPost.from(bpp.id, realm) ?: realm.createObject(BPost::class.java, bpp.id)
            post.fileId = bpp.fileId
            post.imageUrl = bpp.imageUrl
            post.title = bpp.title
            post.blogJSON = bpp.blogJSON
            post.photosJSON = bpp.photosJSON
            // All posts in one batch share the same updatedAt, taken once before the loop.
            post.updatedAt = threadStartedAt
            post.publishedAt = bpp.publishedAt
            post.language = bpp.language
            post.slugParent = bpp.slugParent
            post.category = bpp.category
            post.categoryId = bpp.categoryId
            post.tags.assign(bpp.tags)
            post.authors.assign(bpp.authors)
            post.authorIds.assign(bpp.authorIds)
            post.userId.assign(bpp.userId)
            post.username.assign(bpp.username)
        }
    }
}

/**
 * Empties the list first; a null source leaves it empty rather than keeping old items.
 */
private fun <E> RealmList<E>.assign(list: List<E>?) {
    clear()
    list?.apply {
        addAll(this)
    }
}
