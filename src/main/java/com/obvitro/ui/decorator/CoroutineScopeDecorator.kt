package com.obvitro.ui.decorator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import mortar.MortarScope
import kotlin.coroutines.CoroutineContext

/**
 * Gives the screen's decorators a CoroutineScope on the main thread that lives as long as the
 * presenter's Mortar scope: leaving the scope cancels every coroutine launched in it.
 */
class CoroutineScopeDecorator : Deco(), CoroutineScope {

    /**
     * With a SupervisorJob, one failing child coroutine cancels neither its siblings nor the
     * scope.
     */
    private var job: Job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        // a scope entered again after an exit gets a fresh job
        if (!job.isActive) job = SupervisorJob()
    }

    override fun onExitScope() {
        // The job is cancelled before the super call; onEnterScope later replaces a cancelled job.
        job.cancel()
        super.onExitScope()
    }
}
