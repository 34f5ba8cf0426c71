/*
 * Keeps a row of tag bubble views in step with a list of concepts, reusing a child whose text
 * already matches and inserting or removing views in place. When the list is a RealmList, any
 * change to it reruns compute. After a pass that only removed bubbles, onMeasure keeps reporting
 * the current size for ANIMATION_DELAY ms and then posts a real relayout. A click on a bubble
 * passes that bubble's concept to every registered listener.
 */
package com.obvitro.ui.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.asolutions.widget.RowLayout
import com.cybetor.obvitro.plus.R
import com.obvitro.base.App
import com.obvitro.upload.model.UConcept
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmList
import java.lang.ref.WeakReference
import java.util.NoSuchElementException

const val ANIMATION_DELAY = 300L

class TagsLayout
@JvmOverloads constructor(context: Context, attrs: AttributeSet) : RowLayout(context, attrs),
        View.OnClickListener {

    // Holds the view weakly, so a delayed post on h does not keep the layout alive after it is
    // dropped. Any error thrown by requestLayout is swallowed.
    class Relayout(view: View): Runnable {
        val viewRef = WeakReference<View>(view)
        override fun run() {
            try {
                viewRef.get()?.requestLayout()
            } catch (t: Throwable) {

            }
        }

    }

    private val relayout = Relayout(this)
    val h = Handler()
    // time of the last change that only removed tags, see onMeasure
    var lastRemoval = 0L
    var onBubbleAdded: ((View, Boolean, Int) -> Unit)? = null

    internal var labelId: Int = 0

    internal var availableConcepts: List<UConcept>? = null

    // Detaches realmListener from the old list only while that list is still valid, then attaches
    // it to the new list if it is a RealmList, and rebuilds. Any error goes to onSafeCalled, and
    // the call then returns null.
    fun setAvailableTags(concepts: List<UConcept>?) = try {
        (availableConcepts as? RealmList<UConcept>)?.let {
            if(it.isValid()) {
                it.removeChangeListener(realmListener)
            }
        }
        availableConcepts = concepts
        (availableConcepts as? RealmList<UConcept>)?.addChangeListener(realmListener)
        compute()
    } catch (t: Throwable) {
        App.delegate().onSafeCalled(t)
        null
    }

    internal var listeners = ArrayList<(UConcept) -> Unit>()

    val realmListener = OrderedRealmCollectionChangeListener<RealmList<UConcept>> { _, _ ->
        try {
            compute()
        } catch (t: Throwable) {
            App.delegate().onSafeCalled(t)
        }
    }

    var emptyStateCallback: ((Boolean) -> Unit)? = null

    fun tagsCount() = availableConcepts?.size ?: 0

    fun compute() {
        // Read before any change, so each new bubble reports whether the row started out empty.
        val firstLayout = childCount == 0;
        if(availableConcepts == null) {
            removeAllViews();
            return;
        }
        val filter: List<UConcept> = availableConcepts!!;
        var i = 0;
        var addedCount = 0;
        var noAdditions = true;
        var removed = false;

        // Walks concepts and children by the same index. Example with children [a,b,c] and
        // concepts [a,c]: at i=1, b differs from c. b is not found later in the list, so it is
        // removed. The child now at 1 is c, which matches, so nothing is inserted. With children
        // [a,c] and concepts [a,b,c], c is found later and kept, and b is inserted at 1.
        for(concept in filter) {
            if(i >= childCount) {
                // past the last child: append the remaining concepts
                addView(tagView(concept, firstLayout, addedCount), i)
                addedCount++
                noAdditions = false
            } else if((getChildAt(i).tag as UConcept).text != concept.text) {
                if(i >= childCount) break
                val view = getChildAt(i)
                // check if this same view will match any of the next concepts
                val unmatched = if(i + 1 < filter.size) {
                    filter.subList(i + 1, filter.size).firstOrNull { it.text == (view.tag as UConcept).text } == null
                } else {
                    true
                }

                if(unmatched) {
                    removeViewAt(i);
                    removed = true
                }

                // Evaluates to null when no child is left at i, which also leads to an insert.
                if(getChildAt(i)?.let { (it.tag as UConcept).text == concept.text } != true) {
                    addView(tagView(concept, firstLayout, addedCount++), i)
                    noAdditions = false;
                }
            }
            i++
        }
        // detach the excess tags
        if(childCount > filter.size) {
            // Removes from the end so the indices of the children still to remove do not shift.
            for(j in childCount - 1 downTo filter.size) {
                getChildAt(j)?.setOnClickListener(null)
                removeViewAt(j)
                removed = true
            }
        }
        // Passes true when the concept list is non-empty; it counts concepts, not child views.
        emptyStateCallback?.invoke(tagsCount() > 0)

        if(noAdditions && removed) {
            // only removals: keep the current size for a moment before relayouting
            lastRemoval = System.currentTimeMillis()
            // Drops every pending post on h, including any queued relayout.
            h.removeCallbacksAndMessages(null)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Within ANIMATION_DELAY ms of a removal-only pass, keeps the current width and height,
        // plus padding, unless the spec is EXACTLY.
        if(System.currentTimeMillis() - lastRemoval < ANIMATION_DELAY) {
            val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
            val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)

            val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
            val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

            setMeasuredDimension(
                    if (widthSpecMode == MeasureSpec.EXACTLY) widthSpecSize else width + horizontalPadding,
                    if (heightSpecMode == MeasureSpec.EXACTLY) heightSpecSize else height + verticalPadding
            )

            h.removeCallbacks(relayout)
            // Pushes the real measure ANIMATION_DELAY after the latest measure, by which time this
            // window has passed.
            h.postDelayed(relayout, ANIMATION_DELAY)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, leftPosition: Int, topPosition: Int, rightPosition: Int, bottomPosition: Int) {
        try {
            super.onLayout(changed, leftPosition, topPosition, rightPosition, bottomPosition)
        } catch (e: NoSuchElementException) {
            // ignored
        }
    }

    private fun tagView(model: UConcept, wasEmpty: Boolean, index: Int): View {
        // Inflated without attaching, because compute adds the view at a chosen index. labelId
        // must name a layout that contains tags_text as a FallbackTextView.
        val v = LayoutInflater.from(context).inflate(labelId, this, false);
        (v.findViewById<View>(R.id.tags_text) as FallbackTextView).text = model.text
        v.setOnClickListener(this)
        v.tag = model;
        onBubbleAdded?.invoke(v, wasEmpty, index);
        return v;
    }

    override fun onClick(v: View) {
        for(l in listeners){
            l(v.tag as UConcept)
        }
    }

    // Adds the same lambda instance only once; remove it with that same instance.
    fun addListener(listener: ((UConcept) -> Unit)) {
        if(!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: ((UConcept) -> Unit)) {
        listeners.remove(listener)
    }

}
