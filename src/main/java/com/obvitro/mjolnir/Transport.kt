/*
 * Storage backend contract that saves and loads named strings per crate, bracketed by begin/end
 * calls.
 */
package com.obvitro.mjolnir

interface Transport {

    fun beginWrite(crate: Crate)

    fun endWrite(crate: Crate)

    fun beginRead(crate: Crate)

    fun endRead(crate: Crate)

    fun putBigString(crate: Crate, key: String, value: String?)

    fun getBigString(crate: Crate, key: String): String?

    fun dispose(crate: Crate)

}
