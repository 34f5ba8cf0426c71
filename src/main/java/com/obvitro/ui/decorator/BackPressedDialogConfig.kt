package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.R
import com.obvitro.extensions.asString

/**
 * Fills a confirmation dialog for leaving the screen.
 */
object BackPressedDialogConfig: (AlertDialogDecorator.Builder) -> Unit {
    override fun invoke(it: AlertDialogDecorator.Builder) {
        it.title = R.string.ck_confim_popup_title.asString()
        it.message = R.string.ck_confirm_popup_message.asString()
        it.positiveMessage = R.string.ck_confirm_popup_positive_action.asString()
        it.negativeMessage = R.string.ck_confirm_popup_cancel_action.asString()
        // The dialog cannot be dismissed without choosing one of the two actions.
        it.cancellable = false
    }
}
