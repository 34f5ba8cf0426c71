/*
 * Fetches the first block whose appearance is "INFO" from a page endpoint and shows it as a banner
 * through InfoHolder. onEnterScope starts an IO coroutine that POSTs the user properties to the
 * URL built by baseRequest. The coroutine then waits on shouldPopulate before populating the
 * banner, and disabling the decorator cancels that job. The companion turns route input into the
 * PAGE and AUTOPOPULATE arguments, which onEnterScope and baseRequest read back. Otto tap events
 * dismiss the card or remove the banner, then go on to navigation and tracking.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.ViewGroup
import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.bus.SubTrack
import com.cybetor.obvitro.plus.tasks.DismissCardTask
import com.obvitro.activity.BaseActivity
import com.obvitro.base.App
import com.obvitro.events.Home
import com.obvitro.extensions.SuspendedVariable
import com.obvitro.extensions.contentJson
import com.obvitro.extensions.dp
import com.obvitro.extensions.suspendedJson
import com.obvitro.holders.InfoHolder
import com.obvitro.mjolnir.ListRequest
import com.obvitro.mjolnir.RequestBuilder
import com.obvitro.router.AbstractRouter
import com.obvitro.router.plugin.KDecoratorsPlugin
import com.obvitro.sdk.BlockItem
import com.obvitro.sdk.BlockWrapper
import com.obvitro.sdk.ObviTro
import com.obvitro.sub.SubNavBase
import com.obvitro.ui.decorator.blueprint.BasePresenter
import com.squareup.otto.Subscribe
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mortar.MortarScope
import org.json.JSONException

class InfoBannerDecorator: ViewHolderAsBannerDecorator<BlockItem, BlockWrapper>(InfoHolder::class) {

    /**
     * Set on each onEnterScope so that turning off enabled can cancel the fetch.
     */
    private var fetchJob: Job? = null

    override val config: Config<BlockItem, BlockWrapper> = Config {
        onViewCreated {
            (it.layoutParams as ViewGroup.MarginLayoutParams).let {
                it.topMargin = 0
                it.bottomMargin = 4.dp
            }
        }
        contextSetup {
            registerService("com.cybetor.obvitro.plus.bus.BUS_SERVICE", headerBus)
            // pageName() is evaluated once, when the context is set up.
            registerService("DiscoverPageProvider.pageName", pageName())
        }
        converter {
            it.asBlockWrapper(contentWidth)
        }
    }

    /**
     * Only onEnterScope sets this, and only when AUTOPOPULATE is true.
     */
    val shouldPopulate: SuspendedVariable<Boolean> by lazy {
        SuspendedVariable(coroutineScope)
    }

    override var enabled: Boolean
        get() = super.enabled
        set(value) {
            super.enabled = value
            // Cancelling stops a pending request or wait, and re-enabling does not restart it.
            if (!value){
                fetchJob?.cancel()
            }
        }

    override fun onEnterScope(scope: MortarScope?) {
        // A missing key and a false value both leave shouldPopulate unset.
        if((decorated as BasePresenter).arguments.containsKey(AUTOPOPULATE))
        if((decorated as BasePresenter).arguments.getBoolean(AUTOPOPULATE)){
            shouldPopulate.set(true)
        }

        fetchJob = coroutineScope.launch (Dispatchers.IO) {
            // A null result means the page has no INFO item, so nothing is shown.
            val res = fetchInfoCard () ?: return@launch

            // waits until population is allowed
            if (shouldPopulate.get() != true) return@launch

            // Only USER-scoped cards turn on the missions notification, and a missing parent scope
            // skips this.
            if (res.dismissScope == USER) {
                scope?.parent?.presenter?.decorators?.let { it.getFirstDecoratorOfType(FantasticFourDecorator::class.java) as FantasticFourDecorator }?.setMissionsNotification(true)
            }
            populateData(res)
        }
    }

    @Throws(IOException::class, JSONException::class)
    suspend fun fetchInfoCard () : BlockItem? {
        val contentMap = HashMap<String, Any>()
        contentMap.putAll(App.delegate().userProperties)

        val res = baseRequest.copy().contentJson(contentMap).sync()
        val rb = res.rb

        val items = ListRequest.fromArray(BlockItem::class.java, rb.declutter.jsonArray(res.suspendedJson()))

        // Later INFO items are ignored.
        return items.firstOrNull { (it as BlockItem).appearance == "INFO"}
    }


    /**
     * Rebuilt on every access; with PAGE "offers" the path is "/home/page/offers", or
     * "/dev/page/offers" when the dev_endpoint toggle is on.
     */
    val baseRequest: RequestBuilder
        get() {
            var domain = ObviTro.apiHost()
            var environment = "home"
            if (DevConsole(false, "dev_endpoint").value()) {
                domain = ""
                environment = "dev"
            }

            val rb: RequestBuilder = ObviTro.path("/" + environment + "/page/" + (decorated as BasePresenter).arguments.getString(PAGE))
            .post().jsonpath("blocks.items").with(AccountUtils.compactAccount())
            rb.host = if (domain.isEmpty()) "https://" else domain
            return rb
        }

    fun pageName() : String {
        // For "/home/page/offers" this returns "offers".
        val path = baseRequest.path
        return path.split("/").last()
    }

    companion object: KDecoratorsPlugin.ConfigFor {
        val PAGE = InfoBannerDecorator::class.java.canonicalName + ".PAGE"
        val AUTOPOPULATE = InfoBannerDecorator::class.java.canonicalName + ".AUTOPOPULATE"
        var USER: String = "USER"
            private set

        override fun configFor(routeContext: AbstractRouter<Bundle, Bundle>.RouteContext?, input: Any?, output: Bundle?): Boolean {
            if (input is Map<*, *>) {
                val page = input["page"] as? String
                // A blank or missing page leaves PAGE unset, while AUTOPOPULATE is written
                // whenever output exists and defaults to false.
                if (page.isNullOrBlank().not() && output != null) {
                    output.putString(PAGE, page)
                }
                val autoPopulate: Boolean = input["autopopulate"] as? Boolean ?: false
                output?.putBoolean(AUTOPOPULATE, autoPopulate)
                // Any Map input is accepted, even one without a page.
                return true
            } else {
                return false
            }
        }
    }

    @Subscribe
    fun onTapEvent(tap: Home) {
        // Action 3 only dismisses, 0 dismisses and removes the banner when hide-on-tap is set, 1
        // runs DismissCardTask and removes the banner, and other actions change nothing here.
        when (tap.action) {
            3 -> {DiscoverDataCoordinator.dismiss(tap.cardId)}
            0 -> {if (tap.isHideOnTap) {
                DiscoverDataCoordinator.dismiss(tap.cardId)
                this.removeHeader()
            }}
            1 -> {DismissCardTask(tap.cardId).start()
                this.removeHeader()
            }
        }
        // Every tap is forwarded, whatever its action.
        SubNavBase(self.activity() as BaseActivity).onTapHome(tap)
        SubTrack.SubEvents().onTapHome(tap)
    }
}
