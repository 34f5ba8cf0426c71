/*
 * Switches the tag screen between a suggestion list and a recent-tags container depending on the
 * query length. Each query is stored, passed to the topic data coordinator and registered with the
 * list adapter's context factory under CURRENT_QUERY. The two sibling decorators are looked up
 * lazily among this decorator's decorators. Taking the view replays the last query so visibility
 * matches the stored text.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.cybetor.obvitro.plus.R

import java.lang.ref.WeakReference

class TagsSuggestedDecorator : BindableDeco() {
    @BindView(R.id.recycler) lateinit var recycler: RecyclerView
    @BindView(R.id.recent_tags_container) lateinit var recentTagsContainer: View

    /**
     * Both lookups run on first access and are then reused; the cast throws if no decorator of
     * that type is found.
     */
    val topicDataCoordinator: TopicDataCoordinator by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(TopicDataCoordinator::class.java) as TopicDataCoordinator }
    val listAdapterDecorator: ListAdapterDecorator by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(ListAdapterDecorator::class.java) as ListAdapterDecorator }

    var lastQuery = ""

    companion object {
        var MIN_CHARACTER_COUNT = 1
            private set
        var CURRENT_QUERY = "current_query"
            private set
    }

    fun onQuery(query: String) {
        // With MIN_CHARACTER_COUNT at 1, an empty query shows recent tags and a one-letter query
        // such as "a" shows the list.
        val queryLongEnough = query.length >= MIN_CHARACTER_COUNT
        lastQuery = query
        topicDataCoordinator.query = query
        // Checked before the visibility is changed, so the fade only runs on a GONE to VISIBLE
        // switch.
        val becameVisible = recycler.visibility == View.GONE && queryLongEnough
        recycler.visibility = if (queryLongEnough) View.VISIBLE else View.GONE
        if (becameVisible) {
            // fade the list in shortly after it becomes visible
            recycler.alpha = 0f
            val recyclerRef = WeakReference(recycler)
            // Restores full opacity after 150 ms, and only if the recycler is still reachable.
            recycler.postDelayed({ recyclerRef.get()?.apply { alpha = 1f } }, 150)
        }
        recentTagsContainer.visibility = if (queryLongEnough) View.GONE else View.VISIBLE

        listAdapterDecorator.contextFactory.registerService(CURRENT_QUERY, query)
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        // lastQuery starts empty, so a first view shows recent tags and hides the list.
        onQuery(lastQuery)
    }
}
