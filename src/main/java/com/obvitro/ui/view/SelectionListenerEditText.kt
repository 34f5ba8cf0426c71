package com.obvitro.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that tells the callbacks in [selectionChangedCallbacks] the new selection (start,
 * end) whenever it changes.
 */
class SelectionListenerEditText : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Callbacks run in the order they were added, on every selection change, including ones made
     * from code.
     */
    val selectionChangedCallbacks = ArrayList<(Int, Int) -> Unit>()

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // TextView's constructor already reports a selection, before this class's fields are set
        @Suppress("SENSELESS_COMPARISON")
        if (selectionChangedCallbacks == null) return
        // The list is iterated directly, so a callback that adds or removes callbacks during the
        // call throws.
        selectionChangedCallbacks.forEach { it(selStart, selEnd) }
    }
}
