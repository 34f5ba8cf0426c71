/*
 * Stores a cached blog post as a Realm object and turns it into the NativeBlog model. Scalar
 * fields are set directly, and the author and tag lists are copied into new ArrayLists. Reading
 * time is filled in only when asked for, by parsing the stored post JSON. The companion finds a
 * post by id in a given Realm, and updatedAt drives age, which the isOld check uses.
 */
package com.obvitro.blog.model

import com.obvitro.blog.MarkdownParser
import com.obvitro.sdk.NativeBlog
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class BPost : RealmObject() {

    @PrimaryKey
    var id: String? = null
        get() = field
    var title: String? = null
        get() = field
    var blogJSON: String? = null
        get() = field
    var category: String? = null
        get() = field
    var categoryId: String? = null
        get() = field
    var photosJSON: String? = null
        get() = field
    var imageUrl: String? = null
        get() = field
    var fileId: String? = null
        get() = field
    var tags: RealmList<String> = RealmList()
        get() = field
    var authors: RealmList<String> = RealmList()
        get() = field
    var authorIds: RealmList<String> = RealmList()
        get() = field
    var userId: RealmList<String> = RealmList()
        get() = field
    var username: RealmList<String> = RealmList()
        get() = field

    var slugParent: String? = null
        get() = field
    var publishedAt: Long = 0
        get() = field
    var openAt: Long = 0
        get() = field
    var readCount: Int = 0
        get() = field
    var language: String? = null
        get() = field
    /**
     * Milliseconds since the epoch, since age subtracts it from the current time; left at 0, it
     * makes the age very large.
     */
    var updatedAt: Long = 0
        get() = field

    fun age() = System.currentTimeMillis() - updatedAt

    /**
     * Reading time is -1 unless decoding is asked for and the JSON parses into a header that has a
     * reading time.
     */
    fun toNativeBlog(decodeReadingTime: Boolean = false) : NativeBlog = NativeBlog().also { blog ->
        blog.id = id
        blog.title = title
        blog.category = category
        blog.imageUrl = imageUrl
        blog.fileId = fileId
        blog.publishedAtEpoch = publishedAt
        blog.slugParent = slugParent
        blog.language = language
        blog.draft = false
        blog.readingTime = -1
        // Copies the Realm lists, so the result holds no RealmList.
        blog.authors = ArrayList(authors)
        blog.tags = ArrayList(tags)
        blog.readCount = readCount
        if (decodeReadingTime) {
            try {
                blogJSON?.let { json ->
                    blog.readingTime = MarkdownParser.parse(
                            json,
                            publishedAt).header?.readingTime ?: -1
                }
            } catch (t: Throwable) {
                // reading time stays at -1
            }
        }
    }

    companion object {
        /**
         * Gives null when realm is null or no post has this id.
         */
        fun from(id: String, realm: Realm?): BPost? = realm?.where(BPost::class.java)?.equalTo("id", id)?.findFirst() as BPost?
    }
}
