/*
 * Binds a PoweredBy item to a row whose root view is itself the TextView, setting its text from
 * the item's text passed through lightWith with the fragment.
 */
package com.obvitro.holders

import android.view.View
import android.widget.TextView

import com.cybetor.obvitro.plus.R
import com.obvitro.extensions.lightWith
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.Layout

@Layout(R.layout.powered_by_row)
class PoweredByHolder(itemView: View) : GenericHolder<PoweredBy>(itemView) {

    /**
     * Nothing to prepare once per holder; all view work happens in bind.
     */
    override fun create() {
    }

    override fun bind(data: PoweredBy, position: Int) {
        (itemView as TextView).text = data.text.lightWith(data.textFragment)
    }
}
