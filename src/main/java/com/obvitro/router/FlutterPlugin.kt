/*
 * Marks a route for flutter and puts its URL in the bundle when the config is true, or is
 * "experimental" while flutter_experimental is on.
 */
package com.obvitro.router

import android.os.Bundle

class FlutterPlugin() : RouterLoader.Plugin("flutter") {
  override fun outputFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, bundle: Bundle?) {

    if(context == null) return

    if ((flutter_experimental && ("experimental" == config)) || (true == config)) {
      bundle?.putBoolean("flutter", true)
      bundle?.putString("flutterPath", context._url)
      return
    }
  }
}
