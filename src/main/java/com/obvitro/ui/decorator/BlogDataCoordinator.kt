/*
 * Turns a blog post id into a list of display sections for the screen, loading in stages and
 * re-emitting as each stage arrives. fetchBlogData runs on the decorator coroutine scope. It first
 * publishes the router's bootstrap post, then a cached copy, then the server copy when the cache
 * is missing or old, then bulk-fetched photos and related articles, each through lastBlogData and
 * onDataProvided. onDataProvidedAndUiReady maps the latest BlogData into header, text, photo,
 * grid, image and spacing sections. Storage subscriptions opened after loading push later photo
 * and user changes back in until onExitScope closes them.
 */
package com.obvitro.ui.decorator

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.QuoteSpan
import android.text.style.StyleSpan
import android.util.Log
import androidx.core.content.ContextCompat
import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup
import com.cybetor.obvitro.plus.callback.BetterClickableSpan
import com.cybetor.obvitro.plus.storage.PhotoStorage
import com.cybetor.obvitro.plus.storage.UserStorage
import com.cybetor.obvitro.plus.utils.ExtendedTagHandler
import com.commonsware.cwac.anddown.AndDown
import com.obvitro.base.App
import com.obvitro.blog.BPostPure
import com.obvitro.blog.MarkdownParser
import com.obvitro.blog.SectionArticles
import com.obvitro.blog.SectionBanner
import com.obvitro.blog.SectionCredit
import com.obvitro.blog.SectionGrid
import com.obvitro.blog.SectionHeader
import com.obvitro.blog.SectionImage
import com.obvitro.blog.SectionPhoto
import com.obvitro.blog.SectionText
import com.obvitro.blog.SectionUser
import com.obvitro.blog.addWithSpacing
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.extensions.Contentful
import com.obvitro.extensions.contentfulSaneId
import com.obvitro.extensions.getDp
import com.obvitro.extensions.sp
import com.obvitro.extensions.suspendedJson
import com.obvitro.extensions.suspendedJsonFromPath
import com.obvitro.features.base.R
import com.obvitro.mjolnir.ListRequest
import com.obvitro.mjolnir.Mjolnir
import com.obvitro.sdk.BlogPost
import com.obvitro.sdk.ObviTro
import com.obvitro.sdk.NativeBlog
import com.obvitro.sdk.Photo
import com.obvitro.sdk.Space
import com.obvitro.sdk.User
import com.obvitro.sdk.pagination.IDPagination
import com.obvitro.storage.Storage
import com.obvitro.ui.decorator.layoutId.VTODataCoordinator
import com.obvitro.ui.util.ArrayListWithData
import com.obvitro.ui.util.CustomTypefaceSpan
import com.obvitro.util.FontCache
import java.io.IOException
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mortar.MortarScope
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BlogDataCoordinator : VTODataCoordinator() {
    /**
     * Optional collaborator found among the sibling decorators. setOpen receives the sane id after
     * each applied stage, and onFail receives the router id when the server answers 404.
     */
    interface Tracking {
        fun setOpen(blogId: String)
        fun onFail(slug: String)
    }

    /**
     * Implemented by BlogCacheDecorator. get returns null on a miss. A Value whose isOld is true
     * is still displayed, but it triggers a server refresh.
     */
    interface Cache {
        interface Value {
            fun getPhotosJSON(): String?
            fun getBlogJSON(): String?
            fun getPublishedAt(): Long
            val isOld: Boolean
        }
        fun get(id: String): Value?
        fun put(bPostPure: BPostPure)
        fun runFlash()
    }
    /**
     * Called twice per load, first with offlineMode true and then with false. A non-null result
     * replaces the current BlogData; null keeps it.
     */
    interface IRelatedArticles {
        @Throws(IOException::class, JSONException::class)
        suspend fun loadRelatedPost(
            blogData: BlogData,
            offlineMode: Boolean
        ): BlogData?
    }

    /**
     * Snapshot passed to onDataProvided. copy() keeps the same photos HashMap instance, so entries
     * put into it show up in every snapshot that shares that map.
     */
    data class BlogData(
        val document: MarkdownParser.Document? = null,
        val photos: HashMap<String, Photo> = HashMap<String, Photo>(),
        val featuredUser: User? = null,
        val bootstrapData: BlogPost? = null,
        val relatedArticles: List<NativeBlog> = emptyList(),
        val relatedArticlesMode: Int? = null,
        val cameraTarget: MarkdownParser.CameraTarget? = null
    )

    val id: String by routerId()

    val blogPost: BlogPost by routerParam("T::class.java.canonicalName")

    /**
     * Looked up lazily among the decorators attached to this one. It is null when no decorator
     * implements Tracking, and the tracking calls are then skipped.
     */
    val tracking: Tracking? by lazy {
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(Tracking::class.java) as Tracking?
    }
    /**
     * Unlike the other lookups, this one is cast to a non-null type. A CoroutineScope decorator
     * must therefore be present before fetchBlogData runs, or the first access throws.
     */
    val decoratorScope: CoroutineScope by lazy {
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope
    }
    val cache: Cache? by lazy {
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(Cache::class.java) as Cache?
    }
    val relatedArticles: IRelatedArticles? by lazy {
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(IRelatedArticles::class.java) as IRelatedArticles?
    }

    /**
     * Set at the end of fetchBlogData from the online related-articles result. BlogFlashDecorator
     * reads it to decide whether to retry after a sync.
     */
    var noRelatedArticlesFound: Boolean = false

    override fun onEnterScope(scope: MortarScope) {
        super.onEnterScope(scope)
        // Loading starts as soon as the scope is entered, whether or not the UI is ready.
        fetchBlogData()
    }

    override fun onExitScope() {
        // Storage listeners are removed before the parent tears down the scope.
        closeSubscriptions()
        super.onExitScope()
    }

    /* data magic */

    fun slug(): String? {
        // Uses the slug of the parsed document and falls back to the router id while nothing is
        // parsed yet.
        return (lastData as? BlogData)?.document?.slug ?: id
    }

    /**
     * Mirrors the local blogData of the running fetch, so other code can read the newest stage.
     */
    var lastBlogData: BlogData? = null

    fun fetchBlogData() {
        decoratorScope.launch(Dispatchers.IO) {
            // The first emission carries only the router's bootstrap post, so the header can
            // render before anything loads.
            var blogData = BlogData(bootstrapData = blogPost)
            // Keeps the coroutine's local copy and lastBlogData in step; every stage below goes
            // through it.
            fun syncLastData(data: BlogData) {
                blogData = data
                lastBlogData = data
            }
            syncLastData(blogData)
            onDataProvided(this@launch, blogData)
            var blog: MarkdownParser.Document? = null
            var photos: List<Photo> = emptyList()

            // The sane id is used for the cache lookup, the server fetch and tracking. The raw id
            // is used only for the 404 report and the slug fallback.
            val contentfulSaneId = contentfulSaneId(id)

            // fetch cached blog JSON and parse it
            val cachedValue = cache?.get(id = contentfulSaneId)
            // Publishes the current blog and photos. It copies in the document, featured user and
            // camera target, merges photos by id, emits, reports the open and pushes photos that
            // PhotoStorage lacks into it. It runs once for a cache hit and once more after a
            // server fetch, so setOpen can fire twice.
            fun applyBlogData() {
                syncLastData(blogData.copy(
                    document = blog,
                    featuredUser = blog?.featuredUser,
                    cameraTarget = blog?.cameraTarget
                ))
                blogData.photos.putAll(photos.map { it.id to it })
                onDataProvided(this@launch, blogData)
                tracking?.setOpen(contentfulSaneId)
                photos.forEach { photo ->
                    if (PhotoStorage.getInstance().get(photo.id) == null) {
                        PhotoStorage.getInstance().silentPush(photo)
                    }
                }
            }
            cachedValue?.let { cachedBlog ->
                cachedBlog.getPhotosJSON()?.run { JSONArray(this) }?.run { photos = Photo.fromJSONArray(this) }
                cachedBlog.getBlogJSON()?.run { MarkdownParser.parse(this, cachedBlog.getPublishedAt()) }?.run { blog = this }
                syncLastData(blogData.copy(document = blog, featuredUser = blog?.featuredUser))
                applyBlogData()
            }

            // fetch blog from server
            if (cachedValue == null || cachedValue.isOld) {
                try {
                    val fetchBlog = suspendedJsonFromPath(
                        Contentful.one(contentfulSaneId).jsonpath("fields").sync()
                    ) as JSONObject
                    val cleanBlogJSON = fetchBlog.getJSONObject("data")
                    var photosJSON: JSONArray? = null
                    try {
                        // A missing photos array is not an error: optJSONArray gives null and the
                        // earlier photo list stays as it was.
                        photosJSON = fetchBlog.optJSONArray("photos")
                    } catch (t: Throwable) {
                        App.delegate().onSafeCalled(t)
                    }
                    photosJSON?.run { photos = Photo.fromJSONArray(this)}
                    val pureValue = BPostPure(
                        fetchBlog,
                        cleanBlogJSON,
                        photosJSON
                    )
                    blog = MarkdownParser.parse(
                        cleanBlogJSON,
                        pureValue.publishedAt
                    )
                    applyBlogData()
                    // The post is stored only after a successful parse and apply, so a failed
                    // parse leaves the cache untouched.
                    cache?.put(pureValue)
                } catch (t: Throwable) {
                    // Failure handling runs on the main thread and only while an activity is
                    // attached.
                    decorated.activity()?.let { activity ->
                        decoratorScope.launch(Dispatchers.Main) {
                            if (t is Mjolnir && t.errorCode == 404) {
                                tracking?.onFail(id)
                            } else {
                                Log.e("native-blog", "something went wrong while loading a blog", t)
                            }
                            // nothing to show yet, so close the screen
                            val isNewNativePost = (blogData.document?.items?.size ?: 0) == 0
                            // A document that already has at least one item, for example from the
                            // cache, keeps the screen open despite the failure.
                            if (isNewNativePost) {
                                activity.finish()
                            }
                        }
                    }
                }
            }

            // Without a document from the cache or the server there is nothing to enrich, so the
            // rest of loading is skipped.
            val blogDocument = blog ?: return@launch

            // related articles from in-memory cache
            relatedArticles?.loadRelatedPost(
                blogData,
                offlineMode = true
            )?.let {
                syncLastData(it)
            }

            // fetch photos that we need to display from server
            val photoIds = mutableListOf<String>()

            // Collects every photo id the document references: the header photo, each single photo
            // and all ids of each grid. Duplicates are kept and passed on as they are.
            blogDocument.header?.photoId?.run {
                photoIds.add(this)
            }
            blogDocument.items?.forEach { item ->
                if (item is MarkdownParser.Photo) {
                    photoIds.add(item.id)
                } else if (item is MarkdownParser.Grid) {
                    photoIds.addAll(item.ids)
                }
            }

            // A failed bulk fetch is reported and treated as no photos. The document then still
            // shows, without an extra emission.
            val photoMap: HashMap<String, Photo> = try{
                bulkPhotos(photoIds)
            } catch (t: Throwable){
                App.delegate().onSafeCalled(t)
                hashMapOf<String, Photo>()
            }
            if (photoMap.isNotEmpty()) {
                // When the document names a featured user, it is replaced by the user of whichever
                // photo the map yields first; otherwise featuredUser becomes null.
                val featuredUser = if (blogDocument.featuredUser != null) {
                    photoMap.values.firstOrNull()?.user
                } else {
                    null
                }
                // Merging with + builds a new map in which fetched photos override earlier ones
                // with the same id.
                syncLastData(blogData.copy(
                    photos = HashMap(blogData.photos + photoMap),
                    featuredUser = featuredUser
                ))
                onDataProvided(this@launch, blogData)
            }
            // Subscriptions are based on lastData, so they cover the photos of the most recently
            // provided snapshot.
            openSubscriptions()

            // refresh related articles from server
            relatedArticles?.loadRelatedPost(
                blogData,
                offlineMode = false
            )?.let {
                syncLastData(it)
            }
            // For example, an online lookup that returns an empty list sets this to true, which
            // lets BlogFlashDecorator retry after the next sync.
            noRelatedArticlesFound = blogData.relatedArticles.isEmpty()

            cache?.runFlash()
        }

    }

    /** Builds the section list of the blog post from the parsed document and its photos. */
    @SuppressLint("ResourceType")
    override fun onDataProvidedAndUiReady(source: Any?, data: Any?) {
        // width of the article column
        val articlesSpacing = Math.round(containerWidth * decorated.activity()!!.resources.getFraction(R.dimen.tablet_content_width, 1, 1))
        // The column width above is containerWidth times the tablet_content_width fraction,
        // rounded; for example, 1000 px at 0.8 gives 800. Payloads that are not BlogData produce
        // no update.
        val blogData = (data as? BlogData)
            ?: return

        // Sections are appended in display order. The header is carried as the list's data rather
        // than as an item.
        val child = ArrayListWithData<Any, SectionHeader>()
        val header = blogData.document?.header?.run {
            SectionHeader(
                title = this.title ?: "",
                imageUrl = this.imageUrl,
                fileId = this.fileId,
                photo = blogData.photos[this.photoId],
                author = this.authors.joinToString(", "){
                    it.name
                },
                category = this.category,
                readingTime = this.readingTime,
                blogPost = blogData.bootstrapData
            )
        }

        child.data = header
        // The draft banner appears only in non-release builds.
        if (!App.isRelease() && blogData.document?.draft == true) {
            val color = ContextCompat.getColor(App.the(), R.color.market_orange)
            val black = ContextCompat.getColor(App.the(), R.color.black)
            child.add(SectionBanner(text = "It's a draft!", bgColor = color, textColor = black))
        }
        // Passed to every photo section as isSingleUser.
        val hasFeaturedUser = blogData.featuredUser != null
        blogData.featuredUser?.run {
            child.add(SectionUser(user = this, width = articlesSpacing))
        }
        // A non-blank summary gets a top spacer and is wrapped in double underscores, which
        // Markdown renders bold, before going through text() with the id md.summary.
        blogData.document?.summary
            ?.takeIf {
                it.isNotBlank()
            }
            ?.run {
                child.add(
                    Space(height = 32.getDp(),
                    id = "topPadding")
                )
                child.add(text("__" + this.trim() + "__", "md.summary", false))
        }
        // Each Markdown item gets the id md. followed by its position in items, so the first item
        // is md.0. Photo items that are missing from the photo map are skipped.
        blogData.document?.items?.forEach { item ->
            when (item) {
                is MarkdownParser.Photo -> photo(blogData.photos, item.id, articlesSpacing, hasFeaturedUser, child)
                is MarkdownParser.Markdown -> child.addWithSpacing(
                    text(item.text, "md.${(blogData.document?.items?.indexOf(item) ?: -1)}", item.isQuote)
                )
                is MarkdownParser.Grid -> {
                    // Grid photos that are not in the map are dropped by mapNotNull, so a partly
                    // loaded grid shows only the photos it knows.
                    if (blogData.photos.isNotEmpty()) {
                        assembleGrid(
                            item.ids.mapNotNull { blogData.photos[it] },
                            containerWidth,
                            articlesSpacing,
                            decorated.activity(),
                            child
                        )
                    }
                }
                is MarkdownParser.Image -> {
                    // A missing size becomes -1 and a missing URL becomes an empty string.
                    child.addWithSpacing(
                        SectionImage(
                            imageUrl = item.imageUrl ?: "",
                            width = item.width ?: -1,
                            height = item.height ?: -1,
                            cta = item.cta,
                            subtype = item.subtype,
                            contentWidth = articlesSpacing)
                    )
                    item.credit?.takeIf { it.isNotBlank() }?.run {
                        // The credit id combines the text hash with the current list size, so
                        // equal credits at different positions get distinct ids.
                        child.addWithSpacing(SectionCredit("${this.hashCode()}:${child.size}", this))
                    }
                }
            }
        }
        // Related articles come last, after a 24 dp spacer, and a 64 dp bottom padding always ends
        // the list.
        if (blogData.relatedArticles.isNotEmpty()) {
            val cell = SectionArticles(
                "relatedArticles",
                blogData.relatedArticles, App.the().resources.getString(R.string.more_articles))
            child.add(Space(height = 24.getDp(), id = "relatedArticlesSpacing"))
            child.add(cell)
        }
        child.add(Space(height = 64.getDp(), id = "bottomPadding"))
        updateCoordinatedData(child)
    }

    /* people magic */

    private val subscriptions = mutableListOf<Storage.Subscription>()

    /**
     * Registers one subscription per distinct photo id and per distinct photo author id in the
     * latest snapshot. Each holds only a weak reference, so storage does not keep the coordinator
     * alive. Calling this again adds further subscriptions to the same list.
     */
    internal fun openSubscriptions() {
        (lastData as BlogData?)?.apply {
            val photoIds = photos.values.map { it.id }.distinct()
            val userIds = photos.values.map { it.user.id }.distinct()
            photoIds.forEach { id ->
                PhotoSubscription(id = id, ref = WeakReference(this@BlogDataCoordinator)).apply {
                    PhotoStorage.getInstance().subscribe(this.id, this)
                    subscriptions.add(this)
                }
            }
            userIds.forEach { id ->
                UserSubscription(id = id, ref = WeakReference(this@BlogDataCoordinator)).apply {
                    UserStorage.getInstance().subscribe(this.id, this)
                    subscriptions.add(this)
                }
            }
        }
    }

    /**
     * Each subscription is removed from the store it was added to. The list is then cleared, so a
     * later open starts empty.
     */
    private fun closeSubscriptions() {
        subscriptions.forEach {
            if (it is UserSubscription) {
                UserStorage.getInstance().unsubscribe((it as UserSubscription).id, it)
            } else if (it is PhotoSubscription) {
                PhotoStorage.getInstance().unsubscribe((it as PhotoSubscription).id, it)
            }
        }
        subscriptions.clear()
    }

    class PhotoSubscription(
        val id: String,
        val ref: WeakReference<BlogDataCoordinator>
    ) : Storage.Subscription {
        /**
         * Reads the current photo from storage on any action. A photo missing from storage or a
         * collected coordinator makes this a no-op.
         */
        override fun onUpdate(action: Storage.Subscription.Action?) {
            PhotoStorage.getInstance().get(id)?.also {
                ref.get()?.pushPhoto(it)
            }
        }
    }

    class UserSubscription(
        val id: String,
        val ref: WeakReference<BlogDataCoordinator>
    ) : Storage.Subscription {
        override fun onUpdate(action: Storage.Subscription.Action?) {
            UserStorage.getInstance().get(id)?.also {
                ref.get()?.pushUser(it)
            }
        }
    }

    /**
     * Puts the photo into the current snapshot's map in place, replacing any entry with that id,
     * and re-emits the same snapshot.
     */
    fun pushPhoto(photo: Photo) {
        Log.d("native-blog", "pushing photo id = ${photo.id}")
        (lastData as BlogData?)?.run {
            this.photos[photo.id] = photo
            onDataProvided(this@BlogDataCoordinator, this)
        }
    }

    fun pushUser(user: User) {
        Log.d("native-blog", "pushing user id = ${user.id} (${user.nickname})")
        (lastData as BlogData?)?.run {
            // Only a matching featured user produces a new snapshot. Photo authors are updated in
            // place on the shared photo objects either way.
            val data = if (this.featuredUser?.id == user.id) {
                this.copy(featuredUser = user)
            } else {
                this
            }
            this.photos.values.forEach {
                if (it.user.id == user.id) {
                    it.user = user
                }
            }
            onDataProvided(this@BlogDataCoordinator, data)
        }
    }

    companion object {
        /**
         * Read once, when the companion is initialised, from the application context; text() uses
         * them for link spans.
         */
        var LINK_COLOR = ContextCompat.getColor(App.the(), R.color.colorButtonGreen_active)
        var LINK_COLOR_TAPPED = ContextCompat.getColor(App.the(), R.color.colorButtonGreen_disabled_grey)

        /**
         * Appends one SectionGrid per photo, with span size and layout data from
         * GridSpanSizeLookup, then a 24 dp spacer. A null list adds nothing, and context must be
         * non-null.
         */
        fun assembleGrid(photos: List<Photo>?, totalWidth: Int, contentWidth: Int, context: Context?, arr: ArrayListWithData<Any, SectionHeader>) {
            if (photos == null) return

            val deviceInfo = DeviceInfo.get(context!!)
            val numAllowedColumns: Int =
                when {
                    deviceInfo.isTablet -> 3
                    else -> 2
                }
            // The cell width uses two columns on phones and three on tablets. For example,
            // contentWidth 601 on a phone gives 601 / 2 = 300 by integer division, then 300 × 0.66
            // = 198, minus 1 dp.
            val availablePortraitCellWidth: Float = ((contentWidth / numAllowedColumns) * 0.66f) - 1.getDp().toFloat()
            val gridSpanSizeLookup = GridSpanSizeLookup(totalWidth, contentWidth, availablePortraitCellWidth, 4.getDp(), 4.getDp())
            // recalculate must run before getSpanSize and getData are read by position.
            gridSpanSizeLookup.recalculate(photos)

            val gridItems = photos
                .mapIndexed { position, photo ->
                    SectionGrid(
                        photo = photo,
                        spanSize = gridSpanSizeLookup.getSpanSize(position),
                        gridData = gridSpanSizeLookup.getData(position)
                    )
                }
                .toMutableList<Any>()
                .also {
                    it.add(
                        Space(
                        height = 24.getDp(),
                        id = "space:"
                    ))
                }

            arr.addAll(gridItems)
        }

        private fun text(markdownString: String, id: String, isQuote: Boolean): SectionText {
            // Trailing empty lines are dropped, and each line ending in ** gets an extra newline.
            // For example, "**Title**\nbody" becomes "**Title**\n\nbody", which puts the bold line
            // in its own paragraph.
            val markdown = markdownString.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in markdown.indices) {
                if (markdown[i].endsWith("**")) {
                    markdown[i] = markdown[i] + "\n"
                }
            }

            val markdownFixed = TextUtils.join("\n", markdown)
            val html = AndDown().markdownToHtml(markdownFixed)
            // The HTML is turned into spans and trailing whitespace is trimmed. Bold and quote
            // spans are then restyled, and URL spans are replaced with clickable spans in the link
            // colours.
            val spanned = ExtendedTagHandler.fromHtml(ExtendedTagHandler.workaroundTags(html.trim()), 0, null, ExtendedTagHandler())
            val spannable = spanned.trimTrailingWhitespace() as Spannable
            useSailecBold(spannable)
            makeQuotesBigAF(spannable)
            BetterClickableSpan.replaceURLSpans(spannable, LINK_COLOR, LINK_COLOR_TAPPED, true)

            return SectionText(id, SectionText.BackgroundColor.whiteBackground, spannable, isQuote)
        }

        /**
         * Quick hack for very large quotes.
         */
        fun makeQuotesBigAF(spannable: Spannable) {
            // Each QuoteSpan is replaced by a 40 sp size span and the bold typeface over the same
            // range with the same flags, so the quote span itself is removed.
            val quoteSpans = spannable.getSpans(0, spannable.length, QuoteSpan::class.java)
            quoteSpans.forEach { c ->
                val start = spannable.getSpanStart(c)
                val end = spannable.getSpanEnd(c)
                val spanFlags = spannable.getSpanFlags(c)
                spannable.removeSpan(c)
                spannable.setSpan(
                    AbsoluteSizeSpan(40.sp),
                    start,
                    end,
                    spanFlags
                )
                spannable.setSpan(
                    CustomTypefaceSpan(FontCache.sailecBold),
                    start,
                    end,
                    spanFlags
                )
            }
        }

        /**
         * Quick hack to render bold text in Sailec bold.
         */
        fun useSailecBold(spannable: Spannable) {
            val styleSpans = spannable.getSpans(0, spannable.length, StyleSpan::class.java)
            // Only spans whose style is exactly BOLD are swapped; BOLD_ITALIC spans keep their
            // style.
            styleSpans
                .filter { styleSpan -> styleSpan.style == Typeface.BOLD }
                .forEach { c ->
                    val start = spannable.getSpanStart(c)
                    val end = spannable.getSpanEnd(c)
                    val spanFlags = spannable.getSpanFlags(c)
                    spannable.removeSpan(c)
                    spannable.setSpan(
                        CustomTypefaceSpan(FontCache.sailecBold),
                        start,
                        end,
                        spanFlags
                    )
                }
        }

        private fun photo(photos: HashMap<String, Photo>, photoId: String, contentWidth: Int, isSingleUser: Boolean, arr: ArrayListWithData<Any, SectionHeader>) {
            // A photo missing from the map adds no section.
            photos[photoId]?.let { photo ->
                arr.addWithSpacing(
                    SectionPhoto(
                        photo = photo,
                        width = contentWidth,
                        isSingleUser = isSingleUser
                    )
                )
            }
        }

        suspend fun bulkPhotos(ids: List<String>): HashMap<String, Photo> {
            // An empty list returns at once, without a request.
            if (ids.isEmpty()) return HashMap()

            val result = HashMap<String, Photo>()

            // All ids are requested as a single page sized to the id count.
            val temp = ObviTro
                .photos(IDPagination(ids, ids.size))
                .defaults()
                .fetchFront(null)
                .with(AccountUtils.compactAccount())
                .sync()
            val declutter = temp.rb.declutter
            val json = suspendedJson(temp)
            declutter.jsonArray(json)
                .let { ListRequest.fromArray(Photo::class.java, it) as List<Photo> }
                .forEach { photo ->
                    result[photo.id] = photo
                }

            try {
                // A failure to push into storage is ignored, and the fetched map is returned
                // regardless.
                result.values.forEach { PhotoStorage.getInstance().silentPush(it) }
            } catch (t: Throwable) {
                // caching the photos is optional
            }

            return result
        }
    }
}

/**
 * Returns the prefix up to the last non-whitespace character: "ab  " gives "ab", while null or
 * all-whitespace input gives an empty result.
 */
private fun CharSequence?.trimTrailingWhitespace(): CharSequence {
    if (this == null) return ""

    var i = length - 1
    while (i >= 0 && Character.isWhitespace(get(i))) --i

    return subSequence(0, i + 1)
}
