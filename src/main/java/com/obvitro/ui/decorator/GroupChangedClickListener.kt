package com.obvitro.ui.decorator

import android.view.View

/**
 * Consumes clicks without doing anything.
 */
object GroupChangedClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
        // no action on click
    }

}
