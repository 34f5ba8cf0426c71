/*
 * Adds a share action to the toolbar. When it is tapped, the code posts an OnTapMenuItem event to
 * the activity's bus, carrying the share item and the slug from the BlogDataCoordinator.
 */
package com.obvitro.ui.decorator

import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.obvitro.bus.BusService
import com.obvitro.events.OnTapMenuItem
import com.obvitro.features.base.R

class BlogMenuDecorator : Deco(), Deco.MenuDecorator {
    internal var shareItem: MenuItem? = null

    val blogDataCoordinator by lazy {
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(BlogDataCoordinator::class.java) as BlogDataCoordinator
    }

    override fun onCreateOptionsMenu(toolbar: Toolbar) {
        // Any failure while building the item is swallowed, which leaves shareItem null.
        try {
            toolbar.inflateMenu(R.menu.menu_share_blog)
            shareItem = toolbar.menu.findItem(R.id.menu_item_share_blog_post)
            shareItem?.icon = VectorDrawableCompat.create(toolbar.resources, R.drawable.vc_share_24dp, toolbar.context.theme)
            shareItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        } catch (ignored: Exception) {
        }
    }

    override fun onTakeOptionsMenu(menu: Menu) {
        // no-op
    }

    override fun onDropOptionsMenu(menu: Menu) {
        // The item is forgotten when the menu is dropped, so a later event does not carry a stale
        // item.
        shareItem = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_share_blog_post) {
            val bus = BusService.get(decorated.activity())
            // shareItem can be null here if building the menu failed.
            bus?.post(OnTapMenuItem(decorated.activity(), shareItem, 24,
                    blogDataCoordinator.slug()
            ))
            return true
        }
        return false
    }
}
