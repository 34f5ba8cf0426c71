/*
 * Builds a developer console screen that lists configurable dev params followed by three read-only
 * debug buttons, and persists user edits. The companion loads the param definitions once from
 * route config into defaultParams, then fills userSetParams from shared preferences; static
 * getters read from userSetParams. Each console instance copies userSetParams into editable refs
 * in list, merges them with the buttons in getCoordinatedData, and on the menu button writes list
 * back to userSetParams and preferences.
 */
package com.obvitro.ui.decorator

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.obvitro.extensions.use
import com.obvitro.filters.Assets
import com.obvitro.holders.DevParamRef
import com.obvitro.holders.DevTextButton
import com.obvitro.router.AbstractRouter
import com.obvitro.router.Router
import com.obvitro.router.plugin.KDecoratorsPlugin
import com.obvitro.sdk.DevParam
import com.obvitro.util.RemoteConfig
import com.obvitro.util.firebaseInstanceId
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.runBlocking

import mortar.MortarScope

import org.json.JSONObject

/**
 * Dev console listing the dev params together with some debug info buttons.
 */
class DevConsoleDecorator() : BindableDeco(), Deco.DataCoordinatorInstigator, Deco.OnMenuTapDecorator {

    companion object : KDecoratorsPlugin.ConfigFor {
        fun getBooleanByName(name: String): Boolean {
            // Throws if no param has this name (the !! fails) or if its value is not a Boolean;
            // the String and Long getters below behave the same way for their types.
            return getParamByName(name)!!.value as Boolean
        }

        fun getStringByName(name: String): String {
            return getParamByName(name)!!.value as String
        }

        fun getLongByName(name: String): Long {
            return getParamByName(name)!!.value as Long
        }

        fun getParamByName(name:String) : DevParam? {
            // An empty userSetParams triggers routing to "dev_console" first; lookup then runs
            // regardless, and any error during it yields null.
            if (userSetParams.isEmpty()) {
                Router.from(App.the()).outputFor("dev_console")
            }
            return try { userSetParams.firstOrNull { it.name == name } } catch (e:Throwable) { null }
        }

        var SERVICE_NAME = "DevConsoleDecorator"
            private set
        private val runOnce = AtomicInteger(0)
        override fun configFor(routeContext: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, bundle: Bundle?): Boolean {
            // The counter is never reset, so every call after the first returns true without
            // reloading anything.
            if (runOnce.incrementAndGet() > 1) return true // run only once per whole app lifecycle

            if (defaultParams.isEmpty() && config is HashMap<*, *>) {
                // Expects a list of single-key maps, e.g. [{"flag": {"description": "d",
                // "default": true, "type": "bool"}}] gives DevParam("flag", "d", true, true,
                // "bool"); the default fills both value slots.
                val paramList = config["params"] as ArrayList<HashMap<String, HashMap<String, Any>>>
                for (item in paramList) {
                    val name = item.keys.first()
                    val map = item[name]
                    if (map != null) {
                        defaultParams.add(DevParam(
                                name,
                                map["description"].toString(),
                                map["default"],
                                map["default"],
                                map["type"].toString()))
                    }
                }
            }

            if (userSetParams.isEmpty()) {
                val prefs = prefs()
                try {
                    // mapNotNull finishes before addAll, so if any from call throws, nothing is
                    // added; params whose from returns null are skipped.
                    userSetParams.addAll(defaultParams.mapNotNull { it.from(prefs) })
                } catch (e: Throwable) { }
            }

            onLoaded()
            return true
        }

        /**
         * Called on first [Router.outputFor] call
         */
        private fun onLoaded() {
        }

        val isEnabled: Boolean
            get() = false

        fun prefs(): SharedPreferences = App.the().getSharedPreferences("dev_prefs_retain", Context.MODE_PRIVATE)

        val defaultParams = CopyOnWriteArrayList<DevParam>()
        val userSetParams = CopyOnWriteArrayList<DevParam>()
    }

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    val customItems: ArrayList<Any> = arrayListOf()
    /**
     * A snapshot taken when the instance is created: later changes to userSetParams do not reach
     * it until onMenuTap copies list back.
     */
    val list = ArrayList<DevParamRef>(userSetParams.map { DevParamRef(it) })

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)

        customItems.add(firebaseTokenButton())
        customItems.add(firebaseRemoteConfigButton())
        customItems.add(flutterBuildInfo())
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        decorated.activity().finish()
        decorators.contextFactory.registerService(SERVICE_NAME, this)
    }

    override fun onDataProvided(source: Any?, data: Any?) {
        // Ignores source and data and always re-sends the merged list below.
        decorators.onCoordinatedData(coordinatedData)
    }

    override fun getCoordinatedData(): Any {
        // Builds a new list, param refs first and then the buttons.
        return list + customItems
    }

    fun update(param: DevParam) {
        list.indexOfFirst { it.param.name == param.name }.also {
            // Matches by name; an unknown name (index -1) leaves list unchanged.
            if (it > -1) list.get(it).apply {
                this.param = param
            }
        }
    }

    override fun onMenuTap(menuItem: MenuItem?): Boolean {
        // Only the menu button saves; every other item is still reported as handled by returning
        // true.
        if (menuItem?.itemId==R.id.menu_button) {
            // Clears and refills rather than merging, so userSetParams ends up holding exactly the
            // params currently in list.
            userSetParams.clear()
            userSetParams.addAll(list.map { it.param })
            prefs().use {
                for (p in userSetParams) { p.persistTo(this) }
            }
            decorated.activity().finish()
        }
        return true
    }

    fun firebaseTokenButton(): DevTextButton {
        val initial = DevTextButton("firebase_token_id", "Firebase Token", cta = "Copy")
        return try {
            // A null instance id fails the !! here, and the catch shows that stack trace as the
            // subtitle instead of the ids.
            val fcmId = firebaseInstanceId()!!.id
            // Blocks the calling thread until the token lookup returns.
            val fcmToken = runBlocking { firebaseInstanceId()?.token }
            initial.copy(subtitle = "fcmId:\n$fcmId\nfcmToken:\n$fcmToken\n")
        } catch (e: Throwable) {
            initial.copy(subtitle = StringWriter().apply {
                e.printStackTrace(PrintWriter(this))
            }.toString())
        }
    }

    fun firebaseRemoteConfigButton(): DevTextButton {
        val prettyJson = asPrettyJson(RemoteConfig.getConfigMap())
        return DevTextButton("firebase_remote_config_id", "Firebase Remote Config", subtitle = prettyJson, cta = "Copy")
    }

    fun flutterBuildInfo(): DevTextButton {
        val value = try {
            val assetText = Assets.loadAssetTextAsString(App.the(), "flutter_assets/assets/build_info.json")
            // Re-indents the asset JSON with two spaces; a missing file or bad JSON is reported to
            // onSafeCalled and leaves an empty subtitle.
            JSONObject(assetText).toString(2)
        } catch (e: Throwable) {
            com.obvitro.base.App.delegate().onSafeCalled(e)
            null
        } ?: ""
        return DevTextButton("flutter_build_info_id", "Flutter Build Info", subtitle = value, cta = "Copy")
    }

    private fun asPrettyJson(value:Any) : String {
        return gson.toJson(value)
    }
}
