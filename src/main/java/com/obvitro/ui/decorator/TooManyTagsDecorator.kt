/*
 * Shows an indefinite snackbar while the draft has more tags than LIMIT, and hides it otherwise.
 * checkTagCount compares the draft's tag count plus a pending difference against LIMIT and posts a
 * TooManyTags event on the bus. The decorator receives that event in onTooManyTags. onTakeView
 * runs the check once the view is bound, and onDropView dismisses the snackbar.
 */
package com.obvitro.ui.decorator

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import butterknife.BindView

import com.obvitro.base.App
import com.obvitro.bus.BusService
import com.obvitro.holdem.R
import com.obvitro.upload.model.tagCount
import com.google.android.material.snackbar.Snackbar
import com.squareup.otto.Subscribe

class TooManyTagsDecorator: DraftBindableDeco() {

  @BindView(R.id.coordinator) lateinit var coordinatorLayout: CoordinatorLayout

  var snackbar: Snackbar? = null

  override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
    super.onTakeView(view, savedInstanceState)
    checkTagCount()
  }

  @Subscribe
  fun onTooManyTags(tooManyTags: TooManyTags) {
    if (tooManyTags.value) {
      // The existing snackbar is reused, so repeated true events show one snackbar rather than
      // stacking new ones.
      if (snackbar == null) {
        snackbar = Snackbar.make(coordinatorLayout, com.cybetor.obvitro.plus.R.string.tag_limit_reached, Snackbar.LENGTH_INDEFINITE)
      }
      snackbar?.show()
    } else {
      snackbar?.dismiss()
      snackbar = null
    }
  }

  override fun onDropView(view: View?) {
    // The snackbar is cleared here, so a later true event builds a new one against the next view's
    // layout.
    snackbar?.dismiss()
    snackbar = null
    super.onDropView(view)
  }

  companion object {
    val LIMIT = 30
  }
}

fun DraftBindableDeco.checkTagCount(diff: Int = 0): Boolean {
  try {
    val bus = BusService.get(decorated.activity() as Context?)
    // With 29 tags, a diff of 1 gives 30, which is not over the limit, so the call returns true. A
    // diff of 2 gives 31, which posts true and returns false.
    return if (draft.tagCount() + diff > TooManyTagsDecorator.LIMIT) {
      bus?.post(TooManyTags(true))
      false
    } else {
      bus?.post(TooManyTags(false))
      true
    }
  } catch (t: Throwable) {
    App.delegate().onSafeCalled(t)
    return false
  }
}
