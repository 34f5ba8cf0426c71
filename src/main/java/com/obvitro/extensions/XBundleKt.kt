/*
 * Bundle extensions that read navigation keys to tell whether a screen is the market or a tablet
 * dialog, and that find the presenter of the scope which created the intent.
 */
@file:JvmName("XBundleKt")

package com.obvitro.extensions

import android.os.Bundle
import com.obvitro.base.App
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.ui.decorator.Presenter
import mortar.MortarScope

fun Bundle.isMarket() = getString("NavigationIntent.key.url")?.let { url ->
    url.startsWith("https://www.photoapp.example/market")
} ?: false

/**
 * Any error from the read is reported to the app delegate and gives null, as does a null receiver.
 */
fun Bundle?.optString(key: String) = try {
  this?.getString(key, null)
} catch (t: Throwable) {
  App.delegate().onSafeCalled(t)
  null
}

fun Bundle.isDialog() = getString("NavIntent.key.typeString")?.let { typeString ->
  DeviceInfo.get(App.the()).isTablet && listOf("comments", "photoLikers").contains(typeString)
} ?: false

val Bundle.lastScopeName
  get() = getString("NavIntent.key.lastScope")

val Bundle.lastPresenter: Presenter?
  get() = try {
    // Any thrown error is reported and gives null, and a missing child or service also gives null.
    MortarScope.getScope(App.the()) // root scope
            .findChild(lastScopeName) // scope that created the intent
            ?.getService<Presenter>(Presenter.PRESENTER_SERVICE) // get the presenter
  } catch (t: Throwable) {
    App.delegate().onSafeCalled(t)
    null
  }
