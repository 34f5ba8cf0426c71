/*
 * A no-argument action that does nothing when it is invoked.
 */
package com.obvitro.ui.decorator

object NotSuitableForMarketAction : () -> Unit {
    override fun invoke() {
    }
}
