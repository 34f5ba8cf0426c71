package com.obvitro.ui.decorator

import android.provider.MediaStore
import com.cybetor.obvitro.plus.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mortar.MortarScope

/**
 * Provides the most recent photos of the camera roll, newest first, read straight from the
 * MediaStore: the list prefetched at app start right away, then a fresh read. [fetchJob] is the
 * read in progress; it is complete once the data has been provided.
 */
class RollDataFallbackCoordinator : Deco() {

    var fetchJob: Job? = null
        private set

    /**
     * The decorator is looked up on first use; without a CoroutineScopeDecorator the cast throws.
     */
    private val decoratorScope: CoroutineScopeDecorator by lazy {
        decorators.getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator
    }

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        // The read runs in the decorator's scope and is cancelled on exit, so it never provides
        // data to a screen that is gone.
        fetchJob = decoratorScope.launch {
            // The prefetched list shows first; the fresh read then replaces it as the latest
            // provided data.
            prefetched?.let { decorators.onDataProvided(this@RollDataFallbackCoordinator, it) }
            val photos = recentPhotos()
            // The fresh read is kept, so the next screen starts from it.
            prefetched = photos
            decorators.onDataProvided(this@RollDataFallbackCoordinator, photos)
        }
    }

    override fun onExitScope() {
        fetchJob?.cancel()
        fetchJob = null
        super.onExitScope()
    }

    companion object {

        const val SOURCE = "recent"

        /**
         * Volatile, because it is written from IO threads and read from the screen's coroutine.
         */
        @Volatile
        private var prefetched: List<RollDataCoordinator.RGrid>? = null

        /**
         * Reads the camera roll in the background so the picker can show it at once.
         */
        fun prefetch() {
            // The prefetch is bound to no screen; its only effect is storing the result.
            GlobalScope.launch(Dispatchers.IO) {
                prefetched = query()
            }
        }

        suspend fun recentPhotos(): List<RollDataCoordinator.RGrid> = withContext(Dispatchers.IO) { query() }

        /**
         * Photos taken before now, newest first; empty when the MediaStore cannot be read (for
         * example without the storage permission).
         */
        private fun query(): List<RollDataCoordinator.RGrid> {
            val result = ArrayList<RollDataCoordinator.RGrid>()
            try {
                val projection = arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT,
                    MediaStore.Images.ImageColumns.ORIENTATION,
                    MediaStore.Images.ImageColumns.BUCKET_ID
                )
                // DATE_TAKEN is in milliseconds, like the selection argument, so rows with no
                // date, a zero date or a future date are left out.
                val selection = MediaStore.Images.Media.DATE_TAKEN + " NOT NULL AND " +
                        MediaStore.Images.Media.DATE_TAKEN + " > 0 AND " +
                        MediaStore.Images.Media.DATE_TAKEN + " < ?"
                val selectionArgs = arrayOf(System.currentTimeMillis().toString())
                val cursor = App.the().contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC"
                ) ?: return result
                cursor.use {
                    while (it.moveToNext()) {
                        // Column indexes follow the projection order; rows without a file path are
                        // skipped.
                        val path = it.getString(1) ?: continue
                        var width = it.getInt(2)
                        var height = it.getInt(3)
                        val orientation = it.getInt(4)
                        // the stored size is before rotation
                        if (orientation == 90 || orientation == 270) {
                            val swap = width
                            width = height
                            height = swap
                        }
                        result.add(RollDataCoordinator.RGrid(it.getLong(0), path, width, height, it.getString(5), SOURCE))
                    }
                }
            } catch (t: Throwable) {
                // A failure ends the read, and the rows read so far are still returned.
                com.obvitro.base.App.delegate().onSafeCalled(t)
            }
            return result
        }
    }
}
