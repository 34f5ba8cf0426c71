/*
 * Records which home items the user has seen. onTakeView attaches the Impressionism scroll
 * listener to the recycler, publishes the impressions set as the "impressionsMap" context service
 * and enables tracking; onDropView disables it. setupRecycler hooks a data observer onto the wrap
 * adapter. The companion and extension functions let views and holders mark and test impressions.
 * Blog slugs and card ids share the service set, while block contents use their parent's own set.
 */
package com.obvitro.ui.decorator

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.obvitro.base.App
import com.obvitro.bus.BusService
import com.obvitro.events.Home
import com.obvitro.events.HomeElement
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericAdapter
import com.obvitro.holdem.GenericHolder
import com.obvitro.recyclerviewtools.adapter.WrapAdapter
import com.obvitro.router.AbstractRouter
import com.obvitro.router.plugin.KDecoratorsPlugin
import com.obvitro.sdk.BlockContentWrapper
import com.obvitro.sdk.BlockWrapper
import com.obvitro.util.Impressionism

import java.util.HashSet

class ImpressionDecorator : BindableDeco() {

    var recycler: RecyclerView? = null
    private val impressionism = Impressionism()
    private val impressions: HashSet<String> = HashSet()

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        // Removing the listener before adding it keeps a repeated onTakeView from attaching it
        // twice.
        recycler = view.findViewById(R.id.recycler) as RecyclerView?
        recycler?.apply {
            // remove old
            removeOnScrollListener(impressionism)
            // add
            addOnScrollListener(impressionism)
        }

        // impressions(context) reads this set back through getSystemService under the same name.
        decorators.contextFactory.registerService("impressionsMap", impressions)

        impressionism.enabled = true
    }

    override fun onDropView(view: View?) {
        impressionism.enabled = false
        recycler = null
        super.onDropView(view)
    }

    override fun setupRecycler(recyclerView: RecyclerView?, wrapAdapter: WrapAdapter?, potatoAdapter: GenericAdapter?) {
        // All three must be non-null; otherwise no observer is registered.
        wrapAdapter ?: return
        potatoAdapter ?: return
        recyclerView ?: return
        wrapAdapter.registerAdapterDataObserver(Impressionism.DataObserver(impressionism, recyclerView))
    }

    companion object : KDecoratorsPlugin.ConfigFor {
        val enabled = false

        /**
         * Returns the enabled constant whatever the route, config or data.
         */
        override fun configFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, data: Bundle?): Boolean {
            return enabled
        }

        @SuppressLint("WrongConstant")
        fun impressions(context: Context): HashSet<String> {
            // If the service is missing or the lookup throws, a fresh empty set is returned, so
            // anything added to it is not kept.
            return (try { context.getSystemService("impressionsMap") as HashSet<String>? } catch (e : Throwable) { App.delegate().onSafeCalled(e); null })
                ?: HashSet()
        }

        fun markBlogImpression(view: View, slug: String) {
            try { impressions(view.context).add(slug) } catch (e : Throwable) { App.delegate().onSafeCalled(e) }
        }
    }
}

inline fun GenericHolder<BlockContentWrapper>.markBlockImpression() {
    runCatching {
        // Block impressions go into the parent's own set; a matching event is posted on the bus,
        // and failures are reported rather than thrown.
        data.parent.impressions.add(data.content.id)
        BusService.get(context)?.post(HomeElement.from(data, context, "IMPRESSION"))
    }.onFailure {
        App.delegate().onSafeCalled(it)
    }
}

// On failure the impression counts as already recorded
inline fun GenericHolder<BlockContentWrapper>.hasBlockImpression(): Boolean = runCatching {
    data.parent.impressions.contains(data.content.id)
}.onFailure { App.delegate().onSafeCalled(it) }.getOrDefault(true)

inline fun GenericHolder<BlockWrapper>.markWrapperImpression() {
    runCatching {
        val id = data?.blockItem?.id ?: return
        // Card ids get a "card:" prefix, so id 42 is stored as "card:42" and cannot clash with a
        // blog slug in the same set.
        ImpressionDecorator.impressions(context).add("card:" + id)
        BusService.get(context)?.post(Home.impression(this))
    }.onFailure { App.delegate().onSafeCalled(it) }
}

inline fun GenericHolder<BlockWrapper>.hasWrapperImpression(): Boolean = runCatching {
    // Because runCatching is inline, this return false leaves the whole function: no id means not
    // seen, while a thrown error means seen.
    val id = data?.blockItem?.id ?: return false
    ImpressionDecorator.impressions(context).contains("card:" + id)
}.onFailure { App.delegate().onSafeCalled(it) }.getOrDefault(true)
