/*
 * Extension helpers for lists of BlockItem. persist saves a list to BlockItemStorage in the
 * background under a given name and returns the same list, so it can sit inside a call chain.
 * collectPhotoUserIds gathers the ids of photo and user contents into two sets.
 */
package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.storage.BlockItemStorage
import com.obvitro.base.App
import com.obvitro.sdk.BlockItem
import com.obvitro.sdk.Photo
import com.obvitro.sdk.User
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun List<BlockItem>?.persist(listName: String, skip: Boolean): List<BlockItem>? {
    // A null list or skip=true writes nothing; otherwise the save runs in GlobalScope on the IO
    // dispatcher, so the caller does not wait for it.
    if (this != null && !skip) GlobalScope.launch(Dispatchers.IO) {
        try {
            val list = BlockItemStorage.getInstance().obtainList(listName)
            val transaction = list.transaction()
            // Clearing before addAll makes the stored list replace the old one instead of merging
            // with it.
            transaction.clear()
            transaction.addAll(this@persist)
            transaction.setMeta("savedTime", System.currentTimeMillis())
            transaction.commit()
            list.save()
        } catch (t: Throwable) {
            App.delegate().onSafeCalled(t)
        }
    }
    return this
}

fun List<BlockItem>.collectPhotoUserIds(): Pair<HashSet<String>, HashSet<String>> {
    val photoIds = hashSetOf<String>()
    val userIds = hashSetOf<String>()
    forEach {
        // Contents with a null type are skipped, and data that does not cast to Photo or User adds
        // nothing; the sets drop duplicate ids.
        it.items.forEach { blockContent ->
            when (blockContent.type ?: return@forEach) {
                "PHOTO" -> (blockContent.data as? Photo)?.let { photo ->
                    photoIds.add(photo.id)
                }
                "USER" -> (blockContent.data as? User)?.let { user ->
                    userIds.add(user.id)
                }
            }
        }
    }
    return photoIds to userIds
}

// Replaces every block content whose id matches the pushed data's id with the pushed data
private inline fun <reified T: Serializable> List<BlockItem>.pushItemBy(pushedData: T, id: (T) -> String) {
    forEach {
        it.items.forEach { blockContent ->
            (blockContent.data as? T)?.let one@{
                if (id(pushedData) != id(it)) return@one
                blockContent.data = pushedData
            }
        }
    }
}
