/*
 * Describes a tappable text row in the dev list, with optional subtitle, call-to-action label and
 * extra payload.
 */
package com.obvitro.holders

import com.obvitro.extensions.toID
import com.obvitro.ui.decorator.ListAdapterDecorator

data class DevTextButton(
        val id: String,
        val title: String,
        val subtitle: String? = null,
        val cta: String? = null,
        val extra: Any? = null
): ListAdapterDecorator.Identifiable {

    companion object {
        /**
         * Fixed ids for the rows that have known meanings.
         */
        const val FLUTTER_BUILD_INFO_ID = "flutter_build_info_id"
        const val FIREBASE_TOKEN_ID = "firebase_token_id"
        const val FIREBASE_REMOTE_CONFIG_ID = "firebase_remote_config_id"
    }

    override fun id(): Long {
        // The list needs a Long id, so the string id is converted by toID.
        return id.toID()
    }
}
