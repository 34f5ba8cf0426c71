/*
 * Builds the app router from a fixed list of plugins and options, and can patch an existing router
 * with a navigation diff from remote config. applyRouterDiff reads the diff JSON through
 * DevConsole, parses it with Gson into a RouterDiff, and checks its md5 against a fixed hash. Only
 * on a match does it merge the diff's path maps into one map and apply it. The diff's name is then
 * kept in navigation_yml.
 */
package com.obvitro.util

import android.app.Application
import android.util.Log
import com.obvitro.base.App
import com.obvitro.router.ActivityPlugin
import com.obvitro.router.AppRouter
import com.obvitro.router.DecoratorsPlugin
import com.obvitro.router.FlutterPlugin
import com.obvitro.router.GridTypePlugin
import com.obvitro.router.KDecoratorsPlugin
import com.obvitro.router.NewsIconPlugin
import com.obvitro.router.RedirectPlugin
import com.obvitro.router.RequestPlugin
import com.obvitro.router.Router
import com.obvitro.router.RouterLoader
import com.obvitro.router.TypePlugin
import com.obvitro.router.UrlPlugin
import com.obvitro.router.plugin.HolderPlugin
import com.obvitro.ui.decorator.DevConsole
import com.google.gson.Gson

fun buildRouter(app: Application) = run {
    val result = AppRouter.buildRouter(
        app,
        listOf<RouterLoader.Plugin>(
            DecoratorsPlugin(),
            KDecoratorsPlugin(),
            RequestPlugin(),
            GridTypePlugin(),
            TypePlugin(),
            HolderPlugin("com.obvitro.holders"),
            RedirectPlugin(),
            UrlPlugin(),
            NewsIconPlugin(),
            ActivityPlugin(),
            FlutterPlugin()
        ),
        mapOf("devHost" to "", "lite" to false)
    )

    result
}

/**
 * Stays "default" until a diff is applied, then holds that diff's name.
 */
var navigation_yml: String = "default"

// Applies the remote navigation diff if it was made for this device's navigation (md5 match)
fun applyRouterDiff() {
    // Any failure while reading the config value is reported through onSafeCalled and treated the
    // same as having no diff.
    val json = try {
        DevConsole<String?>(RemoteConfig.navigation_diff, "navigation_diff").value()
    } catch (t: Throwable) {
        App.delegate().onSafeCalled(t)
        null
    }

    if (json.isNullOrBlank()) {
        Log.d("router", "no navigation diff present")
        return
    }

    val diff: RouterDiff = Gson().fromJson(json, RouterDiff::class.java)

    if ("4bdb7cc49ffbc22cb0cb2257c9f078fa" != diff.md5) {
        Log.d("router", "incompatible navigation diff:\ndevice.md5 = 4bdb7cc49ffbc22cb0cb2257c9f078fa remote.md5 = ${diff.md5}")
        return
    }

    // Each entry in paths is a map, and all of them are merged in order, so a later entry wins on
    // a duplicate key: [{a:1},{a:2,b:3}] becomes {a:2,b:3}.
    val diffMap = mutableMapOf<String, Any>()
    diff.paths.forEach { diffMap.putAll(it) }
    AppRouter.applyDiffToExistingRouter(Router.from(com.cybetor.obvitro.plus.App.the()), diffMap)
    // Set only after the diff has been applied, so a rejected or absent diff leaves the previous
    // name.
    navigation_yml = diff.name
    Log.d("router", "navigation diff named \"${diff.name}\" applied")
}
