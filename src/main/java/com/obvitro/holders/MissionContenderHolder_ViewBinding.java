/*
 * Connects MissionContenderHolder's five views to its layout and routes clicks on the user frame
 * to onUserTap through a debouncing listener. The frame view is kept in a field so unbind can
 * detach its click listener after clearing every target field.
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
import com.obvitro.ui.view.AdvImageView;

public class MissionContenderHolder_ViewBinding implements Unbinder {
  private MissionContenderHolder target;

  private View frameView;

  @UiThread
  public MissionContenderHolder_ViewBinding(final MissionContenderHolder target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.contender_image, "field 'image'", AdvImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.contender_avatar, "field 'avatar'", ImageView.class);
    target.fullname = Utils.findRequiredViewAsType(source, R.id.contender_fullname, "field 'fullname'", TextView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.contender_nickname, "field 'nickname'", TextView.class);
    // The description names both the field and the method, so a missing view reports both uses.
    view = Utils.findRequiredView(source, R.id.contender_user_frame, "field 'userFrame' and method 'onUserTap'");
    target.userFrame = view;
    // Kept separately because target.userFrame is nulled in unbind before the listener is removed.
    frameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserTap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MissionContenderHolder target = this.target;
    // Unbinding twice throws, since the target reference is gone after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.avatar = null;
    target.fullname = null;
    target.nickname = null;
    target.userFrame = null;

    frameView.setOnClickListener(null);
    frameView = null;
  }
}
