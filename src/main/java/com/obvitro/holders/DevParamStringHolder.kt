/*
 * Shows one editable text parameter row and writes the raw text back as the value with no parsing,
 * so every edit reaches update. bind fills the field, and that fill also triggers a write-back.
 * The description line adds a long-press shortcut that either pastes or clears the field. Its
 * effect reaches the param through the same text-change path.
 */
package com.obvitro.holders

import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnTextChanged
import com.cybetor.obvitro.plus.R
import com.obvitro.base.App
import com.obvitro.extensions.desnake
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.Layout
import com.obvitro.holdem.SubType
import com.obvitro.util.FontCache
import com.google.android.material.textfield.TextInputLayout

@Layout(R.layout.row_dev_param)
@SubType("String")
class DevParamStringHolder(itemView: View?) : GenericHolder<DevParamRef>(itemView) {

    @BindView(R.id.edit_text_hint) lateinit var editTextHint: TextInputLayout
    @BindView(R.id.edit_text) lateinit var editText: EditText
    @BindView(R.id.description) lateinit var description: TextView

    override fun create() {
        ButterKnife.bind(this, itemView)
        editTextHint.typeface = FontCache.sailecLight

        // long press on description to paste the clipboard content
        // or to clear it
        description.setOnLongClickListener {
            // Blank means empty or whitespace only, so a field holding spaces gets the paste
            // rather than a clear.
            if(editText.text.isNullOrBlank()) {
                try {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // With no primary clip, !! throws and the error is reported, leaving the field
                    // unchanged; only the first clip item is used.
                    val item = clipboard.primaryClip!!.getItemAt(0)
                    editText.setText(item.text)
                } catch (t: Throwable) {
                    App.delegate().onSafeCalled(t)
                }
            } else {
                // Clearing fires a text change, so the param is updated to an empty string.
                editText.text.clear()
            }
            // Returning true consumes the long press so no regular click follows.
            true
        }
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
        update { it.copy(value = editable.toString()) }
    }
}
