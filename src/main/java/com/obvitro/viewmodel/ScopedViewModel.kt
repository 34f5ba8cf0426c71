package com.obvitro.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * A ViewModel that is also a CoroutineScope on the main thread; every coroutine it launched is
 * cancelled when the ViewModel is cleared.
 */
abstract class ScopedViewModel : ViewModel(), CoroutineScope {

    /**
     * This is a plain Job, not a supervisor: one child's failure cancels the job and every other
     * coroutine of this model.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCleared() {
        super.onCleared()
        // After this, any coroutine launched in this scope is cancelled at once.
        job.cancel()
    }
}
