/*
 * Dismisses a discover card in two stages. On start, the card is removed locally through
 * DiscoverDataCoordinator. The request then posts the device UUID and the card id, together with
 * compact account data, to a dismiss endpoint.
 */
package com.cybetor.obvitro.plus.tasks

import com.cybetor.obvitro.plus.AccountUtils
import com.obvitro.extensions.contentJson
import com.obvitro.mjolnir.RequestBuilder
import com.obvitro.sdk.ObviTro
import com.obvitro.ui.decorator.DevConsole
import com.obvitro.ui.decorator.DiscoverDataCoordinator
import com.obvitro.util.Powder
import com.obvitro.util.deviceUUID

class DismissCardTask(@Powder var cardId: String?) : ObviTroTask() {

    constructor() : this(null)

    override fun onStart() {
        super.onStart()
        // Local removal runs only when a card id was given, so the no-argument constructor skips
        // it.
        cardId?.let {dismissedCardId->
            DiscoverDataCoordinator.dismiss(dismissedCardId)
        }
    }

    override fun request(): RequestBuilder? {
        // The dev console flag switches both the host and the path prefix together, from the API
        // host and "home" to the dev values.
        val devMode = DevConsole(false, "dev_endpoint").value() as Boolean
        val host = if (devMode) "https://" else ObviTro.apiHost()
        val ver = if (devMode) "dev" else "home"

        return ObviTro.path("/$ver/dismiss")
                .post()
                .contentJson(mapOf(
                        "uuid" to deviceUUID(),
                        "cardId" to cardId
                )).with(AccountUtils.compactAccount()).apply {
                    this.host = host
                }
    }

}
