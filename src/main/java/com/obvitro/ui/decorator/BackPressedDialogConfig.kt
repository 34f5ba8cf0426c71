/*
 * Fills an alert dialog builder with the confirm popup's title, message, positive and cancel
 * labels, read from string resources, and sets the builder's cancellable flag to false.
 */
package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.R
import com.obvitro.extensions.asString

object BackPressedDialogConfig: (AlertDialogDecorator.Builder) -> Unit {
    override fun invoke(it: AlertDialogDecorator.Builder) {
        it.title = asString(R.string.ck_confim_popup_title)
        it.message = asString(R.string.ck_confirm_popup_message)
        it.positiveMessage = asString(R.string.ck_confirm_popup_positive_action)
        it.negativeMessage = asString(R.string.ck_confirm_popup_cancel_action)
        it.cancellable = false
    }
}
