/*
 * Assigns UserBioHolder's three text view fields from the source view, and unbind() nulls them.
 * findRequiredViewAsType throws when an id is absent or its view has another type.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class UserBioHolder_ViewBinding implements Unbinder {
  private UserBioHolder target;

  @UiThread
  public UserBioHolder_ViewBinding(UserBioHolder target, View source) {
    this.target = target;

    target.userFullname = Utils.findRequiredViewAsType(source, R.id.user_fullname, "field 'userFullname'", TextView.class);
    target.userNickname = Utils.findRequiredViewAsType(source, R.id.user_nickname, "field 'userNickname'", TextView.class);
    target.userBio = Utils.findRequiredViewAsType(source, R.id.user_bio, "field 'userBio'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    UserBioHolder target = this.target;
    // unbind() may run once; target is nulled right after this check, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userFullname = null;
    target.userNickname = null;
    target.userBio = null;
  }
}
