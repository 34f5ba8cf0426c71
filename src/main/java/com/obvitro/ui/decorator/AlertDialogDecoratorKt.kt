/*
 * Builds and shows the platform alert dialog described by a decorator's stored block, and wires
 * each button and the dismiss and cancel listeners to the decorator's callback. The decorator is
 * reached only through a weak reference, so each step returns quietly once it has been collected.
 * Each build stores the platform builder's hash code on the decorator. A listener fires only while
 * that code still matches and no result has been taken, so listeners of a replaced or dropped
 * dialog do nothing.
 */
@file:JvmName("AlertDialogDecoratorKt")

package com.obvitro.ui.decorator

import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.utils.DialogUtil
import com.obvitro.util.FontCache
import java.lang.ref.WeakReference

/**
 * Colours the negative and positive buttons and sets their font. It runs after show, when
 * getButton returns the dialog's buttons.
 */
private fun pimpMe(dialog: AlertDialog) {
    val btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
    val btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
    btnNegative.setTextColor(ContextCompat.getColor(App.the(), R.color.greytext))
    btnNegative.typeface = FontCache.sailecBold
    btnPositive.setTextColor(ContextCompat.getColor(App.the(), R.color.market_green))
    btnPositive.typeface = FontCache.sailecBold
}

val AlertResult.isPositive get() = this == AlertResult.Positive

// The builder's fields set by call, for show blocks that write setTitle(...).
fun AlertDialogDecorator.Builder.setTitle(title: CharSequence?) { this.title = title }
fun AlertDialogDecorator.Builder.setMessage(message: CharSequence?) { this.message = message }
fun AlertDialogDecorator.Builder.setPositiveMessage(message: CharSequence?) { positiveMessage = message }
fun AlertDialogDecorator.Builder.setNegativeMessage(message: CharSequence?) { negativeMessage = message }
fun AlertDialogDecorator.Builder.setCancellable(cancellable: Boolean) { this.cancellable = cancellable }

internal fun buildDialog(ref: WeakReference<AlertDialogDecorator>) {
    val self = ref.get() ?: return
    val builderBlock = self.currentBuilderBlock ?: return

    val builder = safeResult {
        // Returns without showing anything when no builder is obtained, and the block stays stored
        // for a later build.
        DialogUtil.getAlertDialogBuilder(ref.get()?.self?.activity())
    } ?: return

    val theAlertDialog = AlertDialogDecorator.Builder()
    // Runs the stored block on a fresh Builder, so unset fields keep their defaults: cancellable
    // is true, and a customTitle of 0 means no custom title.
    theAlertDialog.builderBlock()

    // The order might be off regarding the view's lifecycle. We have to attach the hashcode to the current View.
    val hashCode = builder.hashCode()
    ref.get()?.currentHashCode = hashCode

    if (theAlertDialog.customTitle != 0) {
        // A custom title view shows the title's text in the given layout.
        val titleView = LayoutInflater.from(builder.context).inflate(theAlertDialog.customTitle, null)
        (titleView as? TextView)?.text = theAlertDialog.title
        builder.setCustomTitle(titleView)
    } else theAlertDialog.title?.let { builder.setTitle(it) }
    theAlertDialog.message?.let { builder.setMessage(it) }

    fun inScope(block: () -> Unit) {
        ref.get()?.apply {
            // Example: after Positive is clicked, consumed becomes true, so the dismiss listener
            // that fires next does not report Dismissed as a second result.
            if (!consumed && currentHashCode == hashCode) {
                block()
                consumed = true
            }
        }
    }

    theAlertDialog.positiveMessage?.let {
        builder.setPositiveButton(it) { _, _ ->
            inScope { ref.get()?.currentCallback?.invoke(AlertResult.Positive) }
        }
    }

    theAlertDialog.negativeMessage?.let {
        builder.setNegativeButton(it) { _, _ ->
            inScope { ref.get()?.currentCallback?.invoke(AlertResult.Negative) }
        }
    }

    theAlertDialog.neutralMessage?.let {
        builder.setNeutralButton(it) { _, _ ->
            inScope { ref.get()?.currentCallback?.invoke(AlertResult.Neutral) }
        }
    }

    builder.setCancelable(theAlertDialog.cancellable)

    builder.setOnDismissListener {
        inScope { ref.get()?.currentCallback?.invoke(AlertResult.Dismissed) }
    }

    builder.setOnCancelListener {
        inScope { ref.get()?.currentCallback?.invoke(AlertResult.Cancelled) }
    }

    // So far so good, the ref is still alive.
    ref.get()?.apply {
        val d = builder.create().apply {
            show()
        }
        pimpMe(d)
        currentDialog = d
    }
}
