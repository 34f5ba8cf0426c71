package com.obvitro.ui.decorator

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox

import androidx.appcompat.app.AlertDialog

import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.tasks.SubmitPhotosToMarketTask
import com.cybetor.obvitro.plus.tasks.SubmitToMarketTask
import com.cybetor.obvitro.plus.utils.DialogUtil
import com.cybetor.obvitro.plus.utils.Tools
import com.cybetor.obvitro.plus.utils.Track
import com.cybetor.obvitro.plus.widgets.Advice
import com.obvitro.base.App
import com.obvitro.extensions.screen
import com.obvitro.extensions.use
import com.obvitro.sdk.Mission
import com.obvitro.sdk.Photo
import com.obvitro.traktor.Traktor
import com.obvitro.upload.model.UDraft

import java.lang.ref.WeakReference

import kotlin.coroutines.resume

import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Asks the user to confirm the copyright of their photos before they are submitted to the market.
 */
class CopyrightDialogDecorator : Deco() {
    /**
     * Non-null while a request is in flight. It is cleared by the dismiss and cancel listeners, by
     * onDropView, and when the launched coroutine finishes.
     */
    var copyrightDialog: WeakReference<AlertDialog>? = null

    /**
     * Resolved lazily, on the first ensureCopyright call, from the same decorator chain.
     */
    val decoratorScope: CoroutineScopeDecorator by lazy {
        _getDecorators().getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator
    }

    /**
     * Closes any open dialog and clears the guard before the view goes away, so a later request
     * can show a new dialog.
     */
    override fun onDropView(view: View?) {
        copyrightDialog?.get()?.dismiss()
        copyrightDialog = null
        super.onDropView(view)
    }

    /**
     * Returns -1 to proceed and -2 when the cancel button is pressed. Back-press or outside-touch
     * cancellation cancels the continuation instead, so the caller's coroutine stops and its
     * action never runs.
     */
    suspend fun ensureCopyright(): Int {
        val view = LayoutInflater.from(decorated.activity()).inflate(R.layout.dialog_copyright, null, false)
        val buttonBox = WeakReference<View>(view.findViewById(R.id.btn_checkbox))
        val checkbox = WeakReference<CheckBox>(view.findViewById(com.obvitro.addon.R.id.checkbox))
        val buttonOk = WeakReference<Button>(view.findViewById(R.id.btn_continue_copyright))
        val buttonCancel = WeakReference<Button>(view.findViewById(R.id.btn_cancel_copyright))
        val dialogBuilder = DialogUtil.getAlertDialogBuilder(decorated.activity()).setView(view)
        // The dialog is created before the stored flag is checked, so the guard is set even when
        // no dialog will be shown.
        copyrightDialog = WeakReference(dialogBuilder.create())

        val buttonLearnMore = WeakReference<Button>(view.findViewById(R.id.btn_learn_more))

        val weakContext = WeakReference(decorated.activity())

        return suspendCancellableCoroutine<Int> { cont ->
            // has user accepted copyright terms
            val hasCopyright = UDraft.prefs().getBoolean(HAS_COPYRIGHT, false)
            // Already accepted: the coroutine resumes at once without wiring listeners or showing
            // the dialog.
            if (hasCopyright) {
                cont.resume(-1)
                return@suspendCancellableCoroutine
            }

            Traktor.copyright_popup_view.with().screen()
                .value(Track.currentPageFromContext(weakContext.get())).dispatch()

            // Tapping anywhere on the checkbox row toggles the box, and the OK button's enabled
            // state follows the checked state. A cleared reference makes !! throw, which the catch
            // reports.
            buttonBox.get()?.setOnClickListener { v ->
                try {
                    checkbox.get()?.toggle()
                    buttonOk.get()?.setEnabled(checkbox.get()?.isChecked!!)
                } catch (t: Throwable) {
                    App.delegate().onSafeCalled(t)
                }
            }

            buttonOk.get()?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        // Dismissing first fires the dismiss listener, which clears the guard
                        // before the waiting caller resumes.
                        copyrightDialog?.get()?.dismiss()
                        Traktor.copyright_popup_ok.with().screen(weakContext.get()!!)
                            .dispatch()
                        cont.resume(-1)
                    } catch (t: Throwable) {
                        App.delegate().onSafeCalled(t)
                    }
                }
            })

            buttonCancel.get()?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        copyrightDialog?.get()?.dismiss()
                        Traktor.copyright_popup_cancel.with().screen(weakContext.get()!!)
                            .dispatch()
                        // Because -2 is not -1, the caller's action is skipped.
                        cont.resume(-2)
                    } catch (t: Throwable) {
                        App.delegate().onSafeCalled(t)
                    }
                }
            })

            buttonLearnMore.get()?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        Traktor.copyright_popup_learn_more.with().screen(
                            weakContext.get()!!
                        )
                            .dispatch()
                        val browserIntent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(LEARN_MORE_URL))
                        // The browser is launched as a new task with this flag.
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        weakContext.get()!!.startActivity(browserIntent)
                    } catch (t: Throwable) {
                        App.delegate().onSafeCalled(t)
                    }
                }
            })

            copyrightDialog?.get()?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    copyrightDialog = null

                }
            })

            // Cancelling ends the launched coroutine with a cancellation, so nothing after the
            // suspending call runs. That is why the guard is also cleared here.
            copyrightDialog?.get()?.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(p0: DialogInterface?) {
                    copyrightDialog = null
                    cont.cancel()

                }
            })

            copyrightDialog?.get()?.show()
        }
    }

    /**
     * Ignores the request if another one is pending. Otherwise it runs function only when the
     * result is -1, whether from prior acceptance or from OK.
     */
    fun ensureCopyright(function: () -> Unit) {
        // only one copyright dialog is shown at a time
        if (copyrightDialog != null) {
            return
        }
        decoratorScope.launch {
            val result = ensureCopyright()
            if (result == -1) {
                function()
            }
            // Clears the guard even on the prior-acceptance path, where the dialog was created but
            // never shown.
            copyrightDialog = null
        }
    }

    /**
     * After confirmation, this shows an advice message, adds 1 to the global market count, tracks
     * the event, stores acceptance and starts a single-photo submission.
     */
    fun ensureCopyrightPhoto(photo: Photo) {
        ensureCopyright {
            Advice.HappySeverin().says(R.string.photo_added_to_market)
            Tools.incrementUserGlobalMarketPhotoCount(1)
            Traktor.photo_add_to_market
                .with().screen(decorated.activity())
                .photo_id(photo.id)
                .photos_added(1)
                .dispatch()
            // Storing the flag means every later request resumes with -1 immediately, without a
            // dialog.
            UDraft.prefs().use { putBoolean(HAS_COPYRIGHT, true) }
            val task = SubmitToMarketTask(photo.id)
            task.start()
        }
    }

    /**
     * Here the task starts before acceptance is stored, the reverse of the single-photo order.
     */
    fun ensureCopyrightMultiselect(photoIds: Set<String>, allSelected: Boolean) {
        ensureCopyright {
            val task = SubmitPhotosToMarketTask(photoIds, allSelected)
            task.start()
            UDraft.prefs().use { putBoolean(HAS_COPYRIGHT, true) }
        }
    }

    /**
     * Delegates the submission to SubmitToMarketTask.withMission, then stores acceptance.
     */
    fun ensureCopyrightMissionSubmit(mission: Mission, photo: Photo, source: String) {
        ensureCopyright {
            SubmitToMarketTask.withMission(
                decorated.activity(),
                mission,
                photo,
                source
            )
            UDraft.prefs().use { putBoolean(HAS_COPYRIGHT, true) }
        }
    }

    companion object {
        val LEARN_MORE_URL =
            "https://blog.photomarket.example/copyright-restrictions"
        /**
         * Key for the boolean acceptance flag, read and written in UDraft.prefs().
         */
        val HAS_COPYRIGHT = "has_copyright"
    }


}
