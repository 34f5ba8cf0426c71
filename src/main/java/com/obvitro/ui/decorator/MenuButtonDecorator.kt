/*
 * Adds a single text button to a toolbar menu and takes its title and colour from route
 * configuration. The companion turns the config map's "title" and "color" resource names into
 * resource IDs in a Bundle, and onTakeOptionsMenu reads them back from the decorated presenter's
 * arguments. The lifecycle runs in order: onCreateOptionsMenu inflates the menu and wires the
 * button, onTakeOptionsMenu applies the title and posts colour and padding work, and
 * onDropOptionsMenu releases the view references. A tap goes to decorators.onOptionsItemSelected,
 * and this class's override passes it on to decorators.onMenuTap.
 */
package com.obvitro.ui.decorator

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.router.AbstractRouter
import com.obvitro.router.RouterLoader
import com.obvitro.router.plugin.KDecoratorsPlugin
import com.obvitro.ui.decorator.blueprint.BasePresenter
import com.obvitro.ui.view.FallbackTextView
import com.obvitro.utils.Threading
import java.lang.ref.WeakReference

class MenuButtonDecorator : BindableDeco(), Deco.MenuDecorator {

    companion object : KDecoratorsPlugin.ConfigFor {

        val KEY_TITLE = "MenuButtonDecorator.KEY_TITLE"
        val KEY_COLOR = "MenuButtonDecorator.KEY_COLOR"

        /**
         * Writes both keys only when config is a map and output is non-null. It returns true in
         * every case, even when nothing was written.
         */
        override fun configFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, output: Bundle?): Boolean {
            if (config is Map<*, *> && output != null) {
                // A missing or non-String "title" makes this cast throw.
                output.putInt(KEY_TITLE, RouterLoader.getResIDByName(App.the(), config["title"] as String))
                if (config["color"] != null)
                    output.putInt(KEY_COLOR, RouterLoader.getResIDByName(App.the(), config["color"] as String))
                else
                    output.putInt(KEY_COLOR, R.color.market_green)
            }
            return true
        }
    }

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    /**
     * Resolved in onTakeOptionsMenu, where a custom title takes priority over the argument.
     */
    private var titleRes: Int? = null

    internal var menuItem: MenuItem? = null
    private var button: FallbackTextView? = null

    /**
     * Replaced by the KEY_COLOR argument in onTakeOptionsMenu before syncColor reads it.
     */
    var titleColor: Int? = R.color.market_green
    /**
     * Override the title with a custom one
     */
    var customTitleRes: Int? = null
        set(value) {
            // The title on the menu item and its button changes only if the menu already exists;
            // otherwise the value is kept for onTakeOptionsMenu.
            val currentMenuItem = menuItem
            if (value != null && currentMenuItem != null) {
                currentMenuItem.title = App.the().resources.getString(value)
                button?.text = currentMenuItem.title
            }
            // Stored in every case, so a null clears the override for the next onTakeOptionsMenu
            // without restoring the current title.
            field = value
        }

    override fun onCreateOptionsMenu(bar: Toolbar) {
        bar.inflateMenu(R.menu.menu_button)
        menuItem = bar.menu.findItem(R.id.menu_button)

        bar.run {
            // The first item's action view must be a FallbackTextView, or this cast throws.
            button = menu.getItem(0).actionView as FallbackTextView
            button?.run {
                text = menu.getItem(0).title
                setBold(true)
                isAllCaps = true
                // A weak reference keeps the listener held by the view from keeping this decorator
                // alive.
                val reference = WeakReference(this@MenuButtonDecorator)

                setOnClickListener {
                    try {
                        reference.get()?.decorators?.onOptionsItemSelected(reference.get()?.menuItem)
                    } catch (ex: Throwable) {
                        // a failed tap is ignored
                    }
                }
            }
        }
    }

    override fun onTakeOptionsMenu(menu: Menu) {
        titleRes = customTitleRes ?: (decorated as BasePresenter).arguments.getInt(KEY_TITLE)
        titleColor = (decorated as BasePresenter).arguments.getInt(KEY_COLOR)

        menuItem?.title = decorated.activity().resources.getString(titleRes!!)
        button?.run {
            text = decorated.activity().resources.getString(titleRes!!)
        }

        // Deferred to a later UI-thread pass because syncColor finds toolbar children by index.
        Threading.UI.post {
            syncColor()
        }
    }

    /**
     * Clearing these makes a later customTitleRes only store its value instead of touching
     * detached views.
     */
    override fun onDropOptionsMenu(menu: Menu) {
        button?.run {
            setOnClickListener(null)
        }
        button = null
        menuItem = null
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return decorators.onMenuTap(item)
    }

    @SuppressLint("ResourceType")
    private fun syncColor() {
        try {
            val resources = toolbar.resources
            // A fraction below 0.999 means the content is narrower than the screen. For example, a
            // fraction of 0.8, a width of 1000px and a 16px margin give an inset of 16 + 0.5 ×
            // 1000 × 0.2 = 116.
            val contentFraction = resources.getFraction(R.dimen.tablet_content_width, 1, 1)

            if (contentFraction < 0.999f) {
                val defaultMargin = resources.getDimensionPixelSize(R.dimen.row_padding)
                val width = DeviceInfo.get(toolbar).widthPixels
                val indent = (defaultMargin + 0.5f * width * (1 - contentFraction)).toInt()
                toolbar.setContentInsetStartWithNavigation(indent)
            }

            // yup.. that weird
            (toolbar.getChildAt(1) as ViewGroup).getChildAt(0)?.let { it as FallbackTextView }?.run {
                setTextColor(resources.getColor(titleColor!!))
            }
            if (toolbar.childCount > 1) {
                val actionMenuView = toolbar.getChildAt(1) as ActionMenuView
                // Tablets get 8dp of right padding and phones get 16dp.
                val arrowRightPadding = if (DeviceInfo.get(toolbar).isTablet) {
                    8
                } else {
                    16
                }
                actionMenuView.setPadding(Tools.dp2px(16), 0, 0, 0)
                button?.run {
                    val padding = Tools.dp2px(16)
                    val buttonPadding = Tools.dp2px(16)
                    setPadding(padding, buttonPadding, Tools.dp2px(arrowRightPadding), buttonPadding)
                }
            }
        } catch (ex: Throwable) {
            // don't care about this one
        }
    }
}
