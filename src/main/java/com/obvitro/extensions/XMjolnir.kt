package com.obvitro.extensions

import com.obvitro.mjolnir.SyncClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The blocking [SyncClient.json] call, made on the IO dispatcher so that the caller only suspends.
 * Errors are thrown to the caller.
 */
suspend fun SyncClient.suspendedJson(): JSONObject = withContext(Dispatchers.IO) {
    json()
}

/**
 * Its own JVM name, because on the JVM both forms take a SyncClient.
 */
@JvmName("suspendedJsonOf")
suspend fun suspendedJson(client: SyncClient): JSONObject = client.suspendedJson()

/**
 * The response's value at the request's json path (the whole response when it has none); a
 * JSONObject or a JSONArray.
 */
suspend fun suspendedJsonFromPath(client: SyncClient): Any? {
    val json = client.suspendedJson()
    // With no path, the whole response is returned.
    val path = client.rb.declutter?.path ?: return json
    var node: Any? = json
    // Empty segments are skipped. For example, "data.items" reads json["data"]["items"]. A missing
    // key, or a step into a value that is not an object, gives null.
    for (key in path.split(".").filter { it.isNotEmpty() }) {
        node = (node as? JSONObject)?.opt(key) ?: return null
    }
    return node
}
