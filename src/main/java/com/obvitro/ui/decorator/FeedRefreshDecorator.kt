/*
 * A call-to-action that acts only when it originates in its own presenter. It posts ScrollToTop
 * for the presenter's view on the bus, waits 1.5 seconds, and then starts a pull-to-refresh, all
 * in a coroutine on the presenter's CoroutineScopeDecorator.
 */
package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.bus.ScrollToTop
import com.obvitro.base.App
import com.obvitro.bus.BusService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeedRefreshDecorator : CallToActionDecorator() {

    val id: String by ctaParam("id")

    override fun act() {
        val ret = presenter
        ret ?: return
        if (!inSituOrigin()) return
        val csDeco = ret.decorators.getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator
        csDeco.launch {
            try {
                val view = ret.view()
                view ?: return@launch
                val bus = BusService.get(view.context)
                bus ?: return@launch
                bus.post(ScrollToTop(view))
                // The pause gives the scroll time to settle. A missing view or bus, or any
                // exception in this block, ends the coroutine without refreshing.
                delay(1500)
            } catch (t: Throwable) {
                App.delegate().onSafeCalled(t)
                return@launch
            }
            try {
                (ret.decorators.getFirstDecoratorOfType(PullToRefreshDecorator::class.java) as PullToRefreshDecorator).onRefresh()
            } catch (t: Throwable){
                App.delegate().onSafeCalled(t)
            }
        }
    }
}
