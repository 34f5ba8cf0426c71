package com.obvitro.extensions

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch

/**
 * Provides a suspending [getter][get] for a value that becomes available at some later point
 * through its [setter][set].
 *
 * [CancellationException][java.util.concurrent.CancellationException] will be thrown to pending
 * getters whenever the provided scope is cancelled.
 *
 * ---
 * Getters waiting for a value receive the first non-null value that is set. Later non-null setter
 * calls replace the value handed to subsequent getters.
 *
 * @see set
 * @see get
 */
@Suppress("unused")
class SuspendedVariable<T>(scope:CoroutineScope? = GlobalScope) {

    var scope:CoroutineScope? = scope
    private var actor:SendChannel<Op<T>>? = null

    /**
     * @warning May produce instant [CancellationException][java.util.concurrent.CancellationException]
     * if `this` [CoroutineScope] was cancelled at the time this method was called.
     */
    fun set(value:T) {
        // Each call launches its own coroutine, so sends from separate set calls are not ordered
        // relative to each other. Once the actor has torn down, actor is null and the value is
        // dropped.
        scope?.launch { actor?.send(Op.Set(value)) }
    }

    /**
     * @warning Will result in infinite suspension if [set] method was never called or never
     * called within the remaining lifetime of `this` [SuspendedVariable] owning [CoroutineScope].
     *
     * @warning Will result in [CancellationException][java.util.concurrent.CancellationException]
     * at the time `this` [SuspendedVariable] owning [CoroutineScope] was cancelled.
     *
     * @return When non-null - value provided inside [set] call, otherwise none at all.
     */
    suspend fun get():T? {
        return CompletableDeferred<T?>().let {
            // When actor is null the deferred is never completed, so await below suspends until
            // the caller's own job is cancelled.
            actor?.send(Op.Get(it))
            return@let it
        }.await()
    }

    private fun tearDown() {
        actor = null
        scope = null
    }

    /**
     * @param scope [GlobalScope][kotlinx.coroutines.GlobalScope] by default
     */
    init {
        // The actor processes one Op at a time, so waitingQueue and value are only touched from
        // this single coroutine and need no locking.
        @Suppress("EXPERIMENTAL_API_USAGE")
        actor = scope?.actor {
            val waitingQueue = ArrayList<CompletableDeferred<T?>>()
            var value:T? = null
            try {
                for (it in channel) {
                    when (it) {
                        is Op.Set -> {
                            // A null set clears the stored value, so later getters queue again
                            // until the next non-null set.
                            value = it.value
                            if (value != null) {
                                //a non-null value has arrived, signal pending getters
                                waitingQueue.forEach {
                                    it.complete(value)
                                }
                                // Cleared so a later set does not complete the same deferreds
                                // again.
                                waitingQueue.clear()
                            }
                        }
                        is Op.Get -> {
                            if (value != null) {
                                it.deferred.complete(value)
                            } else {
                                waitingQueue.add(it.deferred)
                            }
                        }
                    }
                }
            } catch (cancellation:CancellationException){
                // Pending getters are failed rather than left suspended forever when the scope is
                // cancelled.
                waitingQueue.forEach {
                    it.completeExceptionally(cancellation)
                }
            }
            //cleaning up due to either CancellationException or the channel being closed
            waitingQueue.clear()
            // Nulling actor and scope makes later set calls no-ops and later get calls suspend
            // without a reply.
            tearDown()
        }
    }

    private sealed class Op<T> {
        class Set<T>(val value:T):Op<T>()
        class Get<T>(val deferred: CompletableDeferred<T?>) : Op<T>()
    }
}
