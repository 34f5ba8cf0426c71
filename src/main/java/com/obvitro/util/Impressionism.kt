/*
 * Tracks which RecyclerView items have appeared on screen and calls onImpressed on each one's
 * holder. Scroll callbacks, manual parentScroll calls and adapter data changes all end in
 * impressionCheck, each sent through debounce under a key built from the RecyclerView. attachTo
 * wires up both the scroll listener and a DataObserver. impressionCheck walks the visible adapter
 * positions and fires onImpressed for each Impressionist holder not yet impressed whose item-view
 * center falls within the display's pixel size. Nothing runs unless impression_tracking and
 * enabled are both true, and enabled starts false, so callers must switch it on.
 */
package com.obvitro.util

import android.util.DisplayMetrics
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvitro.activity.BaseActivity
import com.obvitro.base.App
import com.obvitro.extensions.debounce
import com.obvitro.extensions.viewCenter
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Impressionism:RecyclerView.OnScrollListener() {

    companion object {
        const val SERVICE = "impressionsMap"
    }

    /**
     * Read once when the tracker is built, so later changes in the delegate are not seen by this
     * instance.
     */
    val impression_tracking = App.delegate().getImpressionTracking()
    /**
     * Filled on the first check and then shared by every RecyclerView this instance is attached
     * to.
     */
    var displayMetrics: DisplayMetrics? = null
    var enabled: Boolean = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if(impression_tracking && enabled) {
            // The key comes from the RecyclerView's hash code, so each list gets its own debounce
            // key; the "rv" prefix keeps it apart from parentScroll's key for the same view.
            val tag = "rv" + recyclerView.hashCode()
            com.obvitro.extensions.debounce(tag) { impressionCheck(recyclerView) }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if(impression_tracking && enabled) {
            val tag = "rv" + recyclerView.hashCode()
            com.obvitro.extensions.debounce(tag) { impressionCheck(recyclerView) }
        }
    }

    /**
     * Lets outside code ask for a check on a given list. A null view still builds the key
     * "parentnull", and impressionCheck then returns early.
     */
    fun parentScroll(recyclerView: RecyclerView?) {
        if(impression_tracking && enabled) {
            val tag = "parent" + recyclerView?.hashCode()
            com.obvitro.extensions.debounce(tag) { impressionCheck(recyclerView) }
        }
    }

    /**
     * The same check as in {@link #onScrolled(RecyclerView, int, int)}, but called manually.
     * Use this you're providing your own RecyclerView.OnScrollListener.
     * @param recyclerView - the current RecyclerView where the impression should happen
     */
    fun impressionCheck(recyclerView: RecyclerView?) {
        if (impression_tracking && enabled) {
            if (recyclerView == null) {
                return
            }

            // Metrics are taken from the window of the activity found through the view's context,
            // and are never refreshed after that.
            if (displayMetrics == null) {
                displayMetrics = DisplayMetrics()
                val activity = BaseActivity.findActivity(recyclerView.context)
                (activity.windowManager).defaultDisplay.getMetrics(displayMetrics)
            }


            var from = -1
            var to = -1
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                from = layoutManager.findFirstVisibleItemPosition()
                to = layoutManager.findLastVisibleItemPosition()
            } else if (layoutManager is GridLayoutManager) {
                from = layoutManager.findFirstVisibleItemPosition()
                to = layoutManager.findLastVisibleItemPosition()
            }


            // Both stay -1 when the layout manager is not a LinearLayoutManager, and the range
            // check then skips the loop.
            if (from >= 0 && to >= 0 && to >= from) {
                for (i in from..to) {
                    // This returns null for positions that are not laid out; the is-check below
                    // filters those out.
                    val holder = recyclerView.findViewHolderForAdapterPosition(i)
                    if (holder is Impressionist) {
                        val impressionist = holder as Impressionist
                        if (!impressionist.wasImpressed()) {
                            val center = holder!!.itemView.viewCenter()
                            // The bounds are inclusive. For example, on a 1080-pixel-wide display
                            // a center x of 1080 counts as visible but 1081 does not.
                            if (center.x >= 0 && center.x <= displayMetrics!!.widthPixels.toFloat()
                                    && center.y >= 0 && center.y <= displayMetrics!!.heightPixels.toFloat()) {
                                impressionist.onImpressed()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the RecyclerView through a WeakReference, so the observer registered on the adapter
     * does not keep the view reachable.
     */
    class DataObserver(val impressionism: Impressionism, recyclerView: RecyclerView): RecyclerView.AdapterDataObserver() {
        val ref = WeakReference(recyclerView)
        var job: Job? = null

        /**
         * Only onChanged is overridden, so item-range notifications such as inserts or removals do
         * not trigger a check.
         */
        override fun onChanged() {
            if(this.impressionism.impression_tracking && this.impressionism.enabled) {
                debounce("bio" + hashCode()) {
                        // Cancelling the pending job means a burst of changes leads to a single
                        // check, scheduled by the latest change.
                        if (job != null) {
                            job?.cancel()
                        }

                        job = GlobalScope.launch(Dispatchers.Main) {
                            delay(300L)
                            // The flags are checked again because they may have changed during the
                            // 300 ms wait.
                            if (impressionism.impression_tracking && impressionism.enabled) {
                                val view = ref.get()
                                if (view != null) {
                                    this@DataObserver.impressionism.impressionCheck(view)
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * The observer is registered only if an adapter is already set, so call this after setAdapter.
     */
    fun attachTo(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(this)
        recyclerView.getAdapter()?.registerAdapterDataObserver(DataObserver(this, recyclerView))
    }

}
