/*
 * Shows a carousel block made of a header title and subtitle, a horizontal nested list of
 * sub-items, and an optional call-to-action row. create() runs once per holder and builds the
 * nested list's layout manager, shared pool, type resolver and adapter. bind() then refills those
 * parts for each block. Taps on the header or the CTA views post a Home.cta event on the bus that
 * create() fetched. Impression tracking is switched on only while the holder is attached to the
 * window, and each impression check first passes the nested recycler's scroll state to the
 * tracker.
 */
package com.obvitro.holders

import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.cybetor.obvitro.plus.adapter.Fixed
import com.obvitro.base.App
import com.obvitro.bus.BusService
import com.obvitro.events.Home
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.extensions.registerKHolder
import com.obvitro.extensions.setOnTap
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericContextFactory
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.GenericListAdapter
import com.obvitro.holdem.GenericResolver
import com.obvitro.holdem.LibraryHolder
import com.obvitro.holdem.SubType
import com.obvitro.sdk.BlockWrapper
import com.obvitro.sdk.toWrappedList
import com.obvitro.ui.decorator.ListAdapterDecorator
import com.obvitro.ui.decorator.carouselPool
import com.obvitro.ui.decorator.hasWrapperImpression
import com.obvitro.ui.decorator.markWrapperImpression
import com.obvitro.ui.util.GravitySnapHelper
import com.obvitro.util.Impressionism
import com.obvitro.util.Impressionist
import com.squareup.otto.Bus

@LibraryHolder
@SubType("CAROUSEL")
class CarouselHolder(itemView: View) : GenericHolder<BlockWrapper>(itemView), Impressionist {

    companion object: HolderLayoutId {
        override val layoutId: Int = R.layout.carousel_holder
    }

    val title: TextView by bindView(R.id.card_header_title)
    val subtitle: TextView by bindView(R.id.card_header_subtitle)
    val recycler: RecyclerView by bindView(R.id.recycler)
    val buttonCta: LinearLayout by bindView(R.id.btn_cta)
    val textCta: TextView by bindView(R.id.txt_cta)
    val ctaArrow: View by bindView(R.id.txt_cta_arrow)
    val bottomSpace: Space by bindView(R.id.bottom_space)

    var adapter: GenericListAdapter? = null
    var resolver: GenericResolver? = null
    var contextFactory: GenericContextFactory? = null
    /**
     * Assigned in create(); touching it before create() runs throws an uninitialized-property
     * error.
     */
    lateinit var gestureDetector: GestureDetector

    var bus: Bus? = null

    override fun create() {
        ButterKnife.bind(this, itemView)
        val recycler = recycler

        bus = BusService.get(context)

        // With five prefetched items, the nested horizontal list has that many children ready when
        // the outer list scrolls it into view.
        recycler.layoutManager = Fixed.LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false).apply {
            initialPrefetchItemCount = 5
        }
        // A shared pool lets sibling carousels reuse sub-item views; when carouselPool() returns
        // null, the recycler keeps its default pool.
        carouselPool()?.let { recycler.setRecycledViewPool(it) }

        // Holders built through this factory can look up the bus under this string key.
        contextFactory = GenericContextFactory()
            .registerService("com.cybetor.obvitro.plus.bus.BUS_SERVICE", bus)

        // Sub-items resolve to one of the five registered carousel holder classes; bind() filters
        // items by CarouselResolver.SUPPORTED_TYPES before they reach the adapter.
        resolver = GenericResolver(contextFactory)
            .subResolver(CarouselResolver())
            .dummyHolder(DummyHolder.Builder())
            .registerKHolder(CarouselUserHolder::class)
            .registerKHolder(CarouselBlogHolder::class)
            .registerKHolder(CarouselPhotoHolder::class)
            .registerKHolder(CarouselMissionHolder::class)
            .registerKHolder(CarouselAlbumHolder::class)

        adapter = GenericListAdapter(resolver, null, ListAdapterDecorator.ID())
        recycler.adapter = adapter

        impressionism.attachTo(recycler)
        GravitySnapHelper(Gravity.START).attachToRecyclerView(recycler) // snap to the start of each item

        // forward touch events to the gesture detector without intercepting them
        gestureDetector = GestureDetector(itemView.context, GestureListener(recycler))
        // Intercept always returns false, so the detector only observes events, and scrolling and
        // child clicks still reach the recycler unchanged.
        recycler.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(e)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) { }
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) { }
        })

        // All five views share one handler, and it forwards the tapped view, whose id goes into
        // the posted event so a receiver can tell which view was tapped.
        for (view in listOf(buttonCta, textCta, ctaArrow, title, subtitle)) {
            view.setOnTap { onCallToAction(it) }
        }
    }

    override fun bind(data: BlockWrapper?, position: Int) {
        // A null block returns early, so the views keep whatever the previous bind put in them.
        if(data == null) return

        title.visibility = data.blockItem.title.toVisibility()
        subtitle.visibility = data.blockItem.description.toVisibility()

        title.text = data.blockItem.title
        subtitle.text = data.blockItem.description

        // The height is written straight into the existing params; for example, data.height 300
        // makes the list 300 px tall.
        recycler.layoutParams.height = data.height

        // When items is null, the safe call gives null, and that null is still passed to
        // toWrappedList.
        val subItems = data.blockItem.items?.filter {
            CarouselResolver.SUPPORTED_TYPES.contains(it.type)
        }
        adapter?.
        replace(subItems.toWrappedList(data, position, data.height))

        val blockItem = data.blockItem
        // `or` evaluates both checks; if either the link or its label is null or blank, the button
        // is hidden and the bottom space fills its place.
        if (blockItem.cta.isNullOrBlank() or blockItem.ctaTitle.isNullOrBlank()) {
            buttonCta.isVisible = false
            bottomSpace.isVisible = true
        } else {
            buttonCta.isVisible = true
            textCta.text = blockItem.ctaTitle
            bottomSpace.isVisible = false
        }
    }

    /**
     * Any Throwable here goes to App.delegate().onSafeCalled instead of escaping the tap handler.
     */
    fun onCallToAction(view: View) {
        try {
            val blockItem = data.blockItem

            // ignore click if cta is missing
            if (blockItem.cta.isNullOrBlank() or blockItem.ctaTitle.isNullOrBlank()) return

            // The event carries this holder and the tapped view's id.
            bus?.post(Home.cta(this, view.id))
        } catch (err: Throwable) {
            App.delegate().onSafeCalled(err)
        }
    }

    /**
     * The scroll state is pushed first so the tracker sees current nested visibility before the
     * cached flag is returned.
     */
    override fun wasImpressed(): Boolean {
        impressionism.parentScroll(recycler)
        return hasWrapperImpression()
    }

    override fun onImpressed() = markWrapperImpression()

    /**
     * Tracking is enabled only between attach and detach, so a holder that is off screen stops
     * recording impressions.
     */
    private val impressionism = Impressionism()
    override fun onViewAttachedToWindow() {
        impressionism.enabled = true
    }

    override fun onViewDetachedFromWindow() {
        impressionism.enabled = false
    }
}
