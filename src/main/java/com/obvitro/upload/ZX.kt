/*
 * Decodes image files into bitmaps and encodes bitmaps to JPEG through one shared Spectrum
 * instance. decodeBitmapSync decodes on the calling thread. load does the same decode on the IO
 * dispatcher and reports to a Picasso Target on the main thread. saveBitmap writes through the
 * locked stream helper, so the file is flushed and closed before it returns.
 */
package com.obvitro.upload

import android.graphics.Bitmap
import android.graphics.Point

import com.facebook.spectrum.BitmapTarget
import com.facebook.spectrum.DefaultPlugins
import com.facebook.spectrum.EncodedImageSink
import com.facebook.spectrum.EncodedImageSource
import com.facebook.spectrum.Spectrum
import com.facebook.spectrum.image.EncodedImageFormat
import com.facebook.spectrum.image.ImageSize
import com.facebook.spectrum.logging.SpectrumLogcatLogger
import com.facebook.spectrum.options.DecodeOptions
import com.facebook.spectrum.options.EncodeOptions
import com.facebook.spectrum.requirements.EncodeRequirement
import com.facebook.spectrum.requirements.ResizeRequirement
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ZX {

    /**
     * Created on first access and shared by every decode and encode in this object.
     */
    val spectrum: Spectrum by lazy {
        Spectrum.make(
                SpectrumLogcatLogger(4),
                DefaultPlugins.get()
        )
    }

    /**
     * Returns the decoded bitmap, or null if the target received none. A null size skips resizing;
     * otherwise the size is passed as an EXACT resize requirement, for example Point(200, 100).
     * Decode errors propagate to the caller.
     */
    @Throws(FileNotFoundException::class)
    fun decodeBitmapSync(file: File, bitmapSize: Point?): Bitmap? {
        val optionBuilder = DecodeOptions.Builder()

        bitmapSize?.let {
            optionBuilder.resize(
                    ResizeRequirement(
                            ResizeRequirement.Mode.EXACT,
                            ImageSize(bitmapSize.x, bitmapSize.y)
                    )
            )
        }

        val outputTarget = BitmapTarget()

        spectrum.decode(
                EncodedImageSource.from(file),
                outputTarget,
                optionBuilder.build(),
                "caller_context_decode"
        )

        return outputTarget.bitmap
    }

    /**
     * Returns true only when the file opened and the locked write finished; quality is the JPEG
     * quality of the lossy encode.
     */
    fun saveBitmap(bitmap: Bitmap, outputFilePath: String, quality: Int): Boolean {
        val optionsBuilder = EncodeOptions.Builder(
                EncodeRequirement(EncodedImageFormat.JPEG, quality, EncodeRequirement.Mode.LOSSY)
        )

        // A path that cannot be opened is logged and yields null instead of throwing.
        val outputStream: FileOutputStream? = (catching { FileOutputStream(outputFilePath) })

        // For a null stream the safe call skips useLocked and the elvis gives false; encode errors
        // inside the block are caught by useLocked, which also returns false.
        return outputStream?.useLocked { the ->
            spectrum.encode(
                    bitmap,
                    EncodedImageSink.from(the),
                    optionsBuilder.build(),
                    "caller_context_encode"
            )
        } ?: false
    }

    /**
     * Fire-and-forget: it runs in GlobalScope, so it is not tied to any caller lifecycle, and
     * width and height are always applied as an EXACT resize.
     */
    fun load(file: File, width: Int, height: Int, target: Target) {
        GlobalScope.launch(Dispatchers.IO) {
            val optionBuilder = DecodeOptions.Builder()

            optionBuilder.resize(
                    ResizeRequirement(
                            ResizeRequirement.Mode.EXACT,
                            ImageSize(width, height)
                    )
            )

            val outputTarget = BitmapTarget()

            // Decode failures are logged and swallowed; the empty target then routes to
            // onBitmapFailed below.
            catching {
                spectrum.decode(
                        EncodedImageSource.from(file),
                        outputTarget,
                        optionBuilder.build(),
                        "caller_context_decode"
                )
            }

            // The callbacks run on the main thread in a child coroutine, and success is reported
            // as loaded from disk.
            launch(Dispatchers.Main) {
                if (outputTarget.bitmap == null) {
                    target.onBitmapFailed(Exception("no bitmap sorry"), null)
                } else {
                    target.onBitmapLoaded(outputTarget.bitmap, Picasso.LoadedFrom.DISK)
                }
            }
        }
    }

}
