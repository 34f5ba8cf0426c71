/*
 * Turns a list of image uris into file paths on an IO coroutine and reports progress through a
 * LiveData of State. fetch cancels any job still running before starting a new one. cancel stops
 * it and posts Cancelled, and idle resets to Idle.
 */
package com.cybetor.obvitro.plus

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.cybetor.obvitro.plus.utils.ImageShareIntentHandler
import com.obvitro.extensions.asString
import com.obvitro.extensions.pmap
import com.obvitro.viewmodel.ScopedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Resolves image uris to local file paths, fetching remote ones when needed
 */
class RemoteImages : ScopedViewModel() {

    sealed class State {
        object Idle : State()
        object Loading : State()
        object Cancelled : State()
        data class Fail(val message: String) : State()
        data class Success(val items: List<ImageShareIntentHandler.UriResolution>) : State()
    }

    /**
     * Starts at Idle; postValue delivers on the main thread, so observers see it slightly after
     * construction.
     */
    val state = MutableLiveData<State>().apply { postValue(State.Idle) }

    /**
     * Job of the latest fetch, kept so a new fetch or cancel can stop it; cleared by cancel.
     */
    private var ongoing: Job? = null

    fun cancel() {
        ongoing?.cancel()
        ongoing = null
        state.postValue(State.Cancelled)
    }

    fun idle() {
        state.postValue(State.Idle)
    }

    fun fetch(uris: List<Uri>) {

        if (uris.isEmpty()) {
            state.postValue(State.Fail(asString(R.string.toast_photo_loading_failed)))
        }

        state.postValue(State.Loading)

        ongoing?.cancel()
        ongoing = launch(Dispatchers.IO) {
            // A uri with no local path falls back to resolveRemoteUri; if that also yields nothing
            // it maps to null and filterNotNull drops it, so one bad uri does not fail the batch.
            val results = uris.pmap { uri ->
                val filePath = ImageShareIntentHandler.filePath(uri)
                if (filePath.isNullOrEmpty()) {
                    val inMemoryFile = resolveRemoteUri(uri)
                    if (inMemoryFile.isNullOrEmpty())
                        null
                    else
                        ImageShareIntentHandler.UriResolution(inMemoryFile, uri)
                } else {
                    ImageShareIntentHandler.UriResolution(filePath, uri)
                }
            }.filterNotNull()

            // E.g. 3 uris with 1 unresolved gives Success with 2 items; Fail needs all to fail.
            if (results.isEmpty())
                state.postValue(State.Fail(asString(R.string.toast_photo_loading_failed)))
            else
                state.postValue(State.Success(results))
        }
    }
}
