/*
 * Adds related articles to a blog post only when it has none yet. It hands the enriched copy to
 * the shared coordinator and returns it.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import com.obvitro.blog.RelatedArticles
import com.obvitro.router.AbstractRouter
import com.obvitro.router.plugin.KDecoratorsPlugin

class BlogRelatedArticlesDecorator : Deco(),
    BlogDataCoordinator.IRelatedArticles {

    companion object : KDecoratorsPlugin.ConfigFor {
        private val blog_related_articles by DevConsole(true)

        override fun configFor(route: AbstractRouter<Bundle, Bundle>.RouteContext?, parent: Any?, data: Bundle?): Boolean {
            return blog_related_articles
        }
    }

    /**
     * Resolved on first use, so the coordinator decorator must already be registered; the cast
     * fails if it is absent.
     */
    val coordinator: BlogDataCoordinator by lazy {
        _getDecorators().getFirstDecoratorOfType(BlogDataCoordinator::class.java) as BlogDataCoordinator
    }

    override suspend fun loadRelatedPost(data: BlogDataCoordinator.BlogData, offlineMode: Boolean): BlogDataCoordinator.BlogData? {
        // Returning null here means existing articles are never searched again or re-announced.
        if (data.relatedArticles.isNotEmpty()) {
            return null
        }

        val find = RelatedArticles.find(data.document, offlineMode, 5)

        // An empty search result yields null, so nothing is provided downstream.
        return if (find.first.isNotEmpty()) {
            data.copy(relatedArticles = find.first, relatedArticlesMode = find.second).apply {
                coordinator.onDataProvided(coordinator, this)
            }
        } else null
    }
}
