/*
 * Wires the navigation arrow of an optional toolbar to the activity's back action while a view is
 * taken, and removes the listener when the view is dropped.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.obvitro.activity.BaseActivity;
import com.obvitro.features.base.R;
import com.obvitro.ui.decorator.blueprint.BasePresenter;

/**
 * Listens to a view with id R.id.toolbar. Finds the activity where this view was inflated from. Takes backPressed() from your listener
 */
public class ToolbarBackDecorator extends Deco implements View.OnClickListener, BasePresenter.TheArrow {
  @Nullable
  Toolbar toolbar;

  @Override public void onTakeView(View view, Bundle savedInstanceState) {
    toolbar = view.findViewById(R.id.toolbar);
    if (null != toolbar) {
      toolbar.setNavigationOnClickListener(this);
    }
  }

  /**
   * Clearing the listener removes the toolbar's reference to this decorator.
   */
  @Override public void onDropView(View view) {
    if (null != toolbar) toolbar.setNavigationOnClickListener(null);
    toolbar = null;
  }

  @Override
  public void onClick(View v) {
    onArrow(v);
  }

  /**
   * Resolves the activity from the clicked view's context; nothing happens when none is found.
   */
  @Override public void onArrow(View witness) {
    Activity activity = BaseActivity.findActivity(witness.getContext());
    if (null != activity) {
      activity.onBackPressed();
    }
  }
}
