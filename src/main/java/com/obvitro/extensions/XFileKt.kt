/*
 * Reads the whole file into memory and reads a Payload root from those bytes.
 */
@file:JvmName("XFileKt")

package com.obvitro.extensions

import com.obvitro.semtag.Payload
import java.io.File
import java.nio.ByteBuffer

fun File.toPayload(): Payload {
    val buffer = ByteBuffer.wrap(this.readBytes())
    return Payload.getRootAsPayload(buffer)
}
