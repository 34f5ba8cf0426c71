/*
 * Keeps a Realm-backed draft group open while a Mortar scope is active, relays its changes to
 * registered callbacks, and confirms and tracks its upload. On entering the scope it opens a
 * realm, loads the group by the router id and attaches a change listener. On exit it clears
 * callbacks, detaches the listener and closes the realm, in that order. Callbacks run immediately
 * and again on each valid change, and their errors go to onSafeCalled.
 */
package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.bus.SubTrack
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.base.App
import com.obvitro.extensions.executeForUpload
import com.obvitro.extensions.screen
import com.obvitro.traktor.Traktor
import com.obvitro.upload.UploadRealm
import com.obvitro.upload.model.UDraftGroup
import com.obvitro.upload.transaction.ConfirmGroupTransaction

import io.realm.Realm
import io.realm.RealmObjectChangeListener

import mortar.MortarScope

class MultiComposeDBDecorator : BindableDeco() {

    val groupId by routerId()

    var draftGroup: UDraftGroup? = null
    var realm: Realm? = null

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        realm = UploadRealm.get()
        // The group may not be found, which leaves draftGroup null, and callbacks then receive
        // null.
        draftGroup = UDraftGroup.from(groupId, realm!!)?.apply {
            addChangeListener(draftChangeListener)
        }
    }

    override fun onExitScope() {
        listeners.clear()
        draftGroup?.apply { removeChangeListener(draftChangeListener) }
        draftGroup = null
        // The listener is detached from the group before the realm that owns it is closed.
        realm?.close()
        realm = null
        super.onExitScope()
    }

    /**
     * The new callback runs at once with the current group, which may be null, so it never waits
     * for a first change.
     */
    fun plus(listener : ((UDraftGroup?) -> Unit)) {
        listeners.add(listener)
        try {
            listener.invoke(draftGroup)
        } catch (t: Throwable) {
            App.delegate().onSafeCalled(t)
        }
    }

    fun minus(listener : ((UDraftGroup?) -> Unit)) {
        listeners.remove(listener)
    }

    fun uploadGroup(screenIndex: Int) {
        // This throws if the scope has not been entered or no group was loaded.
        val draftGroup = this.draftGroup!!
        ConfirmGroupTransaction(draftGroup.id!!).executeForUpload()

        val decorator : TrackPageDecorator by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(TrackPageDecorator::class.java) as TrackPageDecorator }
        val pageName = decorator.trackPageName
        val count = draftGroup.drafts.size
        val allSources = draftGroup.drafts.map { it.trackPhotoSource }.distinct()
        // drafts coming from more than one source are tracked as "mixed"
        val source = when {
            // For example, sources [a, a] give "a", [a, b] give "mixed", and no drafts give null.
            allSources.size > 1 -> "mixed"
            else -> allSources.firstOrNull()
        }
        Traktor.upload_compose_post.with().screen(this).photos_selected_to_upload(draftGroup.drafts.size).source().value(source).screen_index(screenIndex).dispatch()
        // One completion event is sent per draft while counting the drafts flagged for market. For
        // example, 3 drafts with 2 flagged give 2.
        val shouldAddToMarketCount = draftGroup.drafts.fold(0) { acc, draft ->
            SubTrack.SubEvents.trackUploadCompleted(draft, pageName, count)
            if (draft.shouldAddToMarket()) acc+1 else acc
        }
        Tools.incrementUserGlobalPhotoCount(count, shouldAddToMarketCount)
        bus.post(OnTap.Upload(17, decorated.view(), draftGroup.id, false))
    }

    val listeners : ArrayList<(UDraftGroup?) -> Unit> = ArrayList()

    val draftChangeListener = RealmObjectChangeListener<UDraftGroup> { draftGroup, set ->
        if (draftGroup.isValid) listeners.forEach {
            try {
                it(draftGroup)
            } catch (t: Throwable) {
                App.delegate().onSafeCalled(t)
            }
        }
    }
}
