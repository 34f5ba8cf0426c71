/*
 * Binds a decorator to one upload draft taken from the decorated screen's arguments. Entering the
 * scope opens an upload Realm, loads the draft and watches both the draft and its selected image.
 * Exiting removes both listeners and then closes that Realm. Draft changes reach onDraftChanged
 * and then re-check which image is watched, so subclasses only override the two hooks. uploadPhoto
 * works on a detached copy read through its own Realm, checks the size and market-mission rules,
 * then confirms the draft and posts upload events; the market dialog can flag the draft for market
 * and run uploadPhoto again.
 */
package com.obvitro.ui.decorator

import android.widget.TextView
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.bus.SubNav
import com.cybetor.obvitro.plus.bus.SubTrack
import com.cybetor.obvitro.plus.upload.UploadService
import com.cybetor.obvitro.plus.utils.DialogUtil
import com.cybetor.obvitro.plus.utils.Log
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.base.App
import com.obvitro.extensions.debounce
import com.obvitro.extensions.executeForUpload
import com.obvitro.extensions.use
import com.obvitro.sdk.Mission
import com.obvitro.upload.UploadRealm
import com.obvitro.upload.model.UConcept
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UImage
import com.obvitro.upload.transaction.AddToMarketTransaction
import com.obvitro.upload.transaction.ConfirmTransaction
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.snackbar.Snackbar
import io.realm.ObjectChangeSet
import io.realm.Realm
import io.realm.RealmObjectChangeListener
import mortar.MortarScope
import java.util.concurrent.TimeUnit
import kotlin.io.use

open class DraftBindableDeco : BindableDeco() {

    // references
    var uRealm: Realm? = null
    var draft: UDraft? = null
    private var selectedImage: UImage? = null

    // realm listeners
    val draftChangeListener: RealmObjectChangeListener<UDraft> = RealmObjectChangeListener { draft, changeSet ->
        if (!draft.isValid) return@RealmObjectChangeListener
        // A failure in the hook or in resubscribing is logged as a crash instead of escaping from
        // the Realm notification.
        try {
            onDraftChanged(draft, changeSet)
            // Runs on every draft change so that picking another image moves the image listener;
            // subscribeToImage returns early when the id is the same.
            subscribeToImage(draft.selectedImage)
        } catch (e: Throwable) {
            Log.crash("realm crash", e)
        }
    }

    /**
     * The lambda parameter named draft is the changed UImage, not the draft.
     */
    val imageChangeListener: RealmObjectChangeListener<UImage> =
            RealmObjectChangeListener { draft, changeSet ->
                onImageChanged(draft, changeSet)
            }

    /**
     * Keeps at most one image listener. Ids are compared, so a new instance of the same image
     * keeps the old subscription, and passing null only detaches the current listener.
     */
    private fun subscribeToImage(image: UImage?) {
        try {
            // check if this is the same image we already have an instance of
            if (image?.id == selectedImage?.id) return

            // first - remove previous listener
            selectedImage?.removeChangeListener(imageChangeListener)

            // save it as the new image
            selectedImage = image

            // subscribe with the listener
            selectedImage?.addChangeListener(imageChangeListener)

        } catch (t: Throwable) {
            App.delegate().onSafeCalled(t)
        }
    }

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        uRealm = UploadRealm.get()
        // The draft is looked up in uRealm, so it belongs to that Realm and can be used only until
        // onExitScope closes it.
        draft = UDraft.from(decorated.arguments, uRealm!!)

        // subscribe
        draft?.addChangeListener(draftChangeListener)

        // subscribe to image
        subscribeToImage(draft?.selectedImage)
    }

    override fun onExitScope() {
        super.onExitScope()
        // Passing null detaches the image listener before the Realm is closed below.
        subscribeToImage(null)
        draft?.run {
            removeChangeListener(draftChangeListener)
            draft = null
        }
        // Closed last, after the listeners on its objects have been removed.
        uRealm?.close()
        uRealm = null
    }

    fun uploadPhoto() {
        // This local shadows the draft field, so the upload works on its own detached copy rather
        // than the live object.
        var draft: UDraft? = null
        UploadRealm.get().use { realm ->
            try {
                // copyFromRealm detaches the draft so it stays readable after use closes the
                // Realm; any failure, including a missing draft, leaves draft null and the method
                // returns.
                draft = realm!!.copyFromRealm(UDraft.from(decorated.arguments, realm))
            } catch (e: Throwable) {
                // no draft to upload
            }
        }
        if (draft == null) return
        val photo = draft?.selectedImage!!

        val filename = photo.filename
        // A missing size counts as 0, which always passes the limit check.
        val fileSize = draft?.getFileSize() ?: 0L

        // A size equal to the limit is rejected too.
        if (fileSize >= TagsListDecorator.MAX_UPLOAD_SIZE) {

            // The tracking event is debounced per filename for 30 seconds, while the snackbar
            // shows on every tap.
            debounce(filename!!, TimeUnit.SECONDS.toMillis(30)) { SubTrack.trackFileTooBigError(fileSize) }
            Snackbar.make(decorated.view(), R.string.file_too_big, Snackbar.LENGTH_LONG).show()

        } else {

            var missionId: String? = null

            // Market checks, confirmation, service start and counters run only for new photos;
            // photo edits go straight to the final event with a null mission id.
            if (draft?.isPhotoEdit == false) {

                val concepts = draft!!.attachments

                // attached missions
                missionId = concepts.filter { it.type == UConcept.TYPE_ATTACHED_MISSION }
                        .apply {
                            // If any attached mission wants market photos and the draft is not
                            // marked for market, the dialog opens and the return leaves
                            // uploadPhoto without confirming. The dialog's positive button flags
                            // the draft and runs the upload again.
                            val marketMission = find { it.toMission().marketPhotos }
                            if (marketMission != null && !draft!!.addToMarket) {
                                showMarketMissionDialog(marketMission.toMission())
                                return
                            }
                        }.run {
                            // The first attached mission in attachment order supplies the mission
                            // id; with none attached it stays null.
                            return@run if (isNotEmpty()) {
                                first().toMission().id
                            } else null
                        }

                if (draft?.addToMarket == true) {
                    UDraft.prefs().use { putBoolean(CopyrightDialogDecorator.HAS_COPYRIGHT, true) }
                }

                // The draft is confirmed by id before the upload event, service check and
                // counters.
                ConfirmTransaction(draft!!.id!!).executeForUpload()

                bus.post(OnTap.Upload(15, decorated.view()).setDraft(draft))

                // start the upload service
                UploadService.check(0)

                // facebook upload log
                AppEventsLogger.newLogger(decorated.activity()).logEvent("upload")

                // increment total photo upload
                Tools.incrementUserGlobalPhotoCount(1, if (draft!!.shouldAddToMarket()) 1 else 0)

                // save selected market checked state, for next time
                UDraft.prefs().use { putBoolean(UDraft.KEY_MARKET_CHECKED, draft!!.addToMarket) }

            }

            // Posted for both new photos and edits, carrying the draft id, the edit flag and the
            // mission id.
            bus.post(OnTap.Upload(2, decorated.view(),
                    draft!!.id, draft!!.isPhotoEdit).setMissionId(missionId))

        }
    }

    /**
     * Asks whether to add the draft to the market for the given mission. A "view" event is tracked
     * once the dialog is shown, and "ok" or "cancel" when a button is used.
     */
    fun showMarketMissionDialog(mission: Mission) {

        val titleView = decorated.activity().layoutInflater.inflate(R.layout.title_view, null) as TextView
        titleView.text = com.cybetor.obvitro.plus.App.the().resources.getString(R.string.market_mission_dialog, mission.title)

        SubNav.showAndStyleAlert(decorated.activity(), DialogUtil.getAlertDialogBuilder(decorated.activity())
                .setCustomTitle(titleView)
                .setPositiveButton(com.cybetor.obvitro.plus.App.the().resources.getString(R.string.add_to_market)) { dialog, which ->
                    (decorators.getFirstDecoratorOfType(CopyrightDialogDecorator::class.java) as CopyrightDialogDecorator)
                            .ensureCopyright {
                                SubTrack.trackMissionMarketDialog(null, mission, "upload", true, "ok")

                                // update transaction
                                try {
                                    // Flags the draft in the scope's Realm, so the fresh copy that
                                    // uploadPhoto reads has addToMarket true and passes the market
                                    // check.
                                    uRealm!!.executeTransaction(AddToMarketTransaction(true, draft!!.id!!))

                                    // after that run upload again
                                    uploadPhoto()
                                } catch (e: Throwable) {
                                    App.delegate().onSafeCalled(e)
                                }
                            }
                }
                .setNegativeButton(com.cybetor.obvitro.plus.App.the().resources.getString(R.string.action_cancel)) { dialog, which ->
                    SubTrack.trackMissionMarketDialog(null, mission, "upload", true, "cancel")
                    dialog.dismiss()
                }
                .create())

        SubTrack.trackMissionMarketDialog(null, mission, "upload", true, "view")
    }

    /**
     * Hooks for subclasses, called from the Realm listeners; the defaults do nothing.
     */
    open fun onDraftChanged(draft: UDraft, changeSet: ObjectChangeSet?) {}
    open fun onImageChanged(draft: UImage, changeSet: ObjectChangeSet?) {}

}
