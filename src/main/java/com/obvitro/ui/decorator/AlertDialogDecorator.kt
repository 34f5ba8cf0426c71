/*
 * Keeps the state of one alert dialog shown from a suspending call, and turns the user's choice
 * into an AlertResult. show stores the builder block, builds the dialog through buildDialog, and
 * suspends until the stored callback resumes it. onDropView dismisses the dialog but keeps the
 * block, so onTakeView can build it again when a view is attached.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class AlertDialogDecorator : Deco() {

    // This is a function to allow configuring the alert dialog at a later time
    internal var currentBuilderBlock : (Builder.() -> Unit)? = null

    internal var currentDialog: AlertDialog? = null
    internal var currentCallback: ((AlertResult) -> Unit)? = null
    internal var currentHashCode: Int = 0

    // Allow calling only one callback
    internal var consumed = false

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        buildDialog(WeakReference(this))
    }

    override fun onDropView(view: View?) {
        // Zeroing the hash code makes the dismissed dialog's listeners fail the inScope check, so
        // dropping the view does not resume the caller.
        currentHashCode = 0
        currentDialog?.dismiss()
        currentDialog = null
    }

    suspend fun show(builder: Builder.() -> Unit) : AlertResult {
        // Only one dialog at a time: any leftover block, dialog or callback makes a second call
        // throw.
        if (currentBuilderBlock != null || currentDialog != null || currentCallback != null) {
            throw IllegalStateException("Already showing a dialog")
        }

        currentBuilderBlock = builder

        // Needs to be done in the main thread
        buildDialog(WeakReference(this))
        // Reset here so that the first button, dismiss or cancel event of this dialog can deliver
        // its result.
        consumed = false

        return suspendCancellableCoroutine { continuation ->
            currentCallback = { result ->
                continuation.resume(result)
                tearDownDialog()
            }

            continuation.invokeOnCancellation {
                currentDialog?.cancel()
                tearDownDialog()
            }
        }
    }

    private fun tearDownDialog() {
        currentBuilderBlock = null
        currentDialog = null
        currentCallback = null
        currentHashCode = 0
    }

    class Builder(
            var title: CharSequence? = null,
            var message: CharSequence? = null,
            var positiveMessage: CharSequence? = null,
            var negativeMessage: CharSequence? = null,
            var cancellable: Boolean = true,
            var neutralMessage: CharSequence? = null,
            var customTitle: Int = 0)
}
