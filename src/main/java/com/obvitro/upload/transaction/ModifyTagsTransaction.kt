/*
 * Applies a user's tag additions and removals to a draft, then refreshes the draft's suggested
 * concepts from a tagging recommendation client. prepare() runs on the main dispatcher. It first
 * runs InstantTransaction on IO to edit the draft's selected, suggested and action lists. It then
 * sends the recorded actions to the client, padding that step toward semtag_op_delay ms.
 * preparationStarts, keyed by draft id, lets only the latest started preparation pass this class
 * to executeForUpload, whose execute rebuilds the suggested list.
 */
package com.obvitro.upload.transaction

import com.cybetor.obvitro.plus.upload.VisionService
import com.obvitro.extensions.Preparation
import com.obvitro.extensions.executeForUpload
import com.obvitro.semtag.TaggingRecommendationClient
import com.obvitro.semtag.TaggingRecommendationClient.ActionInfo
import com.obvitro.upload.model.UActionInfo
import com.obvitro.upload.model.UConcept
import com.obvitro.upload.model.UDraft
import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class ModifyTagsTransaction(val add: List<UConcept> = listOf(),
                            val remove: List<UConcept> = listOf(),
                            val draftId: String,
                            val upfront: Boolean = false) : Preparation, Realm.Transaction {

    companion object {
        /**
         * Holds the start time of the latest prepare() per draft id; a newer start overwrites an
         * older one, so the older run sees a mismatch and stops before writing suggestions.
         */
        val preparationStarts = ConcurrentHashMap<String, Long>()
        val semtag_op_delay = 300L
    }

    var suggested = listOf<String>()

    class InstantTransaction(val add: List<UConcept> = listOf(),
                             val remove: List<UConcept> = listOf(),
                             val draftId: String,
                             val upfront: Boolean = false) : Realm.Transaction {

        var shouldSkipSemanticTagging = false

        val actionInfos = arrayListOf<ActionInfo>()

        override fun execute(realm: Realm?) {
            if (realm == null) return

            realm.where(UDraft::class.java)
                    ?.equalTo("id", draftId)
                    ?.findFirst()?.let { draft ->
                if (!remove.isEmpty()) {
                    val concepts = remove.map { it.text }
                    // Matching is by text, so every selected concept whose text equals any removed
                    // concept's text is dropped, not just the same instance.
                    draft.selected.removeAll { concepts.contains(it.text) }
                }
                // With upfront, the added concepts go to the head of selected in their given
                // order.
                if (upfront) draft.selected.addAll(0, add)
                else draft.selected.addAll(add)

                // Suggestions whose text is now selected are dropped, so no text stays both
                // suggested and selected.
                val removedFromSuggested = draft.suggested.filter { s -> draft.selected.any { it.text == s.text } }
                draft.suggested.removeAll(removedFromSuggested)

                // From four counted suggestion refreshes on, prepare() stops before writing
                // suggestions; the flag is still passed to the client with each action.
                shouldSkipSemanticTagging = draft.semTagOperationCount >= 4

                for (ua in add) {
                    ua.text?.also {
                        // Keywords are lowercased with Locale.US, so "Sunset" becomes "sunset";
                        // null or blank texts record no action.
                        if (!it.isNullOrBlank()) actionInfos.add(ActionInfo(it.lowercase(Locale.US), "add"))
                    }
                }

                for (ua in remove) {
                    ua.text?.also {
                        if (!it.isNullOrBlank()) actionInfos.add(ActionInfo(it.lowercase(Locale.US), "remove"))
                    }
                }

                actionInfos.forEach {
                    draft.actions.add(UActionInfo().apply {
                        keyword = it.keyword
                        action = it.action
                    })
                }
            }
        }

    }

    var client: TaggingRecommendationClient? = null
    suspend fun instantTransaction() = InstantTransaction(add, remove, draftId, upfront).apply {
        executeForUpload(this)
    }

    suspend fun calculateSemTag(instantTransaction: InstantTransaction) {
        val tick = System.currentTimeMillis()

        client = VisionService.get(draftId)
        instantTransaction.actionInfos.forEach { client?.perform_action(it, instantTransaction.shouldSkipSemanticTagging) }

        val tock = System.currentTimeMillis()

        // pad the operation so it takes at least semtag_op_delay ms
        val rem = semtag_op_delay - (tock - tick)
        // If the client calls take 120 ms, rem is 180 and the step lasts about 300 ms in all; a 0
        // ms run or one over 300 ms gets no padding.
        if ((tock - tick) in 1..semtag_op_delay) {
            delay(rem)
        }
    }

    override fun prepare() {
        GlobalScope.launch(Dispatchers.Main) {
            val tick = System.currentTimeMillis()

            preparationStarts[draftId] = tick

            val instantTransaction = async(Dispatchers.IO) { instantTransaction() }.await()

            async(Dispatchers.IO) { calculateSemTag(instantTransaction) }.await()

            // check if this is the latest started preparation
            if (preparationStarts[draftId] != tick || instantTransaction.shouldSkipSemanticTagging) return@launch
            // Read only after the staleness check, so a superseded run never overwrites suggested.
            suggested = client?.suggested ?: listOf()
            // launch in main thread to make sure the order realm transactions are always kept
            launch {
                executeForUpload(this@ModifyTagsTransaction, true)
            }
        }
    }

    override fun execute(realm: Realm?) {
        realm?.where(UDraft::class.java)?.equalTo("id", draftId)?.findFirst()?.also { draft ->
            val transform : (String) -> UConcept = {
                UConcept.create(draftId).apply {
                    type = UConcept.TYPE_EE_VISION
                    text = it
                }
            }

            // existing suggestions that are still recommended
            val filtered = draft.suggested.filter {  suggestion->
                suggested.any { it == suggestion.text }
            }

            // recommended texts not yet present as suggestions
            val new = suggested.filter { newSuggestion -> draft.suggested.none { existingSuggestion -> existingSuggestion.text == newSuggestion }  }.map(transform)

            // The count rises only when at least one new text appears; dropping suggestions alone
            // does not count.
            if (new.isNotEmpty()) draft.semTagOperationCount += 1

            draft.suggested.clear()
            // New suggestions come first, then the still-recommended existing ones in their old
            // order; any the client no longer returns are discarded.
            draft.suggested.addAll(new)
            draft.suggested.addAll(filtered)
        }
    }
}
