/*
 * Base for picker toolbars: it stores the activity's toolbar, adds a Next action unless hideButton
 * is set, and switches between back and close behaviour on whether the subclass's listSize is
 * zero. onTakeOptionsMenu needs the toolbar stored by onCreateOptionsMenu, and subclasses supply
 * the count, the Next action and the reset.
 */
package com.obvitro.ui.decorator

import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.extensions.dp
import com.obvitro.ui.view.FallbackTextView

abstract class PickerToolbar : BindableDeco(), Toolbar.OnMenuItemClickListener, Deco.MenuDecorator {

    var toolbar: Toolbar? = null

    var button: FallbackTextView? = null

    abstract val hideButton: Boolean
    abstract val listSize: Int
    abstract fun onNext()
    abstract fun onReset()

    override fun onCreateOptionsMenu(toolbar: Toolbar?) {
        if (toolbar == null) return

        this.toolbar = toolbar
        toolbar.setNavigationIcon(R.drawable.vc_back_arrow_black);
        // With hideButton set the method stops here, so button stays null and setNextButtonEnabled
        // does nothing.
        if (hideButton) {
            return
        } else {
            toolbar.inflateMenu(R.menu.menu_next)
        }

        val padding = if (DeviceInfo.get(toolbar).isTablet) 24.dp else 16.dp
        toolbar.setPadding(toolbar.paddingLeft, toolbar.paddingTop, padding, toolbar.paddingBottom)

        val menu = toolbar.menu
        val mi = menu.getItem(0)
        // The first item of menu_next must have a FallbackTextView action view, or this cast
        // throws.
        button = mi.actionView as FallbackTextView
        button?.let {
            it.setText(menu.getItem(0).title)
            it.setBold(true)
            it.setAllCaps(true)

            it.setPadding(
                    16.dp,
                    16.dp,
                    App.the().resources.getDimensionPixelSize(R.dimen.margin_normal),
                    16.dp
            )
            it.setOnClickListener {
                onNext()
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return false
    }

    fun setNextButtonEnabled(enabled: Boolean) {
        button?.let {
            it.isEnabled = enabled
            val color = if (enabled) R.color.green else R.color.colorTextSecondary_inverse_active
            it.setTextColor(ContextCompat.getColor(App.the(), color))
        }
    }

    override fun onTakeOptionsMenu(menu: Menu?) {
        toolbar?.setNavigationOnClickListener {
            // With nothing selected the arrow leaves the screen; otherwise the same tap clears the
            // selection.
            if (isEmpty()) {
                self.activity().onBackPressed()
            } else {
                resetSelection()
            }
        }

        toolbar?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removing itself first makes syncUI run once, on the toolbar's first layout after
                // the menu is taken.
                view.removeOnLayoutChangeListener(this)
                syncUI()
            }
        })
    }

    override fun onDropOptionsMenu(menu: Menu?) {
        button?.setOnClickListener(null)
    }



    override fun onNewTitle(title: CharSequence?) {
        toolbar?.title = title
    }


    fun syncUI() {
        // For example listSize 3 gives an enabled green button and a close icon; listSize 0 gives
        // a disabled button and the back arrow.
        setNextButtonEnabled(isEmpty().not())
        toolbar?.setNavigationIcon(if (isEmpty()) R.drawable.vc_back_arrow_black else R.drawable.vc_close_black_24dp)
    }


    fun isEmpty(): Boolean {
        return listSize == 0
    }

    fun resetSelection() {
        // onReset empties the subclass's data before syncUI reads listSize, so this order decides
        // the shown state.
        onReset()
        syncUI()
    }
}
