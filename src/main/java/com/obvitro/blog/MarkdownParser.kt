/*
 * Turns a blog article's JSON into a Document. parse copies the top-level fields and reads the
 * optional featuredUser, cameraTarget and header objects and the tag and related arrays. It then
 * walks the "items" array and passes each object to the fromJSON of Photo, Markdown, Grid or
 * Image, chosen by its "type" string. Entries that are not objects or have any other type are
 * dropped, so items keeps the order of the recognised ones.
 */
package com.obvitro.blog

import com.obvitro.base.App
import com.obvitro.extensions.getStringArray
import com.obvitro.sdk.Album
import com.obvitro.sdk.Mission
import com.obvitro.sdk.User
import java.io.Serializable
import org.json.JSONObject

object MarkdownParser {
  val TYPE_PHOTO = "photo"
  val TYPE_GRID = "grid"
  val TYPE_IMAGE = "image"
  val TYPE_MARKDOWN = "markdown"
  val TYPE_MISSION = "mission"
  val TYPE_ALBUM = "album"

  /**
   * The JSONObject constructor throws JSONException on malformed text, so bad input fails here
   * before any field is read.
   */
  fun parse(json: String, publishedAt: Long): Document {
    return parse(JSONObject(json), publishedAt)
  }

  fun parse(j: JSONObject, publishedAt: Long): Document {
    val article = Document()
    article.publishedAt = publishedAt
    article.summary = j.optString("summary")
    article.id = j.optString("id")
    article.slug = j.optString("slug")
    article.title = j.optString("title")
    article.draft = j.optBoolean("draft", false)
    if (j.has("featuredUser")) {
      val json = j.getJSONObject("featuredUser")
      article.featuredUser = User(json)
    }
    // When the key is absent, getJSONObject throws and the catch yields null, so invoke and its
    // error reporting never run. When the object exists but lacks a field, invoke itself returns
    // null.
    article.cameraTarget = try {
      CameraTarget(j.getJSONObject("cameraTarget"))
    } catch (ignore: Throwable) {
      null
    }
    // header is never null after parse. Without a "header" object its strings stay null, authors
    // stays empty and readingTime stays null.
    article.header = Header().apply {
      j.optJSONObject("header")?.let { json ->
        photoId = json.optString("photoId")
        imageUrl = json.optString("imageUrl")
        fileId = json.optString("fileId")
        title = json.optString("title")
        category = json.optString("category")
        authors = json.optJSONArray("authors")?.let { authorsArray ->
          val list = mutableListOf<Header.Author>()
          for (i in 0 until authorsArray.length()) {
            // Each authors entry must be a JSON object, or this cast throws and the whole parse
            // fails.
            val authorJSON = authorsArray.get(i) as JSONObject
            list.add(
              Header.Author(
                id = authorJSON.optString("id"),
                name = authorJSON.optString("name"),
              )
            )
          }
          list
        } ?: emptyList()
        // optInt falls back to 0, so a present header without readingTime gets 0 rather than null.
        readingTime = json.optInt("readingTime")
      }
    }
    article.tags = j.getStringArray("tags")
    article.relatedTags = j.getStringArray("relatedTags")
    article.relatedArticles = j.getStringArray("relatedArticles")

    //
    // items
    //
    j.optJSONArray("items")?.let { itemsJSON ->
      article.items = ArrayList()
      for (i in 0 until itemsJSON.length()) {
        val json = itemsJSON.optJSONObject(i)
        val type = json?.optString("type")
        // A null entry, a missing type or a type such as "mission" or "album" all give null and
        // are skipped below.
        val item: Base? = if (json != null) {
          when (type) {
            TYPE_PHOTO -> Photo.fromJSON(json)
            TYPE_MARKDOWN -> Markdown.fromJSON(json)
            TYPE_GRID -> Grid.fromJSON(json)
            TYPE_IMAGE -> Image.fromJSON(json)
            else -> null
          }
        } else null

        if (item != null) {
          article.items.add(item)
        }
      }
    }

    return article;
  }

  open class Base(var type: String)

  /**
   * Resulting document by parsing blog markdown format
   */
  class Document {
    var publishedAt: Long = 0
    var tags = ArrayList<String>()
    var featuredUser: User? = null
    var cameraTarget: CameraTarget? = null

    /**
     * dynamic list of [Base]
     */
    var items = ArrayList<Base>()

    var title: String? = null
    var summary: String? = null
    var header: Header? = null

    var relatedTags = emptyList<String>()

    var relatedArticles = emptyList<String>()

    var slug: String? = null

    var id: String? = null
    var draft = false
  }

  class Photo : Base(TYPE_PHOTO) {
    var id = ""

    companion object {
      fun fromJSON(json: JSONObject): Photo {
        val photo = Photo().apply {
          // getString throws when "data" is missing, and nothing in parse catches it, so one bad
          // photo aborts the whole document.
          id = json.getString("data")
        }

        return photo
      }
    }
  }

  class Image : Base(TYPE_IMAGE) {
    var imageUrl: String? = null
    var cta: String? = null
    var credit: String? = null
    var width: Int? = null
    var height: Int? = null
    var subtype: String? = null

    companion object {
      fun fromJSON(json: JSONObject): Image {
        val image = Image().apply {
          imageUrl = json.getString("data")
          // Missing dimensions become -1, not null, so readers must treat -1 as unknown.
          width = json.optInt("width", -1)
          height = json.optInt("height", -1)
        }
        try {
          // With a null fallback, optString returns null when the key is absent, leaving cta null.
          image.cta = json.optString("cta", null)
        } catch (e: Throwable) {
        }
        try {
          image.subtype = json.optString("subtype", null)
        } catch (e: Throwable) {
        }
        try {
          image.credit = json.optString("credit", null)
        } catch (e: Throwable) {
        }
        return image
      }
    }
  }

  class Grid : Base(TYPE_GRID) {
    var ids: MutableList<String> = ArrayList()

    companion object {
      fun fromJSON(json: JSONObject): Grid {
        val grid = Grid().apply {
          ids = ArrayList()
        }

        // "ids" is required; getJSONArray throws when it is absent, failing the parse.
        val ids = json.getJSONArray("ids")
        for (i in 0 until ids.length()) {
          grid.ids.add(ids.getString(i))
        }

        return grid

      }
    }
  }

  class Markdown : Base(TYPE_MARKDOWN) {
    var text = ""
    var isQuote = false

    companion object {
      fun fromJSON(json: JSONObject): Markdown {
        val markdown =  Markdown().apply {
          text = json.getString("data")
        }
        if (json.has("subtype")) {
          try {
            // isQuote is true only for the exact subtype "quote"; any other subtype leaves it
            // false.
            markdown.isQuote = "quote" == json.getString("subtype")
          } catch (ignore: Throwable) {
          }
        }

        return markdown
      }
    }
  }

  /**
   * The "header" type matches none of the item types, so a Header is only ever stored in
   * Document.header.
   */
  class Header : Base("header") {
    var photoId: String? = null
    var imageUrl: String? = null
    var fileId: String? = null
    var title: String? = null
    var category: String? = null
    var authors: List<Author> = emptyList()
    var readingTime: Int? = null

    data class Author(
      val id: String,
      val name: String,
    )
  }

  class CameraTarget(type: String, val title: String, val data: String) : Base(type) {
    /**
     * An "album" target yields an Album with id data and name title, and a "mission" target yields
     * a Mission with id and title. Any other type yields null.
     */
    fun asSerializable(): Serializable? = when (type) {
      TYPE_ALBUM -> Album().apply {
        id = data
        name = this@CameraTarget.title
      }
      TYPE_MISSION -> Mission().apply {
        id = data
        this.title = this@CameraTarget.title
      }
      else -> null
    }

    companion object {
      /**
       * Lets call sites write CameraTarget(json). A missing type, title or data is reported to
       * App.delegate().onSafeCalled, and the call returns null instead of throwing.
       */
      operator fun invoke(j: JSONObject): CameraTarget? = try {
        CameraTarget(
          type = j.getString("type"),
          title = j.getString("title"),
          data = j.getString("data"),
        )
      } catch (t: Throwable) {
        App.delegate().onSafeCalled(t)
        null
      }
    }
  }
}
