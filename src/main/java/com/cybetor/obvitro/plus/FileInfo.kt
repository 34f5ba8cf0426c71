/*
 * Holds a file path with width, height, and nullable takenAt and latlong values.
 */
package com.cybetor.obvitro.plus

internal data class FileInfo(val filePath: String,
                            val width: Int,
                            val height: Int,
                            val takenAt: Long?,
                            val latlong: FloatArray?)
