/*
 * Keeps one UI observer supplied with a mission. enter delivers any cached copy at once, then
 * fetches a fresh one on an IO coroutine. On success it delivers that copy on the main thread and
 * pushes it back into MissionsStorage. exit cancels the fetch and drops the observer, which is
 * held only weakly.
 */
package com.obvitro.observable

import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.storage.MissionsStorage
import com.obvitro.base.App
import com.obvitro.extensions.suspendedJson
import com.obvitro.mjolnir.Account
import com.obvitro.mjolnir.ObjectRequest
import com.obvitro.sdk.ObviTro
import com.obvitro.sdk.Mission
import com.obvitro.ui.decorator.Deco
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ObservableMission2(coordinatorInstigator: Deco.DataCoordinatorInstigator, missionId: String) {

    val ref = WeakReference(coordinatorInstigator)

    val missionId: String
    var mission: Mission? = null
    var ongoing: Job? = null

    init {
        this.missionId = missionId
    }

    fun enter() {
        mission = MissionsStorage.getInstance().get(missionId)

        mission?.let { ref.get()?.onDataProvided(this, it) }

        // Failures in fetching or parsing are passed to the app delegate and yield null, so no
        // update is delivered.
        ongoing = GlobalScope.launch(Dispatchers.IO) {
            val mission = try {
                val request = ObviTro.mission(missionId).with(AccountUtils.compactAccount() as Account).sync()
                val declutter = request.rb.declutter
                val decluttered = if (declutter == null) request.suspendedJson() else declutter.jsonObject(request.json())
                ObjectRequest.fromJSON(Mission::class.java, decluttered) as Mission
            } catch (e: Throwable) {
                App.delegate().onSafeCalled(e)
                null
            }

            mission?.let {
                this@ObservableMission2.mission = it
                // Overrides the parsed id with the requested one before delivery and caching.
                this@ObservableMission2.mission?.id = missionId
                // Launched as a child of the IO job, so cancelling that job in exit also stops
                // this delivery.
                launch(Dispatchers.Main) {
                    try {
                        this@ObservableMission2.mission?.let {
                            ref.get()?.onDataProvided(this@ObservableMission2, it)
                            MissionsStorage.getInstance().push(it)
                        }
                    } catch (e: Throwable) {
                        App.delegate().onSafeCalled(e)
                    }
                }
            }
        }
    }

    fun exit() {
        ongoing?.cancel()
        ongoing = null
        ref.clear()
    }
}
