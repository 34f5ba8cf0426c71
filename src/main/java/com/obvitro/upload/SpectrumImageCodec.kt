package com.obvitro.upload

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Decodes photos for editing at a bounded size, off the main thread.
 */
object SpectrumImageCodec {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Decodes [file] to fit within maxWidth x maxHeight (keeping its aspect ratio; a smaller photo
     * keeps its size) and hands the bitmap to [target] on the main thread, or the failure.
     * Hold on to the target until then.
     */
    fun load(file: File, maxWidth: Int, maxHeight: Int, target: Target) {
        // Runs on the caller's thread, before the decode thread starts.
        target.onPrepareLoad(null)
        // Each call gets its own thread.
        thread(name = "SpectrumImageCodec") {
            try {
                val bitmap = decode(file, maxWidth, maxHeight)
                mainHandler.post { target.onBitmapLoaded(bitmap, Picasso.LoadedFrom.DISK) }
            } catch (t: Throwable) {
                // Errors such as OutOfMemoryError are wrapped, since onBitmapFailed takes an
                // Exception.
                val e = t as? Exception ?: IOException(t)
                mainHandler.post { target.onBitmapFailed(e, null) }
            }
        }
    }

    private fun decode(file: File, maxWidth: Int, maxHeight: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        // The bounds come back non-positive for a file that BitmapFactory cannot read.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("cannot decode $file")

        // the largest power of two that still leaves the image at least as big as the bounds
        var sample = 1
        // For example, 4000x3000 into 1000x1000: sample 2 gives 2000x1500, while 4 would give 750
        // rows, which is too short, so 2 is kept.
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2
        }
        val options = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val decoded = BitmapFactory.decodeFile(file.absolutePath, options)
                ?: throw IOException("cannot decode $file")

        // The exact fit is done afterwards; in the example, a scale of 0.5 gives 1000x750.
        val scale = minOf(maxWidth.toFloat() / decoded.width, maxHeight.toFloat() / decoded.height)
        if (scale >= 1f) return decoded
        val scaled = Bitmap.createScaledBitmap(decoded,
                maxOf(1, (decoded.width * scale).toInt()), maxOf(1, (decoded.height * scale).toInt()), true)
        // createScaledBitmap may return the same bitmap, which must then stay unrecycled.
        if (scaled !== decoded) decoded.recycle()
        return scaled
    }
}
