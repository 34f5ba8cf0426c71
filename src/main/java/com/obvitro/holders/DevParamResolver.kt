/*
 * Picks the row type for a DevParamRef from its param's type string.
 */
package com.obvitro.holders

import com.obvitro.holdem.GenericResolver

class DevParamResolver: GenericResolver.SubResolver<DevParamRef>() {

    override fun key(data: DevParamRef?): String? {
        // Null when either the ref or its param is missing.
        return data?.param?.type
    }
}
