/*
 * Loads a photo from the ObviTro API, turns it into an upload draft and opens the photo editor for
 * it. run shows a progress dialog, fetches the photo JSON on an IO coroutine, then on the main
 * thread dismisses the dialog, parses the response into the photo field and passes this object to
 * executeForUpload. execute reads that field, so it creates a draft only after run has set it;
 * before that it deletes any earlier draft found under the photo id. A failed request, a missing
 * photo object or a failed dismissal ends in a TaskFinished error message.
 */
package com.obvitro.upload.transaction

import android.app.ProgressDialog
import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.navi.Navigate
import com.cybetor.obvitro.plus.tasks.TaskFinished
import com.cybetor.obvitro.plus.upload.VisionService
import com.obvitro.base.App as BaseApp
import com.obvitro.extensions.executeForUpload
import com.obvitro.extensions.suspendedJson
import com.obvitro.router.RouterConstants
import com.obvitro.sdk.ObviTro
import com.obvitro.sdk.Photo
import com.obvitro.ui.decorator.Presenter
import com.obvitro.upload.model.UDraft
import io.realm.Realm
import io.realm.Realm.Transaction
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class ResolvePhotoEditTransaction(val presenter: Presenter, val photoId: String): Transaction {

    /**
     * Null until run's main-thread step parses a response; while it stays null execute copies
     * nothing.
     */
    var photo: Photo? = null

    fun run() {
        val mProgressDialog: ProgressDialog = ProgressDialog(presenter.activity())
        mProgressDialog.setMessage(App.the().getResources().getString(R.string.loading))
        mProgressDialog.show()
        // the dialog is only weakly held while the photo loads
        val progressRef = WeakReference(mProgressDialog)

        GlobalScope.launch(Dispatchers.IO) {
            var responseJson : JSONObject?

            try {
                // Any throw from the request or the JSON await leaves responseJson null, which
                // leads to the error branch below.
                responseJson = suspendedJson(ObviTro.photo(photoId)
                                     .with(AccountUtils.compactAccount())
                                     .param("captionize", 1)
                                     .param("marketStatus", 1)
                                     .param("market", 1)
                                     .sync()) as JSONObject?
            } catch (ex: Throwable) {
                BaseApp.delegate().onSafeCalled(ex)
                responseJson = null
            }

            launch(Dispatchers.Main) {
                // If dismissing throws, dismissed becomes false and the error message is sent even
                // when a photo arrived.
                var dismissed: Boolean = true
                try {
                    progressRef.get()?.dismiss()
                } catch (e: Throwable) {
                    BaseApp.delegate().onSafeCalled(e)
                    dismissed = false
                }
                var photo: JSONObject? = null
                try {
                    photo = responseJson?.optJSONObject("photo")
                } catch (ex: Throwable) {
                    BaseApp.delegate().onSafeCalled(ex)
                }
                if (dismissed && photo != null) {
                    // The field is set before executeForUpload so that execute sees the photo.
                    this@ResolvePhotoEditTransaction.photo = Photo.fromJSON(photo)
                    this@ResolvePhotoEditTransaction.executeForUpload()
                    VisionService.analyze(this@ResolvePhotoEditTransaction.photo)
                    try {
                        Navigate.from(presenter.activity())
                                ._to(RouterConstants.PATH_PHOTO_EDIT(photoId))
                                .go()
                    } catch (e: Throwable) {
                        BaseApp.delegate().onSafeCalled(e)
                    }
                } else {
                    val error = App.the().resources.getString(R.string.exception_something)
                    TaskFinished(null, error).sendSelf()
                }
            }
        }
    }

    override fun execute(realm: Realm?) {
        if (realm == null) return

        // remove earlier instances
        val draft = UDraft.from(photoId, realm)
        // The selected image is deleted before its draft, since the draft can no longer be read
        // once deleted.
        draft?.selectedImage?.deleteFromRealm()
        draft?.deleteFromRealm()

        photo?.let {
            realm.copyToRealm(UDraft.create(it, realm))
        }
    }
}
