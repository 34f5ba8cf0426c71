/*
 * Answers the Flutter screens' method-channel calls. Each value here is a handler that takes a
 * MethodCall and its MethodChannel.Result, switches on the method name and answers once per call.
 * The navigation handler holds its activity only weakly, so a handler that outlives the screen
 * finds null and does nothing. Sign-in runs the blocking API call on a new thread and posts the
 * answer back to the main looper. The other calls answer at once on the calling thread, passing
 * through values from the account store, Traktor, remote config and the app delegate.
 */
package com.cybetor.obvitro.plus

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.cybetor.obvitro.plus.navi.Navigate
import com.cybetor.obvitro.plus.notifications.FcmListenerService
import com.obvitro.sdk.Account
import com.obvitro.sdk.ObvitroApiV2
import com.obvitro.traktor.Traktor
import com.obvitro.util.RemoteConfig
import com.obvitro.util.deviceUUID

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject

import java.lang.ref.WeakReference

/**
 * Handlers of the method channels FlutterPathActivity opens for the Flutter screens. Every call is
 * answered: with a value, with null when there is nothing to return, or as not implemented for a
 * method the channel doesn't know.
 */

/**
 * "com.obvitro.app/nav": "initialPath" answers the path the screen was opened with; "navigate"
 * (argument: a route path) opens that route natively; "close" finishes the Flutter screen.
 */
fun navCallback(initialPath: String, activityRef: WeakReference<Activity>): (MethodCall, MethodChannel.Result) -> Unit = { call, result ->
    when (call.method) {
        "initialPath" -> result.success(initialPath)
        "navigate" -> {
            // The activity may already be collected when Dart calls, since the reference is weak.
            // A missing, non-string or blank path is ignored in the same way.
            val activity = activityRef.get()
            val path = call.arguments as? String
            if (activity != null && !path.isNullOrBlank()) {
                // This screen has no navigation decorator on its bus, so the route's screen is
                // started here as the decorator starts it.
                val route = Navigate.from(activity).to(path).build().route()
                activity.startActivity(com.obvitro.base.App.delegate().intentMain(activity).putExtras(route))
            }
            // The call is answered with null whether or not a screen was started, so the Dart side
            // gets no signal when navigation is skipped.
            result.success(null)
        }
        "close" -> {
            // Finishing is skipped when the activity was already collected, but the call is still
            // answered.
            activityRef.get()?.finish()
            result.success(null)
        }
        else -> result.notImplemented()
    }
}

/**
 * "com.obvitro.app/auth": "account" answers the signed-in account as JSON (null when signed out);
 * "login" (arguments: a map with "username" and "password") signs in by email and password through
 * ObvitroApiV2.login, off the main thread, and answers the account as JSON, or the API's error;
 * "signedIn" (argument: the API's sign in response as JSON) makes that account the signed-in one;
 * "signOut" forgets it. A sign-in registers the device's push token (FcmListenerService).
 */
fun authCallback(): (MethodCall, MethodChannel.Result) -> Unit = { call, result ->
    when (call.method) {
        "login" -> {
            val args = call.arguments as? Map<*, *>
            // The result is posted back through this handler because Flutter expects results to be
            // delivered on the platform's main thread.
            val main = Handler(Looper.getMainLooper())
            // Login is a blocking network call, so it runs on its own thread rather than the one
            // the channel calls on.
            Thread {
                try {
                    // A missing username or password reaches the API as null, so the check is left
                    // to ObvitroApiV2.login.
                    val account = ObvitroApiV2.login(args?.get("username") as? String, args?.get("password") as? String)
                    val json = account.toJSON(JSONObject()).toString()
                    // The push token is registered only after login has returned an account, and
                    // before Dart is told of the success.
                    FcmListenerService.registerWithObviTro()
                    main.post { result.success(json) }
                } catch (t: Throwable) {
                    // Any throwable, including one from turning the account into JSON, becomes a
                    // channel error with code "login" and the throwable's message.
                    main.post { result.error("login", t.message, null) }
                }
            }.start()
        }
        "account" -> result.success(try {
            AccountUtils.account()?.toJSON(JSONObject())?.toString()
        } catch (t: Throwable) {
            // A failure while reading or serializing the account is reported and answered as null,
            // which Dart cannot tell apart from being signed out.
            com.obvitro.base.App.delegate().onSafeCalled(t)
            null
        })
        "signedIn" -> {
            val signedIn = try {
                // A non-string argument fails this cast and, like malformed JSON, ends up in the
                // catch below.
                val json = JSONObject(call.arguments as String)
                AccountUtils.setAccount(Account.fromAPI(json, null))
                true
            } catch (t: Throwable) {
                com.obvitro.base.App.delegate().onSafeCalled(t)
                false
            }
            // Registration happens only when the account was stored, so a failed sign-in sends no
            // token.
            if (signedIn) FcmListenerService.registerWithObviTro()
            // Dart always gets true or false here, never a channel error.
            result.success(signedIn)
        }
        "signOut" -> {
            AccountUtils.setAccount(null)
            result.success(null)
        }
        else -> result.notImplemented()
    }
}

/**
 * "com.obvitro.app/traktor": "event" (arguments: a map with the event "name" and its "params")
 * sends the event through Traktor like the native screens do.
 */
val traktorCallback: (MethodCall, MethodChannel.Result) -> Unit = { call, result ->
    when (call.method) {
        "event" -> {
            val args = call.arguments as? Map<*, *>
            val name = args?.get("name") as? String
            // Without a string name nothing is sent, but the call is still answered with success.
            if (name != null) {
                // The parameters are added before dispatch, and entries whose key is not a String
                // are dropped.
                val event = Traktor.event(null, name)
                (args?.get("params") as? Map<*, *>)?.forEach { (key, value) ->
                    if (key is String) event.param(key, value)
                }
                event.dispatch()
            }
            result.success(null)
        }
        else -> result.notImplemented()
    }
}

/**
 * "com.obvitro.app/remote_config": "all" answers every remote config value; "get" (argument: a
 * key) answers one of them, null when unknown.
 */
val remoteConfigCallback: (MethodCall, MethodChannel.Result) -> Unit = { call, result ->
    when (call.method) {
        "all" -> result.success(RemoteConfig.getConfigMap())
        "get" -> result.success(RemoteConfig.getConfigMap()[call.arguments as? String])
        else -> result.notImplemented()
    }
}

/**
 * "com.obvitro.app/utils": "uuid" answers the device id, "versionName" the app version.
 */
val utilsCallback: (MethodCall, MethodChannel.Result) -> Unit = { call, result ->
    when (call.method) {
        "uuid" -> result.success(deviceUUID())
        "versionName" -> result.success(com.obvitro.base.App.delegate().versionName)
        else -> result.notImplemented()
    }
}
