/*
 * Shows one Venue in a list row: its name with the current venue query highlighted through
 * lightWith, its category, and an icon that is either a selection tick on a green background or
 * the category image on a gray one. create must run before bind, because it binds the views, gets
 * the bus, sets the tap listener and builds the tick drawable that bind uses. bind reads the
 * selected venue and query from a LocationStateDecorator state fetched from the context on every
 * call, and leaves the row unchanged when that state is missing.
 */
package com.obvitro.holders

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import butterknife.BindView
import butterknife.ButterKnife
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.bus.BusService
import com.obvitro.extensions.lightWith
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.Layout
import com.obvitro.sdk.Venue
import com.obvitro.ui.decorator.LocationStateDecorator
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso

@Layout(R.layout.row_venue)
class VenueHolder(itemView: View) : GenericHolder<Venue>(itemView) {
    @BindView(R.id.icon_bg) lateinit var iconBg:FrameLayout
    @BindView(R.id.category) lateinit var category:TextView
    @BindView(R.id.name) lateinit var name:TextView
    @BindView(butterknife.R.id.icon) lateinit var icon:ImageView

    lateinit var tick: VectorDrawableCompat
    internal var bus: Bus? = null

    override fun create() {
        ButterKnife.bind(this, itemView)
        bus = BusService.get(context)
        // The listener reads data when the tap happens, so after the holder is reused it posts
        // whichever venue was bound last.
        itemView.setOnClickListener { bus?.post(OnTap.Upload(7, itemView, null, null).setData(data)) }

        val res = itemView.resources
        // The !! makes create throw if the vector drawable cannot be built.
        tick = VectorDrawableCompat.create(res, R.drawable.vc_selected_location, itemView.context.theme)!!
    }

    override fun bind(venue: Venue?, position: Int) {
        val state = context.getSystemService(LocationStateDecorator.KEY_STATE) as LocationStateDecorator._State?

        if (state == null) return

        // A null venue with no selected venue, or two venues whose serviceIds are both null,
        // compare equal here and show as selected.
        val selected = venue?.serviceId == state.selectedVenue?.serviceId
        name.text = if (venue?.name != null) venue.name.lightWith(state.venueQuery) else null
        category.text = venue?.categoryName

        if (selected) {
            // Cancels any pending category-image load, so a late result for this reused view
            // cannot replace the tick.
            Picasso.get().cancelRequest(icon)
            iconBg.setBackgroundResource(R.drawable.fsq_green_bg)
            icon.setImageDrawable(tick)
        } else {
            iconBg.setBackgroundResource(R.drawable.fsq_gray_bg)
            // This local shadows the icon view, which is why the view is reached through this.icon
            // below.
            val icon = venue?.categoryIcon
            // A null or blank icon URL skips loading and clears whatever image the view last
            // showed.
            if (!icon.isNullOrBlank()) {
                // Loads into a transparent placeholder and scales the image to a 32 dp square.
                Picasso.get().load(icon)
                        .placeholder(ColorDrawable(Color.TRANSPARENT))
                        .resize(Tools.dp2px(32), Tools.dp2px(32))
                        .into(this.icon)
            } else {
                Picasso.get().cancelRequest(this.icon)
                this.icon.setImageDrawable(null)
            }
        }
    }
}
