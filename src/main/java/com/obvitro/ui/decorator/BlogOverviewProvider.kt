/*
 * Supplies a list of blog posts to the other decorators of the same Mortar scope. On first view it
 * loads the first page, and bus events for this scope trigger either a refresh or an append.
 * fetchPosts builds a Contentful query from the query parameters of path, stores the results
 * through storeInRealm and maps them to NativeBlog. pushPosts merges each page into entries and
 * passes the whole list on through onDataProvided. onEnterScope must run first, because uri, sort
 * and scopeName are lateinit, and frontJob and backJob each allow only one fetch of their kind at
 * a time.
 */
package com.obvitro.ui.decorator

import android.net.Uri
import android.os.Bundle
import android.view.View

import com.cybetor.obvitro.plus.bus.OnLoadMoreEvent
import com.cybetor.obvitro.plus.bus.OnRefreshEvent
import com.obvitro.base.App
import com.obvitro.blog.transaction.storeInRealm
import com.obvitro.extensions.Contentful
import com.obvitro.extensions.Contentful.QueryOperation
import com.obvitro.extensions.all
import com.obvitro.extensions.contentType
import com.obvitro.extensions.dedupeTranslations
import com.obvitro.extensions.isInt
import com.obvitro.extensions.orderBy
import com.obvitro.extensions.reverseOrderBy
import com.obvitro.extensions.skip
import com.obvitro.extensions.toNativeBlog
import com.obvitro.extensions.where
import com.obvitro.extensions.withLanguageOfMyPeople
import com.obvitro.sdk.NativeBlog
import com.squareup.otto.Subscribe

import java.net.URLDecoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import mortar.MortarScope

class BlogOverviewProvider : BindableDeco() {
    var entries: List<NativeBlog> = emptyList()
    lateinit var scopeName: String
    lateinit var uri: Uri
    var frontJob: Job? = null
    var backJob: Job? = null
    lateinit var sort: String
    val decoratorScope: CoroutineScope by lazy {
        // Resolved on first use, from the first CoroutineScope among the decorators; every fetch
        // job runs in that scope.
        getDecorators().getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope
    }

    /* lifecycle */

    override fun onEnterScope(scope: MortarScope) {
        super.onEnterScope(scope)
        scopeName = scope.name
        // Wraps path in a URI so its query string can be read, e.g. path "blog?sort=oldest" gives
        // the sort "oldest".
        uri = Uri.parse("obvitro://open/$path")
        // Any value other than "oldest" means newest first, both in the server query and in the
        // local sort.
        sort = decodeParam(uri, "sort") ?: "latest"
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        // supply entries to child
        if (entries.isEmpty()) fetchFront()
    }

    /* data providing behaviour */

    private fun fetchFront() {
        // A fetch already in flight absorbs the request.
        if (frontJob != null) return
        frontJob = decoratorScope.launch(Dispatchers.Main) {
            getDecorators().onProgressFront(this, true)
            val posts = awaitSafe(fetchPosts(scope = this))
            pushPosts(posts)
            getDecorators().onProgressFront(this, false)
            // Cleared last so a later refresh can start again; awaitSafe turns a failed fetch into
            // null, so a failure still reaches this line.
            frontJob = null
        }
    }

    @Subscribe
    fun onRefreshEvent(event: OnRefreshEvent) {
        // Bus events reach every subscriber, so only events naming this scope are handled.
        if (scopeName != event.scopeName) return
        if (frontJob == null) fetchFront()
    }

    @Subscribe
    fun onLoadMore(event: OnLoadMoreEvent) {
        if (scopeName != event.scopeName) return
        if (backJob == null) backJob = decoratorScope.launch(Dispatchers.Main) {
            getDecorators().onProgressBack(this, true)
            val posts = awaitSafe(
                fetchPosts(scope = this) {
                    // Paging offset is the number of posts held, e.g. with 20 entries the next
                    // request skips 20.
                    skip(entries.size)
                }
            )
            pushPosts(posts)
            getDecorators().onProgressBack(this, false)
            backJob = null
        }
    }

    suspend fun pushPosts(newEntries: List<NativeBlog>?): Unit = coroutineScope {
        // A null page, from a failed fetch, leaves entries unchanged and sends no update.
        newEntries ?: return@coroutineScope

        // update entries: dedupe by id, sort, then drop duplicated translations
        entries = (entries + newEntries)
            .distinctBy { it.id }
            .let {
                // Uses the same order as the server query, so merged pages stay in sequence.
                when (sort) {
                    "oldest" -> it.sortedBy(NativeBlog::publishedAtEpoch)
                    else -> it.sortedByDescending(NativeBlog::publishedAtEpoch)
                }
            }
            .dedupeTranslations()

        // tell downstream content providers
        launch(Dispatchers.Main) {
            // Receives the full merged list, not just the new page.
            getDecorators().onDataProvided(this, entries)
        }
    }

    /**
     * Filter defaults are read from uri at each call, so the same filters apply to every page.
     */
    fun fetchPosts(
        query: String? = decodeParam(uri, "query"),
        tag: String? = decodeParam(uri, "tag"),
        mention: String? = decodeParam(uri, "mention"),
        author: String? = decodeParam(uri, "author"),
        category: String? = decodeParam(uri, "category"),
        scope: CoroutineScope,
        block: (Contentful.() -> Unit)? = null
    ): Deferred<List<NativeBlog>> = scope.async(Dispatchers.IO) {
        Contentful.entries()
            .contentType("article")
            .also {
                // Sorting happens before block runs, so block can add skip or other options to the
                // ordered query.
                if (sort == "oldest") it.orderBy("fields.publishedAt") else it.reverseOrderBy("fields.publishedAt")
            }
            .also { block?.invoke(it) }
            .run {
                if (query.isNullOrBlank()) return@run this
                this.where("fields.title", QueryOperation.Matches, query)
            }
            .run {
                if (tag.isNullOrBlank()) return@run this
                // A hyphenated tag also matches its spaced form, e.g. "web-design" matches
                // "web-design" or "web design".
                if (tag.contains("-")) this.where("fields.tags", QueryOperation.HasOneOf, tag, tag.replace("-", " "))
                else this.where("fields.tags", QueryOperation.HasOneOf, tag)
            }
            .run {
                if (author.isNullOrBlank()) return@run this
                this.where("fields.authorIds", QueryOperation.HasOneOf, author)
            }
            .run {
                if (mention.isNullOrBlank()) return@run this
                // An integer mention is matched as a user id, e.g. "42", and anything else is
                // matched as a username.
                if (mention.isInt()) return@run this.where("fields.userId", QueryOperation.HasOneOf, mention)
                this.where("fields.username", QueryOperation.HasOneOf, mention)
            }
            .run {
                if (category.isNullOrBlank()) return@run this
                this.where("fields.category", QueryOperation.Matches, category)
            }
            .also { it.withLanguageOfMyPeople() }
            .all()
            .storeInRealm(true)
            .map { blog ->
                blog.toNativeBlog()
            }
    }

    /* helpers */

    private fun decodeParam(uri: Uri, key: String): String? {
        return runCatching {
            // getQueryParameter already decodes once, and URLDecoder decodes again, turning '+'
            // into spaces. A missing key or a bad escape throws inside runCatching and gives null.
            URLDecoder.decode(uri.getQueryParameter(key), "UTF-8")
        }.getOrNull()?.trim()
    }

    private suspend fun <T> awaitSafe(deferred: Deferred<T?>): T? {
        return try {
            deferred.await()
        } catch(ex: Throwable) {
            // Any error is reported to the app delegate instead of being rethrown, so callers only
            // see null.
            App.delegate().onSafeCalled(ex)
            null
        }
    }
}
