/*
 * Builds Contentful query parameters through chainable extension functions, turns fetched blog
 * entries into NativeBlog objects, and adds helpers for ids, timestamps and Vimeo links. Each
 * query builder writes one param and returns the same Contentful, so calls chain. Builders that
 * accept "fields." keys check the params already set, so contentType must be called before them.
 * all() runs the sync request and turns each JSON item into a BPostPure. toNativeBlog() copies
 * that into the NativeBlog shape, and the language helpers pick entries by the device language.
 */
package com.obvitro.extensions

import com.obvitro.base.App
import com.obvitro.blog.BPostPure
import com.obvitro.sdk.NativeBlog
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray

/**
 * Throws with the given message for empty or whitespace-only strings, so no blank key or value
 * reaches a param.
 */
private fun String.checkNotEmpty(message: String)
{
    if (isBlank())
    {
        throw IllegalArgumentException(message)
    }
}

fun Contentful.contentType(contentType: String): Contentful
{
    param("content_type", contentType)
    return this
}

/**
 * True once a "content_type" param is stored, normally by contentType(); every "fields." check
 * below depends on this.
 */
private fun Contentful.hasContentTypeSet(): Boolean
{
    return params.keys.firstOrNull { it == "content_type" } != null
}

fun Contentful.orderBy(vararg keys: String): Contentful
{
    if (keys.isEmpty())
    {
        throw IllegalArgumentException("Cannot have an empty keys array.")
    }

    // All keys are validated before anything is written, so a failing call leaves any earlier
    // order param untouched.
    keys.forEachIndexed { index, element ->
        element.checkNotEmpty("Key at $index to order by must not be empty.")

        if (element.startsWith("fields.") && !hasContentTypeSet())
        {
            throw IllegalStateException("Key at $index uses \"fields.\" but cannot be used without setting a content type first.")
        }
    }

    // Keys join in the order given, e.g. orderBy("sys.createdAt", "sys.id") sends
    // order=sys.createdAt,sys.id.
    param("order", keys.joinToString(","))
    return this
}

fun Contentful.reverseOrderBy(key: String): Contentful
{
    key.checkNotEmpty("Key to order by must not be empty")

    if (key.startsWith("fields.") && !hasContentTypeSet())
    {
        throw IllegalStateException("\"fields.\" cannot be used without setting a content type first.")
    }

    // A leading minus requests descending order, e.g. "sys.createdAt" becomes "-sys.createdAt";
    // only one key is accepted here.
    param("order", "-$key")
    return this
}

fun Contentful.skip(skip: Int): Contentful {
    if (skip < 0) {
        throw IllegalArgumentException("Limit of $skip is negative.")
    }
    param("skip", "$skip")
    return this
}

fun Contentful.where(name: String,
                     queryOperation: Contentful.QueryOperation<*>,
                     vararg values: String): Contentful {
    name.checkNotEmpty("Name cannot be empty/null, please specify a name to apply operations on.")
    // An empty values list is allowed only when the operation carries a default value, which is
    // then sent instead.
    if (values.isEmpty() && !queryOperation.hasDefaultValue()) {
        throw IllegalArgumentException("Please specify at least one value to be searched for.")
    }

    values.forEachIndexed { index, value ->
        value.checkNotEmpty("Value at position $index must not be null.")
    }

    // Only sys. and fields. attributes are accepted; fields. also needs a content type set earlier
    // in the chain.
    if (!name.startsWith("sys.") && !name.startsWith("fields.")) {
        throw IllegalArgumentException("Please specify either a \"sys.\" or a \"fields.\" attribute to be searched for. (Remember to specify a ContentType for \"fields.\" searches when querying entries.)")
    }
    if (name.startsWith("fields.") && !hasContentTypeSet()) {
        throw IllegalStateException("Cannot request fields of an entry without having a content type set first.")
    }

    if (values.isEmpty())
    {
        // The param key joins attribute and operator, and the operation's default value is sent as
        // its string form.
        param("$name${queryOperation.operator}", "${queryOperation.defaultValue}")
    }
    else
    {
        // Several values are comma-joined, e.g. "en_US" and "de" give en_US,de.
        param("$name${queryOperation.operator}", values.joinToString(","))
    }
    return this
}

fun String.contentfulSaneId(): String
{
    // Example: "  My Post " becomes "my_post". Ids and slugs are compared only after both go
    // through this normalization.
    val sane = trim().toLowerCase(Locale.US).replace(" ", "_")
    // ids are capped at 64 characters
    return sane.substring(0, Math.min(sane.length, 64))
}

fun Contentful.withLanguageOfMyPeople(): Contentful {
    val phoneLanguage = Locale.getDefault().language

    // English devices match English entries only; others also get entries whose language equals
    // the bare language code, e.g. "fr".
    return when (phoneLanguage) {
        "en" -> {
            this.where("fields.language", Contentful.QueryOperation.Matches, "en_US")
        }
        else -> {
           this.where("fields.language", Contentful.QueryOperation.HasOneOf, "en_US", phoneLanguage)
        }
    }
}

fun List<NativeBlog>.dedupeTranslations(): List<NativeBlog>
{
    var out: List<NativeBlog> = ArrayList(this)
    val phoneLanguage = Locale.getDefault().language

    // On English devices the list comes back as an unchanged copy.
    if (phoneLanguage != "en")
    {
        // drop originals that have a translation in the phone's language
        val translatedIds = ArrayList<String>()
        // Example: on a "de" device, an entry with language "de" and slugParent "My Post" yields
        // "my_post", so the entry whose id normalizes to "my_post" is dropped.
        translatedIds += this
            .filter { it.language == phoneLanguage && !it.slugParent.isNullOrBlank() }
            .map { it.slugParent.contentfulSaneId() }

        out = out.filter { !translatedIds.contains(it.id.contentfulSaneId()) }
    }

    return out
}

fun String?.iso8601ToEpoch(): Long
{
    if (this == null)
    {
        // A null input maps to epoch 0 instead of failing.
        return 0L
    }

    // Patterns are tried in order and the first successful parse wins; the second covers
    // timestamps without seconds or milliseconds.
    val patterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mmZ")
    // Every "Z" is replaced with an explicit zero offset before any pattern is tried.
    val s = replace("Z", "+00:00")

    for (pattern in patterns)
    {
        try {
            return SimpleDateFormat(pattern, Locale.US).parse(s).time
        }
        catch (t : Throwable)
        {
        }
    }

    // Reached only when no pattern parses; the message carries the original string.
    throw IllegalStateException("failed to parse $this")
}

fun String?.isVimeoLink(): Boolean
{
    return try {
        val url = URL(this)
        // A path such as "/123" splits into "" and "123", so size 2 means exactly one segment;
        // "/a/123" gives three and is rejected. Any host ending in vimeo.com passes.
        val segments = url.path.split("/")
        url.host.endsWith("vimeo.com") && segments.size == 2 && segments[1].isInt()
    }
    catch (t : Throwable)
    {
        // Any exception while building or reading the URL counts as not a Vimeo link.
        false
    }
}

fun String?.toVimeoID(): String
{
    if (!isVimeoLink())
    {
        throw IllegalStateException("$this is not a vimeo link")
    }
    // Index 1 is the single path segment already checked by isVimeoLink().
    return URL(this).path.split("/")[1]
}

fun BPostPure.toNativeBlog(): NativeBlog
{
    val blog = NativeBlog()
    blog.id = id
    blog.title = title
    blog.category = category
    blog.imageUrl = imageUrl
    blog.fileId = fileId
    blog.publishedAt = publishedAtStr
    blog.slugParent = slugParent
    blog.language = language
    blog.publishedAtEpoch = publishedAt
    blog.draft = draft
    // A missing reading time is stored as -1.
    blog.readingTime = readingTime ?: -1
    blog.authors = authors
    blog.tags = tags
    return blog
}

suspend fun Contentful.all(): List<BPostPure> {
    val json = sync().suspendedJson()
    // A missing "items" array throws and ends the whole call, unlike the per-item failures below.
    val items = json.getJSONArray("items")

    val out = ArrayList<BPostPure>(items.length())

    for (i in 0 until items.length())
    {
        // Each item is parsed separately. An item lacking "fields" or "fields.data" goes to
        // onSafeCalled and is skipped, so the rest still load.
        try {
            val rawEntryJson = items.getJSONObject(i)
            val fieldJson = rawEntryJson.getJSONObject("fields")
            val dataJson = fieldJson.getJSONObject("data")

            // Photos are optional: optJSONArray gives null when absent, and any exception here is
            // reported and also treated as no photos.
            val images : JSONArray? = try {
                fieldJson.optJSONArray("photos")
            }
            catch (t : Throwable)
            {
                App.delegate().onSafeCalled(t)
                null
            }

            out += BPostPure(fieldJson, dataJson, images)
        }
        catch (t : Throwable)
        {
            App.delegate().onSafeCalled(t)
        }
    }

    return out
}
