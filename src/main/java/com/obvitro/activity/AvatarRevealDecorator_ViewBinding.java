/*
 * Connects four fields of an AvatarRevealDecorator to views found by id inside a source view, and
 * clears them again. The constructor fills header, toolbar, recyclerView and backdrop, casting the
 * last three to their widget types. unbind nulls each of those fields and forgets the target, so
 * the decorator must not use them afterwards.
 */
package com.obvitro.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class AvatarRevealDecorator_ViewBinding implements Unbinder {
  private AvatarRevealDecorator target;

  @UiThread
  public AvatarRevealDecorator_ViewBinding(AvatarRevealDecorator target, View source) {
    this.target = target;

    target.header = Utils.findRequiredView(source, R.id.appbar, "field 'header'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AvatarRevealDecorator target = this.target;
    // A null target means unbind already ran, so a second call fails with an exception instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.toolbar = null;
    target.recyclerView = null;
    target.backdrop = null;
  }
}
