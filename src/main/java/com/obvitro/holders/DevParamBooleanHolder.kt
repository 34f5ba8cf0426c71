/*
 * Shows a developer-settings row for a boolean parameter: create binds the views with ButterKnife
 * and sets the switch font, bind shows the de-snaked name, the current value and the description,
 * and toggling the switch writes back a copy of the parameter holding the new value.
 */
package com.obvitro.holders

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnCheckedChanged

import com.cybetor.obvitro.plus.R
import com.obvitro.extensions.desnake
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.Layout
import com.obvitro.holdem.SubType
import com.obvitro.util.FontCache

@Layout(R.layout.row_dev_param_boolean)
@SubType("Boolean")
class DevParamBooleanHolder(itemView: View?) : GenericHolder<DevParamRef>(itemView) {
    @BindView(R.id.description) lateinit var description: TextView
    @BindView(R.id.switch_compat) lateinit var switchCompat: SwitchCompat

    override fun create() {
        ButterKnife.bind(this, itemView)
        switchCompat.typeface = FontCache.sailecLight
    }

    override fun bind(ref: DevParamRef?, position: Int) {
        // A null ref or param leaves the row unchanged; the value is cast with as Boolean, so a
        // non-Boolean value throws here.
        val param = ref?.param ?: return
        switchCompat.text = param.name.desnake()
        switchCompat.isChecked = param.value as Boolean
        description.text = param.description
    }

    @OnCheckedChanged(2131297016) fun onMarketSwitch(view: SwitchCompat) {
        // update gets a function that copies the parameter with value set to the switch's new
        // checked state.
        update { it.copy(value = view.isChecked) }
    }
}
