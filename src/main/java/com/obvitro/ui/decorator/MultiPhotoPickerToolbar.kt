/*
 * Keeps the user's picked grid items in a list, passes that list to a photo popup event on Next,
 * and on reset clears it and refreshes each pager page's adapter. listSize reads the list, so the
 * base toolbar's empty checks follow the selection.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View

import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.bus.OnTap
import com.obvitro.extensions.asString

class MultiPhotoPickerToolbar: PickerToolbar() {

    val vpd: ViewPagerDecorator by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(ViewPagerDecorator::class.java) as ViewPagerDecorator }

    override val hideButton: Boolean by bundleParam("Navigate.KEY_IS_PROFILE")
    val selectedList: MutableList<RollDataCoordinator.RGrid> = mutableListOf()

    override val listSize: Int
        get() = selectedList.size

    override fun onNext() {
        bus?.post(OnTap.PhotoPopup(10, decorated.activity(), selectedList as ArrayList<RollDataCoordinator.RGrid>))
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        decorators.onNewTitle(R.string.most_recent.asString())
    }

    override fun onReset() {
        // Clearing the list changes no view by itself, so each page's wrapped adapter is notified
        // afterwards to redraw.
        selectedList.clear()
        vpd.presenters.forEach {
            safeCall {
                val dec = it.decorators.getFirstDecoratorOfType(MultiPhotoPickerDecorator::class.java) as MultiPhotoPickerDecorator
                dec.wrapAdapter?.notifyDataSetChanged()
            }
        }
    }
}
