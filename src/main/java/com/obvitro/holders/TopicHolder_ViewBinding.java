/*
 * Assigns TopicHolder's tagName and tagCount text views from the source view and clears them in
 * unbind(). Unlike the other bindings here, the class is final and its unbind() has no @CallSuper.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class TopicHolder_ViewBinding implements Unbinder {
  private TopicHolder target;

  @UiThread
  public TopicHolder_ViewBinding(TopicHolder target, View source) {
    this.target = target;

    target.tagName = Utils.findRequiredViewAsType(source, R.id.tag_name, "field 'tagName'", TextView.class);
    target.tagCount = Utils.findRequiredViewAsType(source, R.id.tag_count, "field 'tagCount'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicHolder target = this.target;
    // A second unbind() throws because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagName = null;
    target.tagCount = null;
  }
}
