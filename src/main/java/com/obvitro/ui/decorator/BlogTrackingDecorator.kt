/*
 * Reports how far a reader gets through an opened blog post. Once setOpen receives an id, an open
 * event goes to the bus and the post is marked as opened. A scroll listener then tracks progress
 * through the list. When scrolling changes state at or past half the items, isRead flips and a
 * read event and mark follow. The listener is attached in onTakeView and removed in onDropView,
 * and all work runs in the CoroutineScope found among sibling decorators.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.obvitro.base.App
import com.obvitro.blog.transaction.MarkPostTransaction
import com.obvitro.events.OnTapNativeBlog
import com.obvitro.extensions.executeForBlog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mortar.MortarScope
import java.lang.ref.WeakReference

class BlogTrackingDecorator : BindableDeco(), BlogDataCoordinator.Tracking {

    @BindView(com.cybetor.obvitro.plus.R.id.recycler)
    lateinit var recycler: RecyclerView

    /**
     * Fraction of the list that must be reached before the post counts as read; compared with
     * currentProgress in onScrollStateChanged.
     */
    private val MARK_AS_READ = 0.5f

    private var isOpen = false
    var blogId: String? = null
    var currentProgress = 0f
    var maxProgress = 0f
    /**
     * Only a false-to-true change calls onRead, so assigning true again reports nothing more, and
     * setting false reports nothing.
     */
    var isRead = false
        set(value) {
            val old = field
            field = value
            if (old != field) {
                if (field) {
                    onRead()
                }
            }
        }
    var enterScopeAt = 0L
    private val scrollListener = TrackingListener(this)
    var root: View? = null

    /**
     * Resolved on first use from the decorator chain; the cast throws if no CoroutineScope
     * decorator is present.
     */
    val decoratorScope: CoroutineScope by lazy {
        getDecorators()
            .getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope
    }

    override fun setOpen(blogId: String) {
        this.blogId = blogId
        setOpen(true)
    }

    /**
     * onOpen runs only on the closed-to-open transition, so a second setOpen with another id
     * updates blogId but emits nothing.
     */
    private fun setOpen(value: Boolean) {
        if (isOpen != value) {
            isOpen = value
            if (isOpen) {
                onOpen()
            }
        }
    }

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        enterScopeAt = System.currentTimeMillis()
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        // Removing first keeps the listener from being registered twice when a view is taken again
        // without a drop.
        recycler.removeOnScrollListener(scrollListener)
        recycler.addOnScrollListener(scrollListener)
        root = view
    }

    override fun onDropView(view: View?) {
        root = null
        recycler.removeOnScrollListener(scrollListener)
        super.onDropView(view)
    }

    /**
     * The post runs inside a coroutine, so bus failures are logged rather than thrown back to the
     * caller.
     */
    private fun emitEvent(action: Int, slug: String? = null) {
        decoratorScope.launch {
            try {
                bus?.post(OnTapNativeBlog(slug, root, action))
            } catch (t: Throwable) {
                // swallowing exception so we don't crash the flow of the app
                Log.e("blog", "failed emiting event to the bus", t)
            }
        }
    }

    fun onOpen() {
        emitEvent(7, blogId) // open

        // The mark is written on the IO dispatcher, and nothing is stored while blogId is null.
        decoratorScope.launch(Dispatchers.IO) {
            blogId?.also {
                executeForBlog(MarkPostTransaction(id = it, wasOpen = true))
            }
        }
    }

    override fun onFail(slug: String) {
        emitEvent(8, slug) // fail
    }

    fun onRead() {
        emitEvent(9, blogId) // read

        decoratorScope.launch(Dispatchers.IO) {
            blogId?.also {
                executeForBlog(MarkPostTransaction(id = it, wasRead = true))
            }
        }
    }

    /**
     * Holds the decorator weakly, so a listener left on the RecyclerView does not keep the
     * decorator reachable.
     */
    private class TrackingListener(decorator: BlogTrackingDecorator) : RecyclerView.OnScrollListener() {
        val ref = WeakReference(decorator)
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            ref.get()?.let {
                if (!it.isOpen) {
                    return
                }
                try {
                    // Progress is the item count through the last visible item over the total,
                    // e.g. last visible position 4 of 10 items gives 5/10 = 0.5, which reaches the
                    // read threshold; a non-grid layout manager or missing adapter is reported
                    // instead of thrown.
                    it.currentProgress = (it.recycler.layoutManager as GridLayoutManager)
                        .findLastVisibleItemPosition()
                        .plus(1)
                        .toFloat()
                        .div(it.recycler.adapter!!.itemCount.toFloat())

                    // Keeps the furthest point reached even after scrolling back.
                    it.maxProgress = it.maxProgress.coerceAtLeast(it.currentProgress)
                } catch (t: Throwable) {
                    App.delegate().onSafeCalled(t)
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            ref.get()?.let {
                if (it.isRead) {
                    return@let
                }
                // Checks currentProgress rather than maxProgress, so the position at the state
                // change decides.
                if (it.currentProgress >= it.MARK_AS_READ) {
                    it.isRead = true
                }
            }
        }
    }

}
