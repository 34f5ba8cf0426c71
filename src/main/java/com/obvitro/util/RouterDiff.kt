/*
 * Plain data holder with an md5 string, a name and a list of path maps.
 */
package com.obvitro.util

internal class RouterDiff(val md5: String, val name: String, val paths: List<Map<String, Any>>)
