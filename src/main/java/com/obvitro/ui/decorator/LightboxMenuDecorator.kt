/*
 * Adds a share action to the toolbar of a screen bound to one lightbox and forwards menu taps to
 * the event bus together with the latest known lightbox. The storage subscription opened when a
 * view is taken keeps the cached lightbox current through the decorator coroutine scope; it is
 * replaced on each new view and released on scope exit. Menu creation inflates and styles the
 * share item, and dropping the menu clears it.
 */
package com.obvitro.ui.decorator

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.cybetor.obvitro.plus.storage.LightboxStorage
import com.obvitro.base.App
import com.obvitro.events.OnTapMenuItem
import com.obvitro.extensions.subscribeAndGet
import com.obvitro.features.base.R
import com.obvitro.sdk.Lightbox
import com.obvitro.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LightboxMenuDecorator: BindableDeco(), Deco.MenuDecorator {

    val lightboxId by routerId()
    /**
     * Resolved on first use from the sibling decorators; the cast throws if no CoroutineScope
     * decorator is attached by then.
     */
    val decoratorScope by lazy { decorators.getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope }

    private var lightbox: Lightbox? = null
    var sub: Storage.Subscription?=null

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        // Drops the previous subscription first so that taking a view again does not leave two
        // listeners updating the cached lightbox.
        sub?.let { LightboxStorage.instance.unsubscribe(lightboxId, it) }
        sub = LightboxStorage.instance.subscribeAndGet(lightboxId) {
            decoratorScope.launch {
                lightbox = it
            }
        }
    }

    private var shareItem: MenuItem? = null

    override fun onCreateOptionsMenu(toolbar: Toolbar?) {
        try {
            toolbar?.inflateMenu(R.menu.menu_share_blog)

            // The Elvis return leaves the method when the toolbar or the item is missing, so the
            // forced reads below only run on a found item.
            shareItem = toolbar?.menu?.findItem(R.id.menu_item_share_blog_post) ?: return
            shareItem!!.setIcon(VectorDrawableCompat.create(toolbar.resources, R.drawable.vc_share_24dp, toolbar.context.theme))
            shareItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        } catch (oops: Throwable) {
            // Errors are reported instead of thrown, so a menu failure does not break the screen.
            App.delegate().onSafeCalled(oops)
        }
    }

    override fun onTakeOptionsMenu(menu: Menu?) {
    }

    override fun onDropOptionsMenu(menu: Menu?) {
        shareItem = null
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Every selected item is posted, and the lightbox may still be null if storage has not
        // delivered yet; returning true marks the tap handled.
        bus.post(OnTapMenuItem((decorated.activity() as Context),item, 25, lightbox))
        return true
    }

    override fun onExitScope() {
        sub?.let { LightboxStorage.instance.unsubscribe(lightboxId, it) }
        sub = null
        super.onExitScope()
    }
}
