/*
 * Carries PersistentTask instances through WorkManager. buildRequest writes a task into a new
 * Crate, turns it into Data tagged with the task's class name, and builds a one-time request that
 * needs a network connection. doWork reverses this: it rebuilds the crate, creates the named class
 * by reflection, reads the fields back and runs the task. The crate is disposed after success,
 * after failure, or when the task can't be created.
 */
package com.obvitro.mjolnir

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obvitro.base.App
import com.obvitro.util.Cannon

class PersistentWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {

    companion object {
        const val TAG = "mjolnir"

        /**
         * If any step throws, the error goes to onSafeCalled and null is returned, so
         * PersistentTask.start enqueues nothing.
         */
        @SuppressLint("RestrictedApi")
        fun buildRequest(task: PersistentTask): WorkRequest? {
            return try {
                val crate = Crate()

                // write wraps Cannon.implode between the transport's beginWrite and endWrite, so
                // the whole task is written inside one write session.
                crate.write {
                    Cannon.implode(crate, task)
                }

                // then storing the task's class name inside the Data object
                // after the task has been written with all its fields
                val data = crate.asDataForTask(task)

                // This size check runs only in non-release builds; if serialization fails, the
                // error is logged and the request is still built.
                if (!App.isRelease()) {
                    // throws if the serialized data exceeds the maximum Data size
                    try {
                        Data.toByteArray(data)
                    } catch (t: Throwable) {
                        log("${task::class.java.simpleName} to big to serialize", t)
                    }
                }

                return OneTimeWorkRequest.Builder(PersistentWorker::class.java)
                        .setConstraints(Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .setRequiresCharging(false)
                                .build()
                        )
                        .addTag(TAG)
                        .setInputData(data)
                        .build()
            } catch (t: Throwable) {
                App.delegate().onSafeCalled(t)
                null
            }
        }
    }

    override fun doWork(): ListenableWorker.Result {
        val crate = inputData.asCrate()
        return if (crate == null) {
            ListenableWorker.Result.failure()
        } else {
            val task = try {
                // A missing class name, an unknown class or one that isn't a PersistentTask all
                // throw here and yield null.
                val clazz = Class.forName(inputData.getString(Crate.JAVA_CLASS_NAME))
                clazz.newInstance() as PersistentTask
            } catch (t: Throwable) {
                App.delegate().onSafeCalled(t)
                null
            }

            if (task == null) {
                // disposing of crates
                // we can not recover from by restarting the job
                crate.dispose()
                ListenableWorker.Result.failure()
            } else {
                val result = try {
                    // read wraps Cannon.explode between beginRead and endRead, so the task's
                    // fields are restored before doWork runs.
                    crate.read {
                        Cannon.explode(crate, task)
                    }

                    // Exceptions thrown while reading are reported and turned into failure by the
                    // elvis operator below.
                    task.doWork()
                } catch (t: Throwable) {
                    App.delegate().onSafeCalled(t)
                    null
                } ?: ListenableWorker.Result.failure()

                // Success and failure end this work request, so the crate's stored data is
                // released.
                when (result) {
                    ListenableWorker.Result.success() -> crate.dispose()
                    ListenableWorker.Result.failure() -> crate.dispose()
                    else -> {
                        // a retry keeps the same inputData,
                        // so the crate is kept for the next run
                    }
                }
                result
            }
        }
    }
}
