package com.obvitro.router.plugin

import android.os.Bundle
import com.obvitro.router.AbstractRouter
import com.obvitro.router.RouterLoader
import java.io.Serializable

/**
 * Puts the "type" config, the path, the path params and the prefixed extras into the bundle;
 * subclasses handle the type in outputFor(context, config, bundle, type)
 */
open class TypePlugin : RouterLoader.Plugin("type") {
  companion object {
    var PREFIX = "router#"
  }

  open fun outputFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, bundle: Bundle,
                     type: String) { }

  override fun outputFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, bundle: Bundle) {
    // A null config becomes an empty type string, and subclasses still get the call.
    val typeString = config?.toString() ?: ""

    /* Set Bundle values keys */
    bundle.putString("NavIntent.key.typeString", typeString)
    bundle.putString("NavIntent.key.path", context?.url())

    /* Create new Bundle */
    val pathParams = Bundle()
    (context?.params as Map<String, Any>?)?.forEach { (k, v) ->
      when (v) {
        is String -> pathParams.putString(k, v)
        is Boolean -> pathParams.putBoolean(k, v)
        is Int -> pathParams.putInt(k, v)
        is Float -> pathParams.putFloat(k, v)
        is Double -> pathParams.putDouble(k, v)
        is Long -> pathParams.putLong(k, v)
      }
    }

    // NOTE: Context with extras should propagate <key, Serializable> in order to pick them
    // with name starting with prefix package e.g => router#[key]
    context?.extras?.let {
      // Matching keys are collected first, then read, so the extras are not walked while being
      // read.
      val keySet = it.keySet()
      val filteredKeys = mutableListOf<String>()

      keySet.forEach { key -> if (key.startsWith(PREFIX)) filteredKeys.add(key) }
      filteredKeys.forEach { key ->
        val obj = it.get(key)
        // The prefix is stripped, so "router#id" lands in routerParam as "id"; non-Serializable
        // values are skipped.
        if (obj is Serializable) pathParams.putSerializable(key.removePrefix(PREFIX), obj)
      }
    }

    /* Set routerParam */
    bundle.putBundle("routerParam", pathParams)

    // Runs after routerParam is set, so subclasses can read it from the bundle.
    outputFor(context, config, bundle, typeString)
  }
}
