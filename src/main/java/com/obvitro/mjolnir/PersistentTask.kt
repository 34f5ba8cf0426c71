package com.obvitro.mjolnir

import androidx.work.ListenableWorker
import androidx.work.WorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class PersistentTask {

    var data : Any? = null
    var reason : Throwable? = null
    var result : ListenableWorker.Result? = null

    /**
     * Runs on the worker thread; the callbacks are only posted to the main thread, so they may run
     * after this returns.
     */
    fun doWork() : ListenableWorker.Result {
        GlobalScope.launch(Dispatchers.Main) {
            onStart()
        }

        return try {
            data = execute()

            GlobalScope.launch(Dispatchers.Main) {
                onSuccess()
            }

            // data is assigned before the success callback is posted, so onSuccess can read it.
            result = ListenableWorker.Result.success()
            ListenableWorker.Result.success()

        } catch (t: Throwable) {
            reason = t
            // The subclass picks the result from the error, for example RETRY, which keeps the
            // crate for another run.
            result = onError(t)

            GlobalScope.launch(Dispatchers.Main) {
                onFailure()
            }

            result!!
        }
    }

    /**
     * Performs all the necessary actions that will be considered
     * to be described by the "task" itself.
     * This method will be called in background, no heavy work on the UI thread
     */
    @Throws(Throwable::class)
    open fun execute() : Any? {
        // Subclasses must override; the base version always ends in onError.
        throw IllegalStateException("Method not implemented")
    }

    protected open fun onError(t: Throwable) = ListenableWorker.Result.failure()

    open fun start() {
        GlobalScope.launch(Dispatchers.IO) {
            // A null request means building failed and was already reported, so nothing is
            // enqueued.
            PersistentWorker.buildRequest(this@PersistentTask)?.run {
                WorkManager.getInstance().enqueue(this)
            }
        }
    }

    /** All functions down below are called on the main thread */

    open fun onStart() {}
    open fun onSuccess() {}
    open fun onFailure() {}
}
