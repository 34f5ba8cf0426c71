/*
 * Prepares discover cards for display and removes dismissed ones. onDataProvidedAndUiReady drops
 * cards whose id is in the persisted dismissal set or whose appearance BlockResolver does not
 * support. It wraps each remaining card with a per-id impression set, then appends the no-results
 * empty view and a bottom spacer. The coordinator listens on the event bus between onEnterScope
 * and onExitScope. In the companion, dismiss saves the id to preferences, and softDismiss deletes
 * it from storage and posts CardDismissal, which onCardDismissal handles by filtering the last
 * data locally.
 */
package com.obvitro.ui.decorator

import android.annotation.SuppressLint
import com.cybetor.obvitro.plus.storage.BlockItemStorage
import com.obvitro.base.App
import com.obvitro.extensions.dp
import com.obvitro.extensions.prefs
import com.obvitro.extensions.use
import com.obvitro.holders.BlockResolver
import com.obvitro.sdk.BlockItem
import com.obvitro.sdk.BlockWrapper
import com.obvitro.sdk.Empty
import com.obvitro.sdk.Space
import com.obvitro.ui.decorator.layoutId.VTODataCoordinator
import com.obvitro.ui.util.ArrayListWithData
import com.squareup.otto.Subscribe
import kotlinx.coroutines.launch
import mortar.MortarScope

class DiscoverDataCoordinator : VTODataCoordinator() {

    /**
     * Resolved on first access, so the coroutine decorator must already be attached when a
     * dismissal first launches work.
     */
    val decoratorScope: CoroutineScopeDecorator by lazy {
        decorators.getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator
    }

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        // Must stay paired with the unregister in onExitScope so the bus stops delivering
        // CardDismissal after the scope ends.
        App.delegate().getBus().register(this)
    }

    override fun onExitScope() {
        super.onExitScope()
        App.delegate().getBus().unregister(this)
    }

    @SuppressLint("ResourceType")
    override fun onDataProvidedAndUiReady(source: Any?, data: Any?) {
        if (data is List<*>) {
            @Suppress("UNCHECKED_CAST")
            var answer: List<Any> = (data as List<Any>).filter {
                (it as BlockItem).let {
                    // Every element must be a BlockItem or the cast throws; the preference set is
                    // reread for each item.
                    !dismissals().contains(it.id)
                }
            }

            answer = answer.filter {
                (it as BlockItem).let {
                    BlockResolver.SUPPORTED_CONTENT.contains(it.appearance)
                }
            }

            // Attach impression sets to each card
            answer = answer.map {
                // getOrPut keeps one set per id across updates, so a card that reappears in new
                // data keeps the impressions already recorded for it.
                BlockWrapper(it as BlockItem, impressions.getOrPut(it.id, { HashSet() }), containerWidth)
            }

            val filtered = ArrayList<Any>(answer)
            // Only ArrayListWithData carries a list state; plain lists get just the spacer.
            if (data is ArrayListWithData<*, *>) {
                // Carry the empty view over for no-results lists
                if (data.data is ListState.NoResults) {
                    filtered.add((data.data as ListState.NoResults).empty)
                }
            }
            // The spacer always comes last, after any empty view.
            filtered.add(Space(72.dp, null, "discover:bottom:space"))
            updateCoordinatedData(filtered)
        }
    }

    // region Dismissal
    val impressions = HashMap<String, HashSet<String>>()

    @Subscribe fun onCardDismissal(cardDismissal: CardDismissal) {
        try {
            // Failures go to onSafeCalled instead of propagating into the bus.
            removeCardById(cardDismissal.cardId)
        } catch (e: Throwable) {
            App.delegate().onSafeCalled(e)
        }
    }

    private fun removeCardById(cardId: String) {
        // Just locally remove the card
        (lastData as? List<*>)?.let {
            fun onChanged(newData: List<*>) {
                // Equal sizes mean filtering removed nothing, so no new data is pushed.
                if (it.size == newData.size) return

                decoratorScope.launch {
                    decorators.onDataProvided(this, newData)
                }
            }

            val filterById = {
                it.filter {
                    // Also drops non-BlockItem entries; for example, [A, B] with cardId B yields
                    // [A].
                    it is BlockItem && it.id != cardId
                }
            }

            if (it is ArrayListWithData<*, *>) {
                @Suppress("UNCHECKED_CAST") val newData = ArrayListWithData<Any, Any>().apply {
                    addAll(filterById() as List<Any>)
                }
                // keep the list state; bail out if there is none
                when (it.data) {
                    is ListState.NoResults -> { /* all is ok, let it filter as no-results */ }
                    is ListState.OK -> { /* all is ok, let's procced with filtered */ }
                    else -> return
                }
                // Copying the state lets a no-results list keep its empty view after filtering.
                newData.data = it.data

                onChanged(newData)
            } else {
                onChanged(filterById())
            }
        }
    }
    // endregion
    
    // region ListState
    sealed class ListState {
        object OK : ListState()
        data class NoResults(val empty: Empty) : ListState()
    }
    // endregion

    data class CardDismissal(val cardId: String)

    companion object {
        private const val KEY = "discoverDismissals"

        /**
         * Returns an empty set when nothing has been dismissed yet.
         */
        fun dismissals() = KEY.prefs().getStringSet(KEY, setOf())!!

        fun dismiss(cardId: String, keepCard: Boolean = false) {
            // Copied into a new HashSet because Android forbids modifying the set returned by
            // getStringSet.
            KEY.prefs().use { putStringSet(KEY, HashSet(dismissals()).apply {
                add(cardId)
            })}

            softDismiss(cardId, keepCard)
        }

        fun softDismiss(cardId: String, keepCard: Boolean = false) {
            try {
                BlockItemStorage.getInstance().delete(cardId)
            } catch (e: Throwable) {
                App.delegate().onSafeCalled(e)
            }

            // keepCard true persists and deletes the card but leaves the visible list unchanged.
            if (!keepCard) {
                App.delegate().getBus().post(CardDismissal(cardId))
            }
        }
    }
}
