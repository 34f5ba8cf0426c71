package com.obvitro.mjolnir

import androidx.work.Data
import java.util.UUID

/**
 * A crate pairs a uuid with key/value items; the uuid is what the transport uses to find big
 * strings stored outside the items.
 */
class Crate(val uuid: String = UUID.randomUUID().toString(),
            val items: HashMap<String, Any> = HashMap(),
            val transport: Transport = SharedPreferencesTransport()) {

    companion object {
        const val JAVA_CLASS_NAME = "java_class_name"
        const val TASK_UUID = "task_uuid"
    }

    operator fun set(key: String, value: Any?) {
        // Null values are dropped rather than stored, so a later get returns null for them all the
        // same.
        if (value == null) {
            log("skipping putting key=$key, value is empty")
            return
        } else {
            log("putting key=$key")
        }

        items[key] = value
    }

    operator fun <T> get(key: String) = run {
        log("getting key=$key")
        // Unchecked cast: a wrong T fails only where the caller uses the value, not here.
        items[key] as T?
    }

    fun putBigString(key: String, value: String?) {
        // Big strings go through the transport instead of the items, so they never count toward
        // the Data size.
        transport.putBigString(this, key, value)
    }

    fun getBigString(key: String) = transport.getBigString(this, key)

    /**
     * Signals to the transport that nobody is going to pick up
     * the data stored for this crate anymore.
     */
    fun dispose() {
        log("disposing crate $uuid")
        transport.dispose(this)
    }

    /**
     * To be used to convert Crates into Workers
     *
     * pass the task to put its fully qualified class name
     * inside the Data so it can be extracted on the receiving side
     *
     * @param task optional parameter, its class name is stored under [JAVA_CLASS_NAME]
     */
    fun asDataForTask(task: Any? = null): Data {
        val result = Data.Builder()

        task?.run {
            // Only set when a task is given; the worker side looks the class up by this key.
            result.putString(JAVA_CLASS_NAME, task.javaClass.name)
        }

        result.putString(TASK_UUID, uuid)
        // Items are copied after the reserved keys, so an item named like one of them overwrites
        // it.
        result.putAll(items)

        return result.build()
    }

    fun write(block: Crate.() -> Unit) {
        // If block throws, endWrite is never called.
        transport.beginWrite(this)
        block()
        transport.endWrite(this)
    }

    fun <T> read(block: Crate.() -> T): T? {
        // If block throws, endRead is skipped and nothing is returned.
        transport.beginRead(this)
        val result = block()
        transport.endRead(this)
        return result
    }
}
