/*
 * Shows one editable decimal parameter row in a list of dev parameters and writes each edit back
 * as a Double. The row's text field is filled from the bound param, and every change to that text
 * is parsed and pushed through update, including the change made by bind itself.
 */
package com.obvitro.holders

import android.text.Editable
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
import android.view.View
import android.widget.EditText
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnTextChanged
import com.cybetor.obvitro.plus.R
import com.obvitro.extensions.desnake
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.Layout
import com.obvitro.holdem.SubType
import com.google.android.material.textfield.TextInputLayout

@Layout(R.layout.row_dev_param)
@SubType("Double")
class DevParamDoubleHolder(itemView: View?) : GenericHolder<DevParamRef>(itemView) {

    @BindView(R.id.edit_text_hint) lateinit var editTextHint: TextInputLayout
    @BindView(R.id.edit_text) lateinit var editText: EditText
    @BindView(R.id.description) lateinit var description: TextView

    override fun create() {
        ButterKnife.bind(this, itemView)
        // Decimal digits are allowed but no sign flag is set, so the keyboard offers no minus key.
        editText.inputType = TYPE_CLASS_NUMBER or TYPE_NUMBER_FLAG_DECIMAL
    }

    override fun bind(ref: DevParamRef?, position: Int) {
        ref?.param?.let {
            editText.setText("${it.value}")
            editTextHint.hint = it.name.desnake()
            description.text = it.description
        }
    }

    @OnTextChanged(value = [R.id.edit_text], callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    fun onAfterTextChanged(editable: Editable) {
        update { it.copy(value = editable.toString().toDouble()) }
    }
}
