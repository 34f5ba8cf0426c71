/*
 * Shows one editable whole-number parameter row and writes each edit back as a Long. The field is
 * filled by bind, and the text change that filling causes also runs onAfterTextChanged, which
 * parses the text and sends it through update. Text that does not parse never reaches the console.
 */
package com.obvitro.holders

import android.text.Editable
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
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
@SubType("Long")
class DevParamLongHolder(itemView: View?) : GenericHolder<DevParamRef>(itemView) {

    @BindView(R.id.edit_text_hint) lateinit var editTextHint: TextInputLayout
    @BindView(R.id.edit_text) lateinit var editText: EditText
    @BindView(R.id.description) lateinit var description: TextView

    override fun create() {
        ButterKnife.bind(this, itemView)

        // signed whole number input, set as raw input type
        editText.setRawInputType(TYPE_CLASS_NUMBER or TYPE_NUMBER_FLAG_SIGNED)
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
        // "-42" parses to -42L; "4.2", "" or "-" make toLong throw, and update catches the error
        // without changing the value.
        update { it.copy(value = editable.toString().toLong()) }
    }
}
