/*
 * Retries the related-articles lookup of the screen's BlogDataCoordinator when a blog sync
 * finishes. An observer is registered on the app bus while the scope is entered and unregistered
 * on exit. It holds the coordinator weakly. When the coordinator's last online lookup found
 * nothing, it launches an offline lookup on the coordinator's scope and clears the flag. Errors in
 * either step are reported to the app delegate rather than thrown.
 */
package com.obvitro.ui.decorator

import com.obvitro.base.App
import com.obvitro.blog.transaction.BlogSyncComplete
import com.squareup.otto.Subscribe

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

import mortar.MortarScope

class BlogFlashDecorator : BindableDeco() {

    /**
     * Resolved on first use, which is in onEnterScope. The cast requires a BlogDataCoordinator
     * among the decorators.
     */
    private val dataCoordinator by lazy {
        getDecorators().getFirstDecoratorOfType(BlogDataCoordinator::class.java) as BlogDataCoordinator
    }
    private val flashObserver by lazy {
        FlashObserver(dataCoordinator)
    }

    override fun onEnterScope(scope: MortarScope) {
        super.onEnterScope(scope)
        App.delegate().getBus().register(flashObserver)
    }

    override fun onExitScope() {
        App.delegate().getBus().unregister(flashObserver)
        super.onExitScope()
    }

    class FlashObserver(decorator: BlogDataCoordinator) {
        val ref: WeakReference<BlogDataCoordinator> = WeakReference(decorator)

        @Subscribe
        fun onBlogSyncComplete(blogSyncComplete: BlogSyncComplete) {
            try {
                // If the coordinator has been collected, handling ends here.
                val coordinator = ref.get() ?: return
                // only retry related articles when an earlier lookup found none
                if (coordinator.noRelatedArticlesFound) {
                    coordinator.decoratorScope.launch {
                        try {
                            val lastData =
                                coordinator.lastData as? BlogDataCoordinator.BlogData ?: return@launch
                            coordinator.relatedArticles?.loadRelatedPost(lastData, offlineMode = true)
                            // The flag is cleared once the lookup returns without throwing, so
                            // later syncs do not retry again.
                            coordinator.noRelatedArticlesFound = false
                        } catch (t: Throwable) {
                            App.delegate().onSafeCalled(t)
                        }
                    }
                }
            } catch (t: Throwable) {
                App.delegate().onSafeCalled(t)
            }
        }
    }
}
