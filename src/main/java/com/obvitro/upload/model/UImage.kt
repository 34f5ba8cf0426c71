/*
 * Keeps a Realm record of one image in a draft, with its file path, pixel size, aspect ratio,
 * upload flags and saved edit JSON. `create` gets a random id, marks the image rendered only if
 * the file exists, and then reads its size from disk. `createFast` takes the size from the caller
 * and does no IO. `getOpenEdit` parses the stored JSON each time it is called and returns null
 * when nothing usable is there.
 */
package com.obvitro.upload.model

import android.graphics.BitmapFactory
import android.text.TextUtils
import androidx.exifinterface.media.ExifInterface
import com.obvitro.sdk.OpenEdit
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.io.File
import java.util.UUID
import org.json.JSONObject

open class UImage : RealmObject() {

    companion object {

        const val SEMTAG_OPERATION_LIMIT = 4

        @Deprecated("this method is slow AF")
        fun create(filename: String, draftId: String): UImage {
            return UImage().also {
                it.id = UUID.randomUUID().toString()
                it.draftId = draftId
                it.filename = filename
                // Existence is checked only here; if the file is absent, width, height and ratio
                // stay 0.
                it.rendered = File(filename).exists()
                if (it.rendered) it.updateDimensions()
            }
        }

        /**
         * Create new Image w/o any extra IO, use it only if you trust yourself
         */
        fun createFast(filename: String, width: Int, height: Int, draftId: String): UImage {
            return UImage().also {
                it.id = UUID.randomUUID().toString()
                it.draftId = draftId
                it.filename = filename
                it.rendered = true
                it.width = width
                it.height = height
                // Int divided by Float gives a float ratio, so 4000x3000 becomes 1.333; a height
                // of 0 gives Infinity or NaN, not an exception.
                it.ratio = it.width / it.height.toFloat()
            }
        }
    }

    @PrimaryKey
    var id: String? = null

    @Required
    var draftId: String? = null

    var filename: String? = null

    var rendered: Boolean = false

    var width: Int = 0

    var height: Int = 0

    var ratio: Float = 0f

    var openEditJSON: String? = null

    var binaryId: String? = null

    var okToUpload: Boolean = false

    var isRemote = false

    fun cascadeDelete() {
        deleteFromRealm()
    }

    @Deprecated("this method is slow AF")
    fun updateDimensions() {
        // Only the file headers are decoded to get the size; `filename` must be set, or `!!`
        // throws.
        loadBitmapOptions(filename!!).apply {
            width = outWidth
            height = outHeight
            // lets get orientation
            val ORIENTATION_UNDEFINED = ExifInterface.BITS_PER_SAMPLE_RGB
            val orientation = ExifInterface(filename!!).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, 0
            )
            // rotated by 90 or 270 degrees: swap dimensions
            if (orientation == 6 || orientation == 8) {
                // `also` sets width to outHeight while height takes outWidth, so a sideways
                // 4000x3000 photo is stored as 3000x4000 with ratio 0.75.
                height = outWidth.also {
                    width = outHeight
                }
            }
            ratio = width / height.toFloat()
        }
    }

    fun loadBitmapOptions(filename: String): BitmapFactory.Options {
        return BitmapFactory.Options().apply {
            // With bounds-only decoding, `decodeFile` fills outWidth and outHeight without
            // allocating pixels.
            inJustDecodeBounds = true
            BitmapFactory.decodeFile(filename, this)
        }
    }

    fun getOpenEdit(): OpenEdit? {
        // Catching Throwable makes malformed JSON or a failing `fromJSON` return null, the same as
        // empty text.
        return try {
            if (TextUtils.isEmpty(openEditJSON)) {
                null
            } else {
                OpenEdit.fromJSON(JSONObject(openEditJSON))
            }
        } catch (e: Throwable) {
            null
        }
    }
}
