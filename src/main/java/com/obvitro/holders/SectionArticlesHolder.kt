/*
 * Shows a blog section as a headline above a horizontal, start-snapping carousel of article cards.
 * create builds a private nested list once per holder: a context factory holding the bus, an item
 * count and an impressions set, a resolver that maps items to BlogCardHolderHorizontal, and an
 * adapter wired to the RecyclerView. bind then updates the item count in that context and swaps in
 * the section's articles. Impression tracking is switched on only while the holder is attached to
 * the window.
 */
package com.obvitro.holders

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cybetor.obvitro.plus.adapter.Fixed
import com.obvitro.activity.BaseActivity
import com.obvitro.blog.SectionArticles
import com.obvitro.bus.BusService
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.extensions.registerKHolder
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericContextFactory
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.GenericListAdapter
import com.obvitro.holdem.GenericResolver
import com.obvitro.holdem.LibraryHolder
import com.obvitro.ui.decorator.ListAdapterDecorator
import com.obvitro.ui.util.GravitySnapHelper
import com.obvitro.util.Impressionism
import com.squareup.otto.Bus

import kotlin.math.roundToInt

@LibraryHolder
class SectionArticlesHolder(itemView: View): GenericHolder<SectionArticles>(itemView) {

    val headline: TextView by bindView(this, R.id.headline)
    val recycler: RecyclerView by bindView(this, R.id.recycler)

    companion object: HolderLayoutId {
        override val layoutId: Int
            get() = R.layout.view_blog_articles

        const val ITEM_COUNT = "itemCount"
    }

    /**
     * Tracks impressions of the nested cards; attached to the recycler in create and toggled by
     * the attach and detach callbacks.
     */
    private val impressionism = Impressionism()
    /**
     * Shared with the card holders under the impressionsMap key; the same set lives as long as
     * this holder, across rebinds.
     */
    private val blogImpressions = HashSet<String>()

    lateinit var adapter: GenericListAdapter
    lateinit var resolver: GenericResolver
    var bus: Bus? = null
    lateinit var contextFactory: GenericContextFactory

    override fun create() {
        bus = BusService.get(context)
        recycler.layoutManager = Fixed.LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        contextFactory = GenericContextFactory()
                .registerService("com.cybetor.obvitro.plus.bus.BUS_SERVICE", bus)
                .registerService(ITEM_COUNT, -1)
                .registerService("impressionsMap", blogImpressions)

        resolver = GenericResolver(contextFactory)
                .dummyHolder(DummyHolder.Builder())
                .registerKHolder(BlogCardHolderHorizontal::class)

        // ListAdapterDecorator.ID() is passed to the adapter, so nested items are expected to be
        // Identifiable.
        adapter = GenericListAdapter(resolver, null, ListAdapterDecorator.ID())
        recycler.adapter = adapter
        impressionism.attachTo(recycler)
        GravitySnapHelper(Gravity.START).attachToRecyclerView(recycler)

        // pad the list horizontally so its content matches the tablet content width
        BaseActivity.findActivity(context)?.run {
            // The fraction is read with base 1, so it is the content width as a share of the
            // screen width.
            resources.getFraction(R.dimen.tablet_content_width, 1, 1).apply {
                // Example: a fraction of 0.8 on a 1000 px wide screen gives 0.5 * 0.2 * 1000 = 100
                // px of padding on each side; at full width no padding is set.
                if (this < 0.999) {   // content narrower than the full screen width
                    (0.5f * (1f - this) * DeviceInfo.get(this@run).widthPixels).roundToInt().also {
                        recycler.setPadding(it, recycler.paddingTop, it, recycler.paddingBottom)
                    }
                }
            }
        }
    }

    override fun onViewAttachedToWindow() {
        impressionism.enabled = true
    }

    override fun onViewDetachedFromWindow() {
        impressionism.enabled = false
    }

    override fun bind(data: SectionArticles?, position: Int) {
        if (data == null) return
        headline.text = data.headline
        // Updated before adapter.replace, so the shared context carries this list's size rather
        // than -1 or a previous section's count.
        contextFactory.registerService(ITEM_COUNT, data.articles.size)
        adapter.replace(data.articles)
    }
}
