/*
 * Click listener that posts an object built by the subclass's event() on the bus found for the
 * clicked view's context. The context is held weakly, so clicks after it is collected do nothing.
 * Errors from the lookup, event() or posting are reported through onSafeCalled.
 */
package com.obvitro.util

import android.view.View
import com.obvitro.base.App
import com.obvitro.bus.BusService
import com.squareup.otto.Bus
import java.lang.ref.WeakReference

abstract class EventEmitter<Context>(
        context: Context,
        protected val action: Int
) : View.OnClickListener {

    internal val _context: WeakReference<Context> = WeakReference(context)

    override fun onClick(v: View?) {
        if(v == null) return
        val context = _context.get() ?: return
        try {
            val bus: Bus = BusService.get(v.context) ?: return
            bus.post(event(v, context))
        } catch (t: Throwable) {
            App.delegate().onSafeCalled(t)
        }
    }

    /**
     * Called only when both the view and the weakly held context are still present.
     */
    abstract fun event(v: View, context: Context): Any

}
