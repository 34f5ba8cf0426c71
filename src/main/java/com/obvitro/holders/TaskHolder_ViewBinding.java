/*
 * Fills TaskHolder's four view fields and routes clicks on the root view to its onTap through a
 * DebouncingOnClickListener. unbind() clears the fields and detaches that listener. The root view
 * is kept in view7f09028a so unbind() can reach it after the fields are gone.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.chips.ChipsTextView;

public class TaskHolder_ViewBinding implements Unbinder {
  private TaskHolder target;

  private View view7f09028a;

  @UiThread
  public TaskHolder_ViewBinding(final TaskHolder target, View source) {
    this.target = target;

    View view;
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.task_subtitle, "field 'subtitle'", TextView.class);
    target.headline = Utils.findRequiredViewAsType(source, R.id.task_headline, "field 'headline'", ChipsTextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.task_icon, "field 'icon'", ImageView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.task_badge, "field 'badge'", TextView.class);
    // The "method 'onTap'" text names this binding in the exception thrown when the root view is
    // missing.
    view = Utils.findRequiredView(source, R.id.root, "method 'onTap'");
    view7f09028a = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier click is still being
    // debounced, so quick repeat taps post one event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTap(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    TaskHolder target = this.target;
    // unbind() works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subtitle = null;
    target.headline = null;
    target.icon = null;
    target.badge = null;

    // The listener is removed before the reference is dropped, so the root view no longer calls
    // into the holder.
    view7f09028a.setOnClickListener(null);
    view7f09028a = null;
  }
}
