/*
 * Shows a card with a title, a subtitle and a button, and posts the bound item to the bus when the
 * button is tapped. ButterKnife fills the views in create, so create must run before bind. In
 * bind, withText shows or hides each view.
 */
package com.obvitro.holders

import android.view.View
import android.widget.Button
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.cybetor.obvitro.plus.R
import com.obvitro.bus.BusService
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.Layout

@Layout(R.layout.library_card)
class DevTextButtonHolder(itemView: View?) : GenericHolder<DevTextButton>(itemView) {

    @BindView(R.id.library_title)
    lateinit var libraryTitle: TextView

    @BindView(R.id.library_subtitle)
    lateinit var librarySubtitle: TextView

    @BindView(R.id.library_button)
    lateinit var libraryButton: Button

    override fun create() {
        ButterKnife.bind(this, itemView)
    }

    override fun bind(f: DevTextButton?, pos: Int) {
        // A null item leaves the views as they were left by the previous bind.
        if (f == null) return
        libraryTitle.withText(f.title)
        librarySubtitle.withText(f.subtitle)
        libraryButton.withText(f.cta)
    }

    fun TextView.withText(text: String?) {
        // Both null and blank text, such as "  ", hide the view with GONE, so it takes no space.
        if (text.isNullOrBlank()) {
            visibility = View.GONE
        } else {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    @OnClick(R.id.library_button)
    fun onButtonTap(v: View) {
        // If BusService.get returns null, the tap does nothing.
        BusService.get(v.context)?.post(data)
    }
}
