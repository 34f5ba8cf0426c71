package com.cybetor.obvitro.plus.notifications

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obvitro.base.App
import com.obvitro.mjolnir.asCrate
import com.obvitro.ui.push.NewsPushHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Shows the notification of a push message: a news push or an activity / rich one. FcmListenerService schedules it with the message's data
 * map stored as JSON under "payload" in the crate; it runs once a network is there, since the
 * notification may load pictures.
 */
class FcmJob(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        const val TAG = "FcmJob"
    }

    override fun doWork(): Result {
        // Input that did not come from a crate can never succeed.
        val crate = inputData.asCrate() ?: return Result.failure()

        try {
            // The payload is the data map as JSON; an empty one cannot produce a notification.
            val payload = crate.read { getBigString("payload") }
            if (payload.isNullOrEmpty()) {
                Log.w(TAG, "push job without payload")
                return Result.failure()
            }

            // A payload of JSON null gives a null map. That means an empty bundle, which goes to
            // the rich handler.
            val data: Map<String, String>? = Gson().fromJson(payload, object : TypeToken<Map<String, String>>() {}.type)
            val extras = Bundle()
            // Values are put as strings, matching the extras of a push.
            data?.forEach { (key, value) -> extras.putString(key, value) }

            // a news push carries its news under "payload" (NewsPushHandler), the others their
            // notification under "json"
            if (extras.containsKey("payload")) NewsPushHandler.with(extras).build(applicationContext).notification()
            else RichNotificationHandler(applicationContext, extras).buildAndNotify()
            return Result.success()
        } catch (t: Throwable) {
            App.delegate().onSafeCalled(t)
            return Result.failure()
        } finally {
            // nobody picks the payload up after this run
            crate.dispose()
        }
    }
}
