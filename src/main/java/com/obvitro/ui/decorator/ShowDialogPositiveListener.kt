/*
 * Dialog click listener that calls the supplied positive callback and ignores the dialog and the
 * button value.
 */
package com.obvitro.ui.decorator

import android.content.DialogInterface

class ShowDialogPositiveListener(private val positiveListener: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        positiveListener()
    }
}
