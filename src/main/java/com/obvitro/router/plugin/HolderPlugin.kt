package com.obvitro.router.plugin

import android.os.Bundle
import com.obvitro.router.AbstractRouter
import com.obvitro.router.RouterLoader
import com.obvitro.router.RouterUtils

/**
 * Convert raw value for "holders" into a ArrayList of classes
 */
class HolderPlugin(val holdersPackage: String) : RouterLoader.Plugin("holders") {
  companion object {
    var KEY_VIEW_HOLDER = "NavigationIntent.key.viewHolder"
  }

  /**
   * Names that resolve to no class in holdersPackage are dropped, so the list may be empty yet is
   * still put.
   */
  override fun outputFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, bundle: Bundle) {
    // from .json file they are loaded as ArrayList<*> not a HashSet
    if (config !is ArrayList<*>) return

    val classes = ArrayList<Class<*>>()
    config.forEach {
      if(it is String) RouterUtils.classForName(holdersPackage, it)?.let { classes.add(it) }
    }
    bundle.putSerializable(KEY_VIEW_HOLDER, classes)
  }
}
