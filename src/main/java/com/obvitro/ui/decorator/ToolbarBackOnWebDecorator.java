/*
 * Changes what the toolbar arrow does: instead of calling onBackPressed, it finishes the activity
 * found from the clicked view's context.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.view.View;

import com.obvitro.activity.BaseActivity;

public class ToolbarBackOnWebDecorator extends com.obvitro.ui.decorator.ToolbarBackDecorator {
  
  @Override
  public void onArrow(View witness) {
    Activity activity = BaseActivity.findActivity(witness.getContext());
    if (null != activity) {
      activity.finish();
    }
  }
}
