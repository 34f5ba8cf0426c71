/*
 * Runs a RequestBuilder on the IO dispatcher in the caller's scope and returns a Deferred holding
 * a parsed list, a single object or the raw JSONObject. Each deferred variant calls sync() first
 * and reads the JSON from its result. The private list and object variants turn any failure into
 * null unless throwOnError is set. contentJson sets a request body instead.
 */
package com.obvitro.extensions

import com.obvitro.mjolnir.ListRequest
import com.obvitro.mjolnir.ObjectRequest
import com.obvitro.mjolnir.RequestBuilder
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject

/**
 * The JSON array always passes through rb.declutter before ListRequest maps its elements to T.
 */
@Deprecated("Please use methods from XMjolnir.kt")
private inline fun <reified T> RequestBuilder.deferredListOf(throwOnError: Boolean = false, scope: CoroutineScope): Deferred<List<T>?> = scope.async(Dispatchers.IO) {
    return@async try { this@deferredListOf.sync().run { ListRequest.fromArray<T>(T::class.java, rb.declutter.jsonArray(suspendedJson(this))) as List<T> } } catch (t: Throwable) { if (throwOnError) throw t else null }
}

@Deprecated("Please use methods from XMjolnir.kt")
private inline fun <reified T> RequestBuilder.deferredObjectOf(throwOnError: Boolean = false, scope: CoroutineScope): Deferred<T?> = scope.async(Dispatchers.IO) {
    return@async try {
        this@deferredObjectOf.sync().run {
            // without a declutter the response is fetched by suspending, otherwise synchronously
            if (rb.declutter == null)
                ObjectRequest.fromJSON<T>(T::class.java, suspendedJson(this))
            else
                ObjectRequest.fromJSON<T>(T::class.java, rb.declutter.jsonObject(json()))
        }
    } catch (t: Throwable) {
        if (throwOnError) throw t else null
    }
}

@Deprecated("Please use methods from XMjolnir.kt")
fun RequestBuilder.deferredJson(scope: CoroutineScope): Deferred<JSONObject> = scope.async(Dispatchers.IO) {
    this@deferredJson.sync().run {
        suspendedJson(this)
    }
}

/**
 * Serializes any object with a fresh Gson into content, marks it as JSON and returns the same
 * builder so calls can chain.
 */
fun RequestBuilder.contentJson(any: Any) : RequestBuilder {
    content = Gson().toJson(any)
    content_type = "application/json"
    return this
}
