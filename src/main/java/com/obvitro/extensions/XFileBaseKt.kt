/*
 * Turns a File into a file-scheme Uri through Uri.fromFile.
 */
package com.obvitro.extensions

import android.net.Uri
import java.io.File

fun File.asUri(): Uri = Uri.fromFile(this)
