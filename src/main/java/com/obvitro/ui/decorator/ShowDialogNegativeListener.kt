/*
 * Dialog click listener that calls the supplied negative callback and ignores the dialog and the
 * button value.
 */
package com.obvitro.ui.decorator

import android.content.DialogInterface

class ShowDialogNegativeListener(private val negativeListener: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        negativeListener()
    }
}
