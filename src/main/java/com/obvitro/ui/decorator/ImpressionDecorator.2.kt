package com.obvitro.ui.decorator

import com.obvitro.base.App
import com.obvitro.bus.BusService
import com.obvitro.events.Home
import com.obvitro.events.HomeElement
import com.obvitro.holdem.GenericHolder
import com.obvitro.sdk.BlockContentWrapper
import com.obvitro.sdk.BlockWrapper

inline fun GenericHolder<BlockContentWrapper>.markBlockImpression() {
    // Any failure here is reported through onSafeCalled instead of thrown, so binding the holder
    // never crashes.
    runCatching {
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

/**
 * The "card:" prefix keeps these keys apart from other entries in the same per-context impression
 * set; a null wrapper, item or id returns early and records nothing.
 */
inline fun GenericHolder<BlockWrapper>.markWrapperImpression() {
    runCatching {
        val id = data?.blockItem?.id ?: return
        ImpressionDecorator.impressions(context).add("card:" + id)
        BusService.get(context)?.post(Home.impression(this))
    }.onFailure { App.delegate().onSafeCalled(it) }
}

inline fun GenericHolder<BlockWrapper>.hasWrapperImpression(): Boolean = runCatching {
    // A missing id reports no impression, while a thrown error reports true, so a failure never
    // triggers a duplicate impression.
    val id = data?.blockItem?.id ?: return false
    ImpressionDecorator.impressions(context).contains("card:" + id)
}.onFailure { App.delegate().onSafeCalled(it) }.getOrDefault(true)
