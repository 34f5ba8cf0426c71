/*
 * Hides the system bars 200 ms after the view is taken and shows them again when showBars is
 * called. The SystemUiHelper is configured per API level. Below API 11 none is created, so hiding
 * and showing do nothing.
 */
package com.obvitro.ui.decorator

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import butterknife.BindView

import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.utils.ui.SystemUiHelper
import com.obvitro.utils.Threading

import java.lang.ref.WeakReference

class HideStatusBarDecorator : BindableDeco() {

    private var helper: SystemUiHelper? = null

    @BindView(R.id.root_view) lateinit var rootLayout: FrameLayout

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        // Before API 19 the root view is laid out to fit inside the system bars.
        if (Build.VERSION.SDK_INT < 19)
            rootLayout.fitsSystemWindows = true

        initSystemUiHelper()

        // hide the system bars after a short delay
        Threading.UI.postDelayed(HideStatusBarRunnable(this), 200)
    }

    fun showBars() {
        if (helper != null)
            helper!!.show()
    }

    private fun initSystemUiHelper() {
        if (Build.VERSION.SDK_INT >= 19) {
            helper = SystemUiHelper(decorated.activity() as Activity, 3, 2)
        } else if (Build.VERSION.SDK_INT >= 16) {
            helper = SystemUiHelper(decorated.activity() as Activity, 1, 0)
        } else if (Build.VERSION.SDK_INT >= 11) {
            helper = SystemUiHelper(decorated.activity() as Activity, 0, 0)
        }
    }

    /**
     * Holds the decorator weakly so the pending post does not keep it alive; if it was collected,
     * run does nothing.
     */
    private class HideStatusBarRunnable(deco: HideStatusBarDecorator) : Runnable {
        val weakDeco: WeakReference<HideStatusBarDecorator>

        init {
            weakDeco = WeakReference(deco)
        }

        override fun run() {
            val strongDeco = weakDeco.get()
            strongDeco?.helper?.hide()
        }
    }
}
