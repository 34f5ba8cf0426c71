package com.obvitro.blog

import com.obvitro.extensions.contentfulSaneId
import com.obvitro.extensions.getStringArray
import com.obvitro.extensions.iso8601ToEpoch
import org.json.JSONArray
import org.json.JSONObject

/**
 * A blog post as the content API gives it, before it is stored: [fields] are the entry's
 * searchable fields, [data] the post itself (what MarkdownParser reads) and [photos] the photos it
 * shows. Values missing from the fields are taken from the post's header.
 */
class BPostPure(fields: JSONObject, data: JSONObject, photos: JSONArray?) {
    private val header: JSONObject? = data.optJSONObject("header")

    /** The post's id, made sane the same way as the ids that posts are looked up with. */
    val id: String = fields.optString("id", data.optString("id")).contentfulSaneId()
    val title: String? = fields.optString("title", header?.optString("title") ?: data.optString("title"))
    val category: String? = fields.optString("category", header?.optString("category") ?: "")
    val categoryId: String? = fields.optString("categoryId", null)
    val imageUrl: String? = header?.optString("imageUrl", null)
    val fileId: String? = header?.optString("fileId", null)
    val language: String? = fields.optString("language", null)
    val slugParent: String? = fields.optString("slugParent", null)
    /**
     * The draft flag in fields wins; the one in data is used only when fields lack it.
     */
    val draft: Boolean = fields.optBoolean("draft", data.optBoolean("draft", false))

    /** The publication date as given (ISO 8601), and as milliseconds since the epoch (0 if none). */
    val publishedAtStr: String? = fields.optString("publishedAt", null)
    val publishedAt: Long = publishedAtStr.iso8601ToEpoch()

    /** Minutes; null when the header doesn't say. */
    val readingTime: Int? = header?.let { if (it.has("readingTime")) it.optInt("readingTime") else null }

    /** Author names from the header; their ids, the tags and the featured users from the fields. */
    val authors: List<String> = header?.optJSONArray("authors")?.let { array ->
        (0 until array.length()).mapNotNull { array.optJSONObject(it)?.optString("name") }
    } ?: emptyList()
    val authorIds: List<String> = fields.getStringArray("authorIds")
    /**
     * When fields has the tags key it is used even if empty; otherwise the tags come from data.
     */
    val tags: List<String> = if (fields.has("tags")) fields.getStringArray("tags") else data.getStringArray("tags")
    val userId: List<String> = fields.getStringArray("userId")
    val username: List<String> = fields.getStringArray("username")

    /** The post and its photos as JSON text, the way they are stored. */
    val blogJSON: String = data.toString()
    val photosJSON: String? = photos?.toString()
}
