/*
 * Collects the string entries of a named JSON array, giving an empty list when it is absent;
 * entries that throw are reported and skipped.
 */
package com.obvitro.extensions

import com.obvitro.base.App
import org.json.JSONObject

fun JSONObject.getStringArray(name: String): ArrayList<String> {
    val result = ArrayList<String>()
    optJSONArray(name)?.also { arr ->
        val size = arr.length()
        for (n in 0 until size) {
            try {
                result.add(arr.getString(n))
            } catch (t: Throwable) {
                App.delegate().onSafeCalled(t)
            }
        }
    }
    return result
}
