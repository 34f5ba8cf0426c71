package com.obvitro.extensions

import android.view.View

/**
 * A click calls [action] with the tapped view.
 */
fun View.setOnTap(action: (View) -> Unit) {
    setOnClickListener { view -> action(view) }
}
