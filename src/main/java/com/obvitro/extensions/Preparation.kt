package com.obvitro.extensions

/**
 * A transaction that has work to do before it can run; [executeForUpload] calls [prepare] in place
 * of running it, and prepare runs it when ready.
 */
interface Preparation {
    /**
     * prepare must run the transaction once it is ready, because executeForUpload does not run it.
     */
    fun prepare()
}
