/*
 * Builds the wrap adapter's footer: a full-width FrameLayout holding a ProgressBar that starts
 * hidden. getLast exposes that bar so callers can show or hide it.
 */
package com.obvitro.ui.decorator

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.obvitro.recyclerviewtools.adapter.WrapAdapter

class FooterFactory : WrapAdapter.ViewFactory() {
    private var innerLast: View? = null

    override fun getLast(): View? {
        return innerLast
    }

    override fun create(parent: ViewGroup): View {
        val view = FrameLayout(parent.context)
        view.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }

        // Each create call overwrites innerLast, so only the most recently built footer's bar can
        // be reached.
        innerLast = ProgressBar(view.context).apply {
            visibility = View.GONE
        }
        view.addView(innerLast)
        return view
    }
}
