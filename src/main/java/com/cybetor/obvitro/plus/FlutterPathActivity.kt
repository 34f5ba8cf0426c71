/*
 * Sets up the Flutter engine for this activity by registering generated plugins, then binding five
 * named method channels to their handlers. The nav handler also receives the intent's flutterPath
 * extra and a weak reference to the activity.
 */
package com.cybetor.obvitro.plus

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.lang.ref.WeakReference

class FlutterPathActivity : FlutterActivity() {

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    // Registers a method channel named by the receiver on this engine
    fun String.channel(callHandler: (MethodCall, MethodChannel.Result) -> Unit) {
      MethodChannel(flutterEngine.dartExecutor, this).setMethodCallHandler(callHandler)
    }

    GeneratedPluginRegistrant.registerWith(flutterEngine)

    // The !! throws if the launching intent has no flutterPath string extra, so the activity
    // requires it.
    val initialPath: String = intent.getStringExtra("flutterPath")!!

    "com.obvitro.app/nav".channel(navCallback(initialPath, WeakReference(this)))

    "com.obvitro.app/auth".channel(authCallback())

    "com.obvitro.app/traktor".channel(traktorCallback)

    "com.obvitro.app/remote_config".channel(remoteConfigCallback)

    "com.obvitro.app/utils".channel(utilsCallback)
  }
}
