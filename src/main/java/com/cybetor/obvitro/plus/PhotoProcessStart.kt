package com.cybetor.obvitro.plus

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.exifinterface.media.ExifInterface

import com.obvitro.filters.FileUtils
import com.obvitro.indexer.transaction.MeasureTransaction

import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal fun Bundle.putState(state: State) {
    state.cameraCaptureLocation?.run { putString(PhotoProcessStart.KEY_SAVED_CAPTURE_LOCATION, absolutePath) }
    // Zero is treated as no source and is not written, so a restored bundle lacks the key.
    state.photoSource.let { if (it != 0) putInt(PhotoProcessStart.KEY_SAVED_PHOTO_SOURCE, it) }
    state.trackPhotoSource?.run { putString(PhotoProcessStart.KEY_SAVED_TRACK_PHOTO_SOURCE, this) }
}

/**
 * Returns null both when the key is absent and when the extra has another type.
 */
internal inline fun <reified T> Intent.get(key: String): T? = if (hasExtra(key)) getSerializableExtra(key) as? T else null

internal suspend fun resolveRemoteUri(uri: Uri): String? = withContext(Dispatchers.IO) {
    var input: InputStream? = null
    var output: OutputStream? = null
    return@withContext try {
        val file = FileUtils.getNewPhotoInternalFolder(App.the())
        // A provider that yields no stream returns null before any output stream is opened.
        input = App.the().contentResolver.openInputStream(uri) ?: return@withContext null
        output = BufferedOutputStream(FileOutputStream(file))
        // If the coroutine is cancelled mid-copy, the copy stops early and the partial file's path
        // is still returned.
        input.weaveTo(output)
        file.absolutePath
    } catch (e: Exception) {
        Log.e("PhotoProcessStart", "Failed to getInternetFile. ", e)
        null
    } finally {
        try {
            input?.close()
        } catch (ignore: Throwable) {
            com.obvitro.base.App.delegate().onSafeCalled(ignore)
        }
        // Flush and close sit in their own try so a failure closing the input cannot skip them.
        try {
            output?.flush()
            output?.close()
        } catch (ignore: Throwable) {
            com.obvitro.base.App.delegate().onSafeCalled(ignore)
        }
    }
}

// Copies the stream to the output for as long as the calling coroutine stays active
suspend fun InputStream.weaveTo(output: OutputStream) {
    val buffer = ByteArray(8 * 1024)
    while (coroutineContext.isActive) {
        val count = read(buffer)
        // Checks activity again after the read so no bytes are written once the coroutine has been
        // cancelled.
        if (count != -1 && coroutineContext.isActive) output.write(buffer, 0, count) else break
    }
}

private fun String.log() = Log.d("PhotoProcessStart", this)

internal suspend fun String.asExifInfo(): FileInfo = withContext(Dispatchers.IO) {
    val exifInterface = try {
        ExifInterface(this@asExifInfo)
    } catch (ignore: Throwable) {
        com.obvitro.base.App.delegate().onSafeCalled(ignore)
        null
    }
    // Each EXIF step fails on its own, so a broken tag gives a null timestamp rather than aborting
    // the result.
    val dateStr = try {
        exifInterface?.getAttribute(ExifInterface.TAG_DATETIME)
    } catch (ignore: Throwable) {
        com.obvitro.base.App.delegate().onSafeCalled(ignore)
        null
    }
    val timestamp = try {
        MeasureTransaction.figureOutDate(dateStr)
    } catch (ignore: Throwable) {
        com.obvitro.base.App.delegate().onSafeCalled(ignore)
        null
    }
    val latLong = FloatArray(2)
    val hasLatLon = exifInterface?.getLatLong(latLong) ?: false
    val options = loadBitmapOptions(this@asExifInfo)
    var imageWidth = options.outWidth
    var imageHeight = options.outHeight
    val orientation = exifInterface?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
    // Orientations 6 and 8 are 90° rotations, so a 4000x3000 stored image reports 3000x4000.
    if (orientation == 6 || orientation == 8) {
        val w = imageWidth
        val h = imageHeight
        imageWidth = h
        imageHeight = w
    }
    FileInfo(this@asExifInfo, imageWidth, imageHeight, timestamp, if (hasLatLon) latLong else null)
}

private fun loadBitmapOptions(filename: String): BitmapFactory.Options {
    val options = BitmapFactory.Options()
    // Reads only the header for dimensions; no pixel memory is allocated.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(filename, options)
    return options
}
