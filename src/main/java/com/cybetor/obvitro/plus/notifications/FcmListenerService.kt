/*
 * Handles Firebase Cloud Messaging callbacks. Each non-empty data payload is turned into JSON and
 * handed to FcmJob through a one-time WorkManager request that needs a network connection. A token
 * refresh re-registers with the ObviTro backend when an account exists. The companion keeps a
 * "registered" flag in app-private preferences, and its register and unregister calls run as IO
 * coroutines in GlobalScope that write that flag when they finish, so the flag shows whichever
 * write landed last.
 */
package com.cybetor.obvitro.plus.notifications

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.base.App
import com.obvitro.extensions.use
import com.obvitro.mjolnir.Crate
import com.obvitro.sdk.ObvitroApiV2
import com.obvitro.util.firebaseInstanceId
import com.obvitro.util.firebaseToken
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FcmListenerService : FirebaseMessagingService() {

    /**
     * The passed token is not used; registerWithObviTro() fetches the current one itself. Without an
     * account nothing is sent, and registration happens at sign-in instead.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "onNewToken - got new token")
        if (AccountUtils.hasAccount()) {
            registerWithObviTro()
            Log.d(TAG, "onTokenRefresh - registered token to ObviTro")
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Nothing is logged or scheduled while UserAgreementFragment.canIntoInternetz() returns
        // false.
        if (!UserAgreementFragment.canIntoInternetz()) return
        Log.d(TAG, "onMessageReceived @ " + Tools.getThreadSignature())
        Log.d(TAG, "from: " + message.from)
        val data = message.data

        // expects message payload is not empty
        // and contains the information expected by the FcmJob
        val scheduleJob: () -> Unit = {

            val crate = Crate()
            crate.write {
                // The whole data map is stored as one JSON string, so {type=x} becomes
                // {"type":"x"}; asDataForTask() then turns the crate into the worker's input data.
                putBigString("payload", Gson().toJson(data))
            }

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED) // MUST have internetz
                .setRequiresCharging(false)
                .build()

            val request = OneTimeWorkRequest.Builder(FcmJob::class.java)
                .addTag(FcmJob.TAG)
                .setInputData(crate.asDataForTask())
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance().enqueue(request)

        }

        // A message with only a notification part schedules no job; only its body is logged below.
        if (data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + data)

            try {
                scheduleJob()
                Log.d(TAG, "Scheduled a push job with payload")
            } catch (e: IllegalStateException) {
                // More than 100 active work submitted to single WorkManager API!!!
                // Let's cancel all ongoing jobs and reschedule
                if (e.message?.contains("100") == true) {
                    // This cancels every WorkManager job in the app, not only FcmJob ones, before
                    // the single retry. The case is picked only by "100" appearing in the
                    // exception message.
                    WorkManager.getInstance().cancelAllWork()
                    try {
                        scheduleJob()
                    } catch (ex: Throwable) {
                        // If the retry fails for any reason, the error goes to onSafeCalled and
                        // this payload is not scheduled.
                        App.delegate().onSafeCalled(ex)
                    }
                } else {
                    // Other IllegalStateExceptions are only logged. Exceptions of other types are
                    // not caught here.
                    Log.e(TAG, "Failed scheduling a push job with payload", e)
                }
            }
        }

        // Check if message contains a notification payload.
        message.notification?.let { Log.d(TAG, "Message Notification Body: " + it.body) }
    }

    companion object {

        const val TAG = "EEFirebase"

        internal fun prefs(): SharedPreferences {
            // All flag reads and writes in the companion go through this preferences file.
            return com.cybetor.obvitro.plus.App.the().getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE)
        }

        /**
         * This is false until a registration attempt has stored a result.
         */
        fun isRegisteredWithObviTro() = prefs().getBoolean("registered", false)

        fun registerWithObviTro() {

            GlobalScope.launch(Dispatchers.IO) {

                val token = firebaseToken()
                var registered: Boolean
                // An empty token only logs a warning. The call below checks for null alone.
                if (token.isNullOrEmpty()) {
                    Log.w(TAG, "registerWithObviTro -> No FCM token")
                }
                registered = false
                // hasAccount() is checked again inside the coroutine, when it actually runs.
                if (token != null && AccountUtils.hasAccount()) {
                    try {
                        // This stays false if registerPush throws, because the catch leaves the
                        // initial value.
                        registered = ObvitroApiV2.registerPush(token)
                        Log.d(TAG, "registered token")
                    } catch (e: Throwable) {
                        App.delegate().onSafeCalled(e)
                    }
                }

                // This is written on every attempt, including failures, so isRegisteredWithObviTro()
                // turns false after a failed re-registration.
                prefs().use { putBoolean("registered", registered) }
            }
        }

        fun unregisterFromObviTro() {

            GlobalScope.launch(Dispatchers.IO) {

                // A failure while reading the token is reported and treated as no token, so
                // clean-up continues.
                val token = try {
                    firebaseToken()
                } catch (e: Throwable) {
                    App.delegate().onSafeCalled(e)
                    null
                }
                if (token.isNullOrEmpty()) {
                    Log.w(TAG, "unregisterWithObviTro -> No FCM token")
                }
                try {
                    // The safe call skips deletion when no instance is returned. The backend is
                    // not contacted here; the token is only used for the warning above.
                    firebaseInstanceId()?.deleteInstanceId()
                } catch (e: Throwable) {
                    App.delegate().onSafeCalled(e)
                }
                // The flag is cleared even when deletion threw.
                prefs().use { putBoolean("registered", false) }
            }
        }
    }
}
