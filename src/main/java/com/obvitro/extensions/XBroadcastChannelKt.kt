package com.obvitro.extensions

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * Each event cancels the one still waiting, so only the last of a burst runs. Returns the channel
 * once the subscription ends and all launched actions finish.
 */
suspend fun <E : Any> BroadcastChannel<E>.consumeDebounced(timeout: Long, action: suspend (E) -> Unit) = coroutineScope {
    var subscriptionJob: Job? = null
    var lastEventTime = System.currentTimeMillis()
    with(openSubscription()) {
        consumeEach { event ->
            val newEventTime = System.currentTimeMillis()
            val diff = newEventTime - lastEventTime
            // a newer event replaces the one still waiting
            subscriptionJob?.cancel()
            if (!isClosedForReceive) {
                subscriptionJob = launch {
                    // The wait is the rest of the timeout after the last delivered event, e.g. timeout 300 and gap
                    // 100 waits 200 ms. A gap of 300 or more runs at once.
                    if (diff < timeout)
                        delay(max(timeout - diff, 0))
                    action(event)
                    // Set only after the action runs, so cancelled events never move the reference
                    // time.
                    lastEventTime = newEventTime
                }
            }
        }
    }
    this@consumeDebounced
}
