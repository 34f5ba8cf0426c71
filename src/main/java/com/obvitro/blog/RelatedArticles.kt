package com.obvitro.blog

import com.obvitro.blog.transaction.storeInRealm
import com.obvitro.extensions.Contentful
import com.obvitro.extensions.all
import com.obvitro.extensions.articlesFromStorage
import com.obvitro.extensions.articlesFromStorageWithIds
import com.obvitro.extensions.contentType
import com.obvitro.extensions.contentfulSaneId
import com.obvitro.extensions.isWeekOnObviTro
import com.obvitro.extensions.where
import com.obvitro.sdk.NativeBlog
import java.util.Locale

object RelatedArticles {

    const val MODE_RELATED      = 1
    const val MODE_SUGGESTED    = 2
    const val MODE_OTHER        = 3

    const val SIMILARITY_THRESHOLD      = .1f

    /**
     * Returns up to limit articles plus the mode of the earliest stage that yielded any. A null
     * document gives an empty list with MODE_OTHER.
     */
    suspend fun find(document: MarkdownParser.Document?, offlineMode : Boolean, limit: Int): Pair<List<NativeBlog>, Int> {
        if (document == null) return listOf<NativeBlog>() to MODE_OTHER

        // The current article is excluded so it never recommends itself.
        val localArticles = articlesFromStorage().filter { it.id != document.id }
        val returnedArticles = arrayListOf<NativeBlog>()
        val similarityIndex = mutableMapOf<String, Float>()
        var articleStage : Int? = null

        // 1. try finding "related articles" specified by the author
        if (document.relatedArticles.isNotEmpty()) {
            val ids = document.relatedArticles.map(::contentfulSaneId)
            val articles = ids.articlesFromStorageWithIds(false)
            // Only accepted when every author-picked id is in storage, otherwise the set would be
            // partial.
            if (articles.size == document.relatedArticles.size) { // good we've read every one of them
                returnedArticles.addAll(articles)
            } else if (offlineMode) { // missing ones can't be fetched
                // Offline, an incomplete author list gives up on all other stages and returns
                // empty.
                return emptyList<NativeBlog>() to MODE_OTHER
            } else {
                // try again
                Contentful.entries()
                    .contentType("article")
                    .where("sys.id", Contentful.QueryOperation.HasOneOf, *ids.toTypedArray())
                    .all()
                    .storeInRealm(true)

                // and again
                val articles2 = ids.articlesFromStorageWithIds(false)
                if (articles2.size == document.relatedArticles.size) { // good we've read every one of them
                    returnedArticles.addAll(articles2)
                } else { // We will not recover from this
                    // Still incomplete after fetching, so the whole lookup returns empty rather
                    // than falling back.
                    return emptyList<NativeBlog>() to MODE_OTHER
                }
            }
        }

        // 2. try filling the "related articles" with pairs of equal tags
        if (document.relatedTags.isNotEmpty()) {
            // Articles are matched against the document's related tags.
            val relatedViaTags = localArticles.filter { it.tags.containsSome(document.relatedTags) }
                .groupByReadCount()
            returnedArticles.addAll(relatedViaTags)
        }

        // 3. try vector similarity of everything
        returnedArticles.dedupe()
        if (returnedArticles.size > 0 && articleStage == null) {
            articleStage = MODE_RELATED
        }
        // Early return keeps author-picked and tag-matched articles ahead of weaker matches.
        if (returnedArticles.size >= limit) return returnedArticles.tidyUp(limit, articleStage)

        // 4. pick previous "week on obvitro" if this is a "week on obvitro" article
        val isWeekOnObviTro = isWeekOnObviTro(document.title)
        val docTags = document.tags.map { it.lowercase(Locale.US) }

        if (docTags.isNotEmpty() && !isWeekOnObviTro) {
            // Jaccard index of two tag lists, e.g. [a,b] and [b,c] share 1 of 3 distinct tags,
            // giving 0.33. Either list empty gives 0.
            fun similarity1(list1: List<String>, list2: List<String>): Float {
                return if (list1.isNotEmpty() && list2.isNotEmpty()) {
                    (list1.intersect(list2).size).toFloat() /
                            list1.union(list2).size
                } else {
                    0f
                }
            }

            // 4.1. Apply tags similarity index
            localArticles.forEach {
                // Both sides are lowercased with Locale.US so "Travel" and "travel" match
                // regardless of device locale.
                similarityIndex[it.id] = similarity1(it.tags.map { it.lowercase(Locale.US) }, docTags)
            }

            //  4.2. sort articles
            val sortedArticles = localArticles.toMutableList()
            sortedArticles.sortByDescending { similarityIndex[it.id] ?: 0f }

            //  4.3. Add arcticles on sort order and pick the first few
            returnedArticles.addAll(sortedArticles.groupByReadCount()
                .filter { similarityIndex[it.id] ?: 0f > SIMILARITY_THRESHOLD })
        }

        returnedArticles.dedupe()
        if (returnedArticles.size > 0 && articleStage == null) {
            articleStage = MODE_SUGGESTED
        }
        if (returnedArticles.size >= limit) return returnedArticles.tidyUp(limit, articleStage)

        // 5. try filling with something else
        if (returnedArticles.size < limit) {
            val shuffled = localArticles.shuffled()
            returnedArticles.addAll(shuffled.groupByReadCount())
        }
        if (returnedArticles.size > 0 && articleStage == null) {
            articleStage = MODE_OTHER
        }
        if (isWeekOnObviTro) {
            // 6. insert previous "week on obvitro"
            val previousIsWeekOnObvitro = localArticles.firstOrNull { isWeekOnObviTro(it.title) && it.publishedAtEpoch < document.publishedAt }
            if (previousIsWeekOnObvitro != null) {
                // Inserted at the front after filling, so it survives the final cut to limit.
                returnedArticles.add(0, previousIsWeekOnObvitro)
            }
        }

        // The week article may duplicate one added earlier; dedupe keeps its front copy.
        return returnedArticles.dedupe().tidyUp(limit, articleStage)
    }

}
