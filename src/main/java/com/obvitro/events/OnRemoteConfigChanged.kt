/*
 * Event carrying a single wasOngoing flag when remote configuration changes.
 */
package com.obvitro.events

data class OnRemoteConfigChanged(val wasOngoing: Boolean)
