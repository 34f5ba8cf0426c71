/*
 * Dialog click listener that runs the empty not-suitable-for-market action, whichever button was
 * pressed.
 */
package com.obvitro.ui.decorator

import android.content.DialogInterface

object NotSuitableForMarketClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        NotSuitableForMarketAction()
    }
}
