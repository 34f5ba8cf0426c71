/*
 * Reads stored blog posts from the Realm returned by BlogRealm.get() and turns them into
 * NativeBlog objects. Each function opens the Realm through use, so it is closed after the query.
 * Each returns an empty list when get() yields null.
 */
package com.obvitro.extensions

import com.obvitro.blog.BlogRealm
import com.obvitro.blog.model.BPost
import com.obvitro.sdk.NativeBlog
import java.util.Locale
import io.realm.RealmQuery

fun articlesFromStorage(queryBlock : (RealmQuery<BPost>.() -> RealmQuery<BPost>)? = null) : List<NativeBlog>
{
    val out = ArrayList<NativeBlog>()

    // An optional queryBlock refines the base query; without it every stored post is read before
    // the language filter.
    BlogRealm.get()?.use { realm ->
        realm.where(BPost::class.java)
            .let { q ->
                queryBlock?.invoke(q) ?: q
            }
            .findAll().forEach {
                // keep english entries and those in the phone's language
                val phoneLanguage = Locale.getDefault().language

                // Posts are kept only when their language is "en_US" or the bare device language
                // code.
                if (it.language == "en_US" || it.language == phoneLanguage)
                {
                    val native = it.toNativeBlog()
                    out += native
                }
            }
    }

    return out
}

fun articlesFromStorageWithIds(ids : List<String>, decodeReadingTime : Boolean = true) : List<NativeBlog>
{
    if (ids.isEmpty())
    {
        return emptyList()
    }

    // Ids get the same normalization as stored ids, e.g. "My Post" becomes "my_post".
    val ids = Array(ids.size) {
        ids[it].contentfulSaneId()
    }
    val out = ArrayList<NativeBlog>()

    BlogRealm.get()?.use { realm ->
        realm.where(BPost::class.java)
            .`in`("id", ids)
            .findAll().forEach {
                val native = it.toNativeBlog(decodeReadingTime)
                out += native
            }
    }

    // The result follows the order of the normalized ids, not the query order. Ids with no stored
    // post are left out, and a repeated id yields the post twice.
    return ArrayList<NativeBlog>()
        .apply {
            ids.forEach { id ->
                out.firstOrNull { it.id == id }?.let {
                    add(it)
                }
            }
        }
}
