/*
 * Binds one geocode search result to a row: GPS entries show the "near me" string and the
 * current-location icon, while other entries show their display name passed through lightWith with
 * the current city query, plus the city icon. create must run before bind, because it binds the
 * views, fetches the bus, registers the click handler and builds both icons that bind later picks
 * between. A tap posts an upload tap event that carries the row's bound data.
 */
package com.obvitro.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import butterknife.BindView
import butterknife.ButterKnife
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.bus.OnTap
import com.obvitro.bus.BusService
import com.obvitro.extensions.lightWith
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.Layout
import com.obvitro.sdk.Geocode
import com.obvitro.ui.decorator.LocationStateDecorator
import com.obvitro.upload.model.ULocation
import com.squareup.otto.Bus
import java.io.Serializable

@Layout(R.layout.row_geocode)
class GeocodeHolder(itemView: View?) : GenericHolder<Geocode>(itemView) {

    @BindView(R.id.name)
    lateinit var name : TextView
    @BindView(R.id.geocode_icon)
    lateinit var icon : ImageView
    internal var bus : Bus? = null

    lateinit var iconCity : VectorDrawableCompat
    lateinit var iconGps : VectorDrawableCompat

    override fun create() {
        ButterKnife.bind(this, itemView)
        bus = BusService.get(context)

        // The listener is set once but reads data when the tap happens, so it always sends
        // whatever geocode was bound to this holder most recently.
        itemView.setOnClickListener {
            bus?.post(OnTap.Upload(6, itemView, null, null).setData(data as Serializable))
        }

        // Both drawables are built once per holder and reused on every bind; the !! makes create
        // throw if either vector resource cannot be created.
        iconCity = VectorDrawableCompat.create(itemView.resources, R.drawable.vc_city_location, itemView.context.theme)!!
        iconGps = VectorDrawableCompat.create(itemView.resources, R.drawable.vc_current_location, itemView.context.theme)!!
    }

    override fun bind(geocode: Geocode?, position: Int) {
        // A row counts as GPS only when fsGeonameId starts with ULocation.PREFIX_GPS; a null
        // geocode or null id falls to false and is shown as a city.
        val isGps = geocode?.fsGeonameId?.startsWith(ULocation.PREFIX_GPS) ?: false

        // The decorator state comes from getSystemService under KEY_STATE; when it is absent, bind
        // returns early and leaves the text and icon from the previous binding in place.
        val state : LocationStateDecorator._State? = context.getSystemService(LocationStateDecorator.KEY_STATE) as LocationStateDecorator._State?
        if (state == null) return

        if (isGps) {
            name.setText(R.string.near_me)
        } else {
            val nameProcessed = geocode?.displayName?.let {
                it.lightWith(state.cityQuery)
            }
            name.setText(nameProcessed)
        }

        // The icon follows the same isGps flag as the text, so the label and icon always agree.
        val drawable = if (isGps) iconGps else iconCity
        icon.setImageDrawable(drawable)
    }
}
