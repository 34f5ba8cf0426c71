/*
 * Maps a concept to its text, and throws when the text is null.
 */
package com.obvitro.ui.decorator

import com.obvitro.upload.model.UConcept

object SyncTagsMapper: (UConcept) -> String {
    override fun invoke(it: UConcept): String {
        return it.text!!
    }
}
