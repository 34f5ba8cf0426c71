/*
 * Realm write that sets addToMarket on every draft of one group, skipping drafts that fail
 * isValidMarketSize.
 */
package com.obvitro.upload.transaction

import com.obvitro.upload.model.UDraftGroup
import io.realm.Realm
import io.realm.Realm.Transaction

class MultiAddToMarketTransaction(val addToMarket: Boolean, val groupId: String): Transaction {
    override fun execute(realm: Realm?) {
        // An unknown group id ends the write with no change.
        val group = UDraftGroup.from(groupId, realm!!) ?: return
        group.drafts?.forEach {
            if (it.isValidMarketSize())
                it.addToMarket = addToMarket
        }
    }
}
