/*
 * Realm transaction setting one draft's addToMarket flag; a null realm or missing draft throws.
 */
package com.obvitro.upload.transaction

import com.obvitro.upload.model.UDraft
import io.realm.Realm

class AddToMarketTransaction(val addToMarket: Boolean, val draftId: String): Realm.Transaction {
    override fun execute(realm: Realm?) {
        UDraft.from(draftId, realm!!)!!.addToMarket = addToMarket

    }
}
