/*
 * Runs a tag-suggestion session: weights from a payload feed a similarity-weighted ranking of
 * concepts, and each user add or remove updates the weights, the selected set and the shown
 * suggestions. The constructor loads the weights, the similarity matrix and the preselected
 * concepts, then ranks once to fill `suggested`. perform_action is the only public mutator. It
 * logs each step, counts how often each suggestion stayed on screen, and reranks when the touched
 * keyword is in `concepts`. Concepts are handled as Short indexes into `concepts` and converted by
 * the two extension functions at the end.
 */
package com.obvitro.semtag

import kotlin.math.min

const val ACTION_ADD = "add"
const val ACTION_REMOVE = "remove"

const val TYPE_SUGGESTION_ADDED = "suggestion_added"
const val TYPE_USER_ADDED = "user_added"
const val TYPE_REMOVED = "removed"

class TaggingRecommendationClient(
    val concepts: List<String>,
    payload: Payload,
) {

    data class StepInfo(
        val concept: String,
        val type: String,
        val position: Int,
        val times_show: Int = 0,
    )

    data class ActionInfo(
        val keyword: String,
        val action: String,
    )

    /**
     * Maps a concept index to its current weight. It starts from the payload and is overwritten
     * with add_score or remove_score as the user acts.
     */
    val concept_score_vector: HashMap<Short, Float> = HashMap()
    /**
     * The outer key is the concept being scored, the inner key is a concept whose weight
     * contributes to it, and the value is their similarity.
     */
    val reranking_matrix: HashMap<Short, HashMap<Short, Float>> = HashMap()
    var session_step: Int = 0

    val kept = ArrayList<String>()
    val selected = ArrayList<String>()

    val action_tracking_list = ArrayList<StepInfo>()
    val suggested_tracking_list = ArrayList<StepInfo>()
    val removed_tracking_list = ArrayList<String>()

    var new_suggestions_count: Int = 3

    val add_score: Float
    val remove_score: Float
    val n_suggested: Int
    var suggested: List<String>

    init {
        for (i in 0 until payload.scoresLength()) {
            payload.scores(i).let {
                concept_score_vector[it.id()] = it.`val`()
            }
        }

        for (i in 0 until payload.rerankDataLength()) {
            payload.rerankData(i).let {
                reranking_matrix.getOrPut(it.colId()) {
                    HashMap()
                }
                // The getOrPut above guarantees that the inner map exists, so this non-null
                // assertion cannot fail.
                reranking_matrix[it.colId()]!![it.rowId()] = it.`val`()
            }
        }

        for (i in 0 until payload.autoOnLength()) {
            // Throws if a preselected index falls outside `concepts`.
            kept.add(payload.autoOn(i).toConcept()!!)
        }
        selected.addAll(kept)

        add_score = payload.addScore()
        remove_score = payload.removeScore()
        n_suggested = payload.nSuggested()
        suggested = rerank()
    }

    /**
     * Synchronized so that concurrent calls do not interleave their updates to the shared lists
     * and `suggested`.
     */
    @kotlin.jvm.Synchronized
    fun perform_action(ai: ActionInfo, skip_rerank: Boolean = false) {
        val keyword = ai.keyword
        val action = ai.action
        this.session_step += 1

        val is_in_vocab = concepts.contains(keyword)
        val is_from_suggested = suggested.contains(keyword)

        // An action other than add or remove changes nothing, but it is still logged with an empty
        // type.
        var type = ""
        when (action) {
            ACTION_ADD -> {
                this.selected.add(keyword)
                type = if (is_from_suggested)
                    TYPE_SUGGESTION_ADDED
                else
                    TYPE_USER_ADDED

                if (is_in_vocab)
                    this.concept_score_vector[keyword.toKeywordIndex()] = this.add_score
            }
            ACTION_REMOVE -> {
                // Removing a keyword that was never selected does nothing here, yet the keyword
                // still joins the removed list and is left out of every later ranking.
                this.selected.remove(keyword)
                this.removed_tracking_list.add(keyword)
                type = TYPE_REMOVED

                if (is_in_vocab)
                    this.concept_score_vector[keyword.toKeywordIndex()] = this.remove_score

            }
        }

        this.action_tracking_list.add(
            StepInfo(
                keyword,
                type,
                this.session_step
            )
        )

        // Works on the suggestions shown before this action. A concept seen for the first time is
        // stored with times_show 0 and this step's type, and each later action it stays on screen
        // adds one.
        for (suggested_concept in this.suggested) {
            val index_of_suggested =
                this.suggested_tracking_list.indexOfFirst { it.concept == suggested_concept }
            if (index_of_suggested > -1) {
                this.suggested_tracking_list.set(
                    index_of_suggested,
                    this.suggested_tracking_list[index_of_suggested].let {
                        it.copy(
                            times_show = it.times_show + 1
                        )
                    }
                )
            } else {
                this.suggested_tracking_list.add(
                    StepInfo(
                        suggested_concept,
                        type,
                        this.session_step,
                        0
                    )
                )
            }
        }

        if (action == ACTION_ADD)
            // An added suggestion leaves the list at once, even when reranking is skipped.
            this.suggested = this.suggested.minus(keyword)

        // Reranking only follows keywords from `concepts`, because only those change a weight.
        if (!skip_rerank && is_in_vocab) {
            // Always show all suggested previously
            val new_candidates = this.rerank().filter {
                !this.suggested.contains(it)
            }
            // and up to `new_suggestions_count` new ones, placed first
            this.suggested =
                (new_candidates.subList(
                    0,
                    min(
                        new_candidates.size,
                        this.new_suggestions_count
                    )
                ) + this.suggested)
                    .distinct()
        }
    }

    /**
     * Replays the actions in order through perform_action with reranking on, so steps, tracking
     * lists and suggestions are rebuilt on top of the current state.
     */
    fun restore(actions: List<ActionInfo>) {
        for (a in actions) {
            this.perform_action(a)
        }
    }

    private fun rerank(): List<String> {
        val similar_concepts: HashMap<Short, Float> = HashMap()
        // Each score is the sum of similarity times current weight over the concept's entries. For
        // example, entries {1: 0.5, 2: 0.2} with weights {1: 2.0} give 1.0, and entries without a
        // weight add nothing.
        for ((concept, similar_under) in this.reranking_matrix) {
            similar_concepts[concept] = 0.0.toFloat()
            for ((choice_concept, sim_score) in similar_under) {
                if (!this.concept_score_vector.containsKey(choice_concept))
                    continue

                similar_concepts[concept] = similar_concepts[concept]!! + (sim_score * this.concept_score_vector[choice_concept]!!)
            }
        }

        // Selected concepts and concepts removed at any point are never suggested.
        val ignored_tags = this.selected + this.removed_tracking_list

        val top_n_suggested_concepts: ArrayList<String> = ArrayList()
        // Sorted by descending score. toMap keeps that order because it builds a LinkedHashMap.
        for ((concept, _) in similar_concepts.toList().sortedBy { (_, value) -> value }.reversed()
            .toMap()) {
            // Indexes outside `concepts` are skipped instead of failing.
            val concept_as_string = concept.toConcept() ?: continue
            if (ignored_tags.contains(concept_as_string))
                continue

            top_n_suggested_concepts.add(concept_as_string)

            // Stops once n_suggested concepts are collected. Fewer are returned if the candidates
            // run out.
            if (top_n_suggested_concepts.size >= this.n_suggested) {
                break
            }
        }

        return top_n_suggested_concepts
    }

    /**
     * Yields -1 as a Short when the string is not in `concepts`, so callers check membership
     * first.
     */
    fun String.toKeywordIndex(): Short {
        return concepts.indexOf(this).toShort()
    }

    /**
     * Maps an index back to its concept name, or to null when the index is out of range, including
     * negative indexes.
     */
    fun Short.toConcept(): String? =
        try {
            concepts[this.toInt()]
        } catch (_: IndexOutOfBoundsException) {
            null
        }

}
