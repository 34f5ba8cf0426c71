/*
 * Fades the toolbar's share and back icons and its title between white and black as the app bar
 * collapses. onViewInflated makes the status bar transparent on API 21+ and paints the view white.
 * onTakeView keeps the two icon drawables, sets their tint mode and listens for offset changes.
 * onDropView undoes this. Each offset change computes one gray level and invalidates the toolbar's
 * first three children so the new tint is drawn.
 */
package com.obvitro.ui.decorator

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.obvitro.base.App
import com.obvitro.extensions.bindView
import com.obvitro.extensions.clamp
import com.obvitro.features.base.R
import com.obvitro.mortar.MortarActivity
import com.google.android.material.appbar.AppBarLayout

/**
 * Fader.
 *
 * Fades the appbar layout elements: toolbar icons and title.
 */
class HeaderFaderDecorator : BindableDeco(), AppBarLayout.OnOffsetChangedListener {

    internal var share: VectorDrawableCompat? = null
    internal var back: VectorDrawableCompat? = null

    val appBarLayout: AppBarLayout? by bindView(R.id.appbar)
    val toolbar: Toolbar? by bindView(R.id.toolbar)

    override fun onViewInflated(view: View) {
        if (Build.VERSION.SDK_INT >= 21) {
            val activity = MortarActivity.findActivity(view.context)
            val window = activity.window
            window.statusBarColor = Color.TRANSPARENT
        }

        view.setBackgroundColor(Color.WHITE)
    }

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        // SRC_IN draws the tint only where the icon is opaque, so the icon keeps its shape but
        // takes the gray.
        share = toolbar?.menu?.getItem(0)?.icon as VectorDrawableCompat?
        share?.setTintMode(PorterDuff.Mode.SRC_IN)

        back = toolbar?.navigationIcon as VectorDrawableCompat?
        back?.setTintMode(PorterDuff.Mode.SRC_IN)

        appBarLayout?.addOnOffsetChangedListener(this)
    }

    override fun onDropView(view: View?) {
        appBarLayout?.removeOnOffsetChangedListener(this)
        share = null
        back = null
        super.onDropView(view)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        try {
            val max = Math.abs(appBarLayout!!.totalScrollRange).toFloat()
            val percentage = 1f - Math.abs(verticalOffset) / max
            // Example: a range of 200 and an offset of -50 give 0.75, so gray is 191. Fully
            // expanded gives 255 (white) and fully collapsed gives 0 (black).
            val gray = (255f * percentage).clamp(0f, 255f).toInt()
            val color = Color.argb(255, gray, gray, gray)

            share?.setTint(color)
            back?.setTint(color)
            toolbar?.getChildAt(0)?.invalidate()
            // Expects the title inside a ViewGroup at child index 1; any exception here goes to
            // the catch below.
            val titleWrapper = toolbar?.getChildAt(1) as ViewGroup
            titleWrapper.getChildAt(0).invalidate()
            toolbar?.getChildAt(2)?.invalidate()
        } catch (e: Throwable) {
            App.delegate().onSafeCalled(e)
        }
    }
}
