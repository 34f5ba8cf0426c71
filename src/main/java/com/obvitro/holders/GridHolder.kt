/*
 * Shows a titled block whose items appear in a fixed-height grid of square cells inside a
 * RecyclerView, with an optional call-to-action row. create() binds the views, gets a bus, builds
 * a resolver with three registered child holders and an adapter for the recycler, and sends taps
 * on the header and CTA views to onCallToAction. bind() then sizes the grid from the block's
 * content width and item type, using the companion's per-type tables, and passes the filtered
 * items to the adapter. Impression tracking is turned on and off as the view attaches to and
 * detaches from the window.
 */
package com.obvitro.holders

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.cybetor.obvitro.plus.adapter.Fixed
import com.obvitro.base.App
import com.obvitro.bus.BusService
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.events.Home
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.extensions.getDp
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
import com.obvitro.ui.decorator.gridPool
import com.obvitro.ui.decorator.hasWrapperImpression
import com.obvitro.ui.decorator.markWrapperImpression
import com.obvitro.ui.util.GravitySnapHelper
import com.obvitro.ui.util.GridSpacingItemDecoration
import com.obvitro.util.Impressionism
import com.obvitro.util.Impressionist
import com.squareup.otto.Bus

@LibraryHolder
@SubType("GRID")
class GridHolder(itemView: View) : GenericHolder<BlockWrapper>(itemView), Impressionist {

    /**
     * Kept so the next bind can remove the decoration it added before adding a new one.
     */
    var spacingItemDecoration: GridSpacingItemDecoration? = null

    val title: TextView by bindView(R.id.card_header_title)
    val subtitle: TextView by bindView(R.id.card_header_subtitle)
    val recycler: RecyclerView by bindView(R.id.recycler)
    val buttonCta: LinearLayout by bindView(R.id.btn_cta)
    val textCta: TextView by bindView(R.id.txt_cta)
    val ctaArrow: View by bindView(R.id.txt_cta_arrow)
    val bottomSpace: Space by bindView(R.id.bottom_space)

    var bus: Bus? = null
    var adapter: GenericListAdapter? = null
    var resolver: GenericResolver? = null
    var contextFactory: GenericContextFactory? = null

    private val impressionism = Impressionism()
    /**
     * Starts at 3 for the layout manager built in create(). bind() replaces the manager only when
     * the type needs a different column count.
     */
    var itemsPerRow = 3

    /**
     * Holds the spacing that the last successful bind applied.
     */
    var spacing = getDp(4)

    companion object : HolderLayoutId {
        override val layoutId = R.layout.carousel_holder
        val SUPPORTED_TYPES = listOf("PHOTO", "LIGHTBOX", "ALBUM")

        // Converts 4 dp for PHOTO and 20 dp for LIGHTBOX and ALBUM to pixels. Any other type gives
        // null, and bind uses that null to stop early.
        fun spacingByType(type: String): Int? {
            val size = when (type) {
                "PHOTO" -> 4
                "LIGHTBOX", "ALBUM" -> 20
                else -> null
            }
            return size?.run(::getDp)
        }

        // A tablet in landscape shows 8 PHOTO or 5 LIGHTBOX/ALBUM cells per row, a tablet in
        // portrait shows 6 or 4, and anything else shows 3 or 2. An unknown type throws
        // IllegalStateException.
        fun itemsPerRowByType(type: String): Int {
            val isTablet = DeviceInfo.get(App.the()).isTablet
            val isLandscape = DeviceInfo.get(App.the()).isLandscape

            return when (type) {
                "PHOTO" -> when {
                    isTablet && isLandscape -> 8
                    isTablet && !isLandscape -> 6
                    else -> 3
                }
                "LIGHTBOX" -> when {
                    isTablet && isLandscape -> 5
                    isTablet && !isLandscape -> 4
                    else -> 2
                }
                "ALBUM" -> when {
                    isTablet && isLandscape -> 5
                    isTablet && !isLandscape -> 4
                    else -> 2
                }
                else -> error("no itemPerRow defined for type: $type")
            }
        }

        // PHOTO uses 2 rows on a tablet and 3 otherwise. LIGHTBOX and ALBUM use 1 row on a tablet
        // and 2 otherwise. Unknown types throw.
        fun rowsCountByType(type: String): Int {
            val isTablet = DeviceInfo.get(App.the()).isTablet

            return when (type) {
                "PHOTO" -> if (isTablet) 2 else 3
                "LIGHTBOX", "ALBUM" -> if (isTablet) 1 else 2
                else -> error("no rowsCount defined for type: $type")
            }
        }

    }

    override fun create() {
        ButterKnife.bind(this, itemView)

        bus = BusService.get(context)

        recycler.apply {
            layoutManager = Fixed.GridLayoutManager(itemView.context, itemsPerRow)
            layoutManager = Fixed.GridLayoutManager(itemView.context, itemsPerRow).apply {
                initialPrefetchItemCount = 9
            }
            this@GridHolder.gridPool()?.run { setRecycledViewPool(this) }
        }

        // Registers the bus under this key so it can be reached through the context factory that
        // the resolver receives.
        contextFactory = GenericContextFactory().registerService("com.cybetor.obvitro.plus.bus.BUS_SERVICE", bus)

        resolver = GenericResolver(contextFactory)
            .subResolver(GridResolver())
            .dummyHolder(DummyHolder.Builder())
            .registerKHolder(GridSquarePhotoHolder::class)
            .registerKHolder(GridLightboxHolder::class)
            .registerKHolder(GridAlbumHolder::class)

        adapter = GenericListAdapter(resolver, null, ListAdapterDecorator.ID())

        recycler.adapter = adapter

        impressionism.attachTo(recycler)

        GravitySnapHelper(Gravity.START).attachToRecyclerView(recycler)

        // Taps on any of these five views reach onCallToAction, which receives the tapped view.
        listOf(buttonCta, textCta, ctaArrow, title, subtitle).forEach { it.setOnTap(::onCallToAction) }
    }

    override fun bind(data: BlockWrapper?, position: Int) {
        // With null data the views keep whatever the previous bind set.
        data ?: return

        title.visibility = data.blockItem.title.toVisibility()
        subtitle.visibility = data.blockItem.description.toVisibility()

        title.text = data.blockItem.title
        subtitle.text = data.blockItem.description

        recycler.apply {
            val nonScrollableWidth = data.contentWidth - this@GridHolder.context.resources.getDimensionPixelSize(R.dimen.discover_side_padding) * 2

            // apply is inline, so this return leaves bind itself, and the CTA section below is
            // skipped too.
            if (nonScrollableWidth <= 0) return

            val type = data.blockItem.type
            // Returning on an unsupported type here prevents itemsPerRowByType and rowsCountByType
            // from throwing for it.
            val spacing = spacingByType(type) ?: return
            val itemsPerRow = itemsPerRowByType(data.blockItem.type)

            // Without this removal, every rebind would stack another spacing decoration on the
            // recycler.
            spacingItemDecoration?.run {
                removeItemDecoration(this)
                spacingItemDecoration = null
            }

            spacingItemDecoration = GridSpacingItemDecoration(itemsPerRow, spacing, false).also { addItemDecoration(it) }
            this@GridHolder.spacing = spacing

            if (this@GridHolder.itemsPerRow != itemsPerRow) {
                this@GridHolder.itemsPerRow = itemsPerRow

                layoutManager = Fixed.GridLayoutManager(itemView.context, itemsPerRow)
            }


            // Square cells fill the width minus the gaps between them; rows are separated by the same gap.
            val cellSize = (nonScrollableWidth - (spacing * (itemsPerRow - 1))) / itemsPerRow

            // Example: width 1000, spacing 12, 3 per row gives cell (1000 − 24) / 3 = 325 after
            // integer division. With 3 rows the height is 3·325 + 2·12 = 999.
            val rowsCount = rowsCountByType(data.blockItem.type)
            layoutParams.height = (rowsCount * cellSize) + (spacing * (rowsCount - 1))

            // Drops items whose type is not PHOTO, LIGHTBOX or ALBUM before they reach the
            // adapter.
            val content = data.blockItem.items?.filter { SUPPORTED_TYPES.contains(it.type) }
            this@GridHolder.adapter?.replace(content.toWrappedList(data, position, cellSize))
        }

        data.blockItem.run {
            // The CTA is shown only when both cta and ctaTitle have text. Otherwise the bottom
            // space takes its place.
            if (cta.isNullOrBlank() || ctaTitle.isNullOrBlank()) {
                buttonCta.visibility = View.GONE
                bottomSpace.visibility = View.VISIBLE
            } else {
                buttonCta.visibility = View.VISIBLE
                textCta.text = ctaTitle
                bottomSpace.visibility = View.GONE
            }
        }
    }

    /**
     * Applies the same non-blank cta and ctaTitle check as bind and posts the tapped view's id
     * with this holder. Any throwable, including one from reading data, goes to onSafeCalled
     * instead of propagating.
     */
    fun onCallToAction(view: View) {
        try {
            data.blockItem.run {
                if (!cta.isNullOrBlank() && !ctaTitle.isNullOrBlank()) {
                    bus?.post(Home.cta(this@GridHolder, view.id))
                }
            }
        } catch (throwable: Throwable) {
            App.delegate().onSafeCalled(throwable)
        }
    }

    override fun wasImpressed(): Boolean {
        // Calls parentScroll on the recycler first, then reports whether this wrapper already
        // holds an impression mark.
        impressionism.parentScroll(recycler)
        return hasWrapperImpression()
    }

    override fun onImpressed() {
        markWrapperImpression()
    }

    override fun onViewAttachedToWindow() {
        // Tracking runs only while the view is attached to a window.
        impressionism.enabled = true
    }

    override fun onViewDetachedFromWindow() {
        impressionism.enabled = false
    }
}
