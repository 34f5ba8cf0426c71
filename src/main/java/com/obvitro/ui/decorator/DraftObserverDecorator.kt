/*
 * Keeps one upload draft from the upload Realm under observation and fans its changes out to
 * registered callbacks. The Realm is opened on entering the scope and closed on exit, and
 * selectDraft swaps the observed draft: the previous draft goes first to the draftWillChange
 * callbacks, and then the new one is loaded, given a change listener and handed to the listeners.
 * The draft's selected image is tracked by a separate Realm listener, so onImageChanged callbacks
 * fire for edits to that image. removeDraft chooses a neighbouring draft in the same group before
 * deleting the current one.
 */
package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.utils.Log
import com.obvitro.base.App
import com.obvitro.upload.UploadRealm
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UDraftGroup
import com.obvitro.upload.model.UImage
import com.obvitro.upload.transaction.RemoveDraftTransaction
import io.realm.ObjectChangeSet
import io.realm.Realm
import io.realm.RealmObjectChangeListener
import mortar.MortarScope

class DraftObserverDecorator : BindableDeco() {
    companion object {
        const val DECORATOR = "DraftObserverDecorator"
    }

    /**
     * Opened in onEnterScope and closed in onExitScope; observeDraft force-unwraps it, so drafts
     * can only be selected while the decorator is in scope.
     */
    var uRealm: Realm? = null

    var selectedDraftId: String? = null
    var draft: UDraft? = null
    private var selectedImage: UImage? = null
    val listeners: ArrayList<(UDraft) -> Unit> = ArrayList()
    val draftWillChange: ArrayList<(UDraft) -> Unit> = ArrayList()
    val onImageChanged: ArrayList<(UDraft, UImage) -> Unit> = ArrayList()

    /**
     * After notifying listeners, the image subscription is refreshed because the draft's
     * selectedImage may now point to another image; subscribeToImage does nothing if the id is
     * unchanged.
     */
    val draftChangeListener = RealmObjectChangeListener<UDraft> {
        draft, set ->
        if (draft.isValid) {
            try {
                onDraftChanged(draft, set)
                subscribeToImage(draft.selectedImage)
            } catch (t: Throwable) {
                Log.crash("realm crash", t)
            }
        }
    }

    val imageChangeListener = RealmObjectChangeListener<UImage> {
        image, _ ->
        onImageChanged.forEach {
            try {
                // Assumes a draft is observed whenever an image is; unobserveDraft drops the image
                // subscription before clearing draft.
                it.invoke(draft!!, image)
            } catch (t: Throwable){ App.delegate().onSafeCalled(t) }
        }
    }

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        uRealm = UploadRealm.get()
    }

    override fun onExitScope() {
        super.onExitScope()
        unobserveDraft()
        uRealm?.close()
        uRealm = null
    }

    /**
     * Returns false and notifies nobody when the id is already selected; otherwise it returns
     * true.
     */
    fun selectDraft(draftId: String): Boolean {
        if (selectedDraftId == draftId) {
            return false
        }
        // unobserveDraft hands back the old draft, so draftWillChange subscribers see it before it
        // is replaced; nothing fires if no draft was observed.
        draftWillChange(unobserveDraft())
        observeDraft(draftId)
        return true
    }

    fun removeDraft(draftId: String) {
        if (selectedDraftId != draftId) {
            return
        }
        var nextDraftId:String? = null
        // A separate Realm instance is used for the lookup and the deletion, and use closes it
        // afterwards.
        UploadRealm.get().use { realm ->
            val groupDraft = realm?.where(UDraftGroup::class.java)
                ?.equalTo("id", draft?.draftGroupId)
                ?.findFirst()
            val numberOfDrafts = groupDraft?.drafts?.size?:-1
            val index = try { groupDraft?.drafts?.indexOf(draft) } catch (t: Throwable) { App.delegate().onSafeCalled(t); null } ?: -1
            // Example: with drafts [a, b, c], removing b (index 1) picks c because 2 < 3, and
            // removing c (index 2) falls back to b. If the draft isn't found, the index is -1, so
            // the first draft is chosen. A lone draft yields null, and nothing is observed.
            if (index+1 < numberOfDrafts) {
                nextDraftId = groupDraft?.drafts?.get(index+1)?.id
            } else if (index-1 >= 0) {
                nextDraftId = groupDraft?.drafts?.get(index-1)?.id
            }
            // Listeners are detached before the transaction deletes the object. Unlike
            // selectDraft, this path doesn't call the draftWillChange callbacks.
            unobserveDraft()
            realm?.executeTransaction(RemoveDraftTransaction(draftId))
            nextDraftId?.let { observeDraft(it) }
        }
    }

    private fun draftWillChange(draft: UDraft?) {
        draft?.let {
            draftWillChange.forEach { it.invoke(draft) }
        }
    }

    /**
     * The image subscription is dropped before draft is cleared, which imageChangeListener relies
     * on. Returns the previous draft, or null.
     */
    private fun unobserveDraft() : UDraft? {
        subscribeToImage(null)
        val temp = draft
        if (draft != null) {
            draft!!.removeChangeListener(draftChangeListener)
            draft = null
        }
        return temp
    }


    /**
     * Listeners are called only when the loaded draft is valid. If UDraft.from gives null,
     * selectedDraftId is still updated but nothing is observed.
     */
    private fun observeDraft(draftId: String) {
        selectedDraftId = draftId
        draft = UDraft.from(draftId, uRealm!!)
        subscribeToImage(draft?.selectedImage)
        draft?.let {
            it.addChangeListener(draftChangeListener)
            if (it.isValid) {
                listeners.forEach {
                    try {
                        it.invoke(draft!!)
                    } catch (t: Throwable){ App.delegate().onSafeCalled(t) }
                }
            }
        }
    }

    /**
     * A new listener is called at once with the current draft, if there is one, so a late
     * subscriber still gets the current state.
     */
    operator fun plus(listener: (UDraft) -> Unit) {
        listeners.add(listener)
        draft?.let {
            try {
                listener.invoke(it)
            } catch (t: Throwable) { App.delegate().onSafeCalled(t) }
        }
    }

    /**
     * Removes the first entry equal to the given function, so pass the same instance that was
     * added.
     */
    operator fun minus(listener: (UDraft) -> Unit) {
        listeners.remove(listener)
    }

    fun onDraftChanged(draft: UDraft, changeSet: ObjectChangeSet?) {
        if (draft.isValid) {
            listeners.forEach {
                try {
                    it.invoke(draft)
                } catch (t: Throwable){ App.delegate().onSafeCalled(t) }
            }
        }
    }

    /**
     * Matches by id, so two nulls or the same id keep the current subscription. Otherwise the
     * listener moves from the old image to the new one.
     */
    private fun subscribeToImage(image: UImage?) {
        try {
            if (image?.id == selectedImage?.id) {
                return
            }
            selectedImage?.removeChangeListener(imageChangeListener)
            selectedImage = image
            selectedImage?.addChangeListener(imageChangeListener)
        } catch (t: Throwable) { App.delegate().onSafeCalled(t) }
    }
}
