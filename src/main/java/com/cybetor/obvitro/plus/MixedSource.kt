/*
 * Serializable pair of a file path and the tracking source label for that file.
 */
package com.cybetor.obvitro.plus

import java.io.Serializable

internal data class MixedSource(val filePath: String, val source: String) : Serializable
