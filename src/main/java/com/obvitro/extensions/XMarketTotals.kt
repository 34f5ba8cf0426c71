/*
 * Adds the commercial and on-hold counts, ignoring any zero or negative value.
 */
package com.obvitro.extensions

import com.obvitro.sdk.MarketTotals

val MarketTotals.allPhotos: Long
    get() {
        var result = 0L
        if(commercial > 0) result+= commercial
        if(onHold > 0) result+= onHold
        return result
    }
