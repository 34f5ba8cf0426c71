package com.cybetor.obvitro.plus.utils

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.obvitro.base.App
import java.io.File
import java.io.Serializable

/**
 * Reads the image uris out of a share, open or pick intent and resolves them to local files.
 */
object ImageShareIntentHandler {

    /**
     * A local file path for an image, with the uri it came from (null for a camera shot).
     */
    data class UriResolution(val path: String, val uri: Uri?) : Serializable

    /**
     * Every image uri of the intent: EXTRA_STREAM (one or many), the clip data, else the data
     * uri. Duplicates are dropped, the order is kept.
     */
    @JvmStatic
    fun getUriFromIntent(intent: Intent?): List<Uri> {
        intent ?: return emptyList()
        // A LinkedHashSet drops repeated uris and keeps the order each was first seen.
        val result = LinkedHashSet<Uri>()
        try {
            // a share sends one or many; PhotoProcessStart.getPhoto/getMultiPhoto put them without an action
            when (val stream = intent.extras?.get(Intent.EXTRA_STREAM)) {
                is Uri -> result.add(stream)
                is List<*> -> result.addAll(stream.filterIsInstance<Uri>())
            }
        } catch (t: Throwable) {
            // a malformed extra leaves the other sources
        }
        // Clip data is read even when EXTRA_STREAM was present. Shares often carry the same uri in
        // both, and the set drops the repeat.
        intent.clipData?.let { clip ->
            for (i in 0 until clip.itemCount) {
                // Text-only clip items have no uri and are skipped.
                clip.getItemAt(i)?.uri?.let { result.add(it) }
            }
        }
        // The data uri is added as well, after the others.
        intent.data?.let { result.add(it) }
        return result.toList()
    }

    /**
     * The readable local file behind the uri (a file uri, or a media store entry), else null:
     * such uris have to be copied first.
     */
    @JvmStatic
    fun filePath(uri: Uri): String? {
        val path: String? = when (uri.scheme) {
            // A uri without a scheme is taken as a plain file path.
            ContentResolver.SCHEME_FILE, null -> uri.path
            ContentResolver.SCHEME_CONTENT -> try {
                // A provider without the DATA column gives index -1, and so null.
                @Suppress("DEPRECATION")
                App.the().contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
                    val column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
                }
            } catch (t: Throwable) {
                null
            }
            else -> null
        }
        if (path.isNullOrEmpty()) return null
        val file = File(path)
        // A path that exists but can't be read gives null as well, so the uri has to be copied.
        return if (file.isFile && file.canRead()) path else null
    }
}
