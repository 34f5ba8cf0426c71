/*
 * Opens a newsletter subscription dialog when the call to action fires, passing the card id and
 * the activity's list name under CARD_ID and LIST_NAME.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import com.cybetor.obvitro.plus.fragment.SubscribeNewsletterFragment
import com.obvitro.activity.BaseActivity
import com.obvitro.base.App

class SubscribeNewsletterDecorator : CallToActionDecorator() {

    companion object {
        val CARD_ID = "cardId"
        val LIST_NAME = "listName"
    }

    override fun act() {
        // If the activity is not a BaseActivity, the cast failure is reported through onSafeCalled
        // and no dialog is shown.
        val baseActivity = try {
            activity as BaseActivity
        } catch (ex: Throwable) {
            App.delegate().onSafeCalled(ex)
            null
        }
        baseActivity?.let {
            val listName = it.listName()
            SubscribeNewsletterFragment().apply {
                arguments = Bundle().apply {
                    putString(CARD_ID, cardId)
                    putString(LIST_NAME, listName)
                }
                show(it.supportFragmentManager, SubscribeNewsletterFragment.TAG)
            }
        }
    }

}
