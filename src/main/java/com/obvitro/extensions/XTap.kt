package com.obvitro.extensions

import android.view.View

/**
 * A click calls [action] with the tapped view; on a null view (one not found) it does nothing.
 */
fun View?.setOnTap(action: (View) -> Unit) {
    // Only a view that exists gets the listener. The view passed to action is the one clicked.
    this?.setOnClickListener { view -> action(view) }
}
