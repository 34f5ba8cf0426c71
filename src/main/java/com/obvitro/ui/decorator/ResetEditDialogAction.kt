/*
 * A no-argument action whose invocation has no effect at all.
 */
package com.obvitro.ui.decorator

object ResetEditDialogAction : () -> Unit {
    override fun invoke() {
    }
}
