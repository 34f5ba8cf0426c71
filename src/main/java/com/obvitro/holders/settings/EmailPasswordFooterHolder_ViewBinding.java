/*
 * Binds the footer's delete-account text and button by id into the holder's fields. unbind()
 * clears both fields.
 */
package com.obvitro.holders.settings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class EmailPasswordFooterHolder_ViewBinding implements Unbinder {
  private EmailPasswordFooterHolder target;

  @UiThread
  public EmailPasswordFooterHolder_ViewBinding(EmailPasswordFooterHolder target, View source) {
    this.target = target;

    target.txtDeleteAccount = Utils.findRequiredViewAsType(source, R.id.txt_delete_account, "field 'txtDeleteAccount'", TextView.class);
    target.btnDeleteAccount = Utils.findRequiredViewAsType(source, R.id.btn_footer, "field 'btnDeleteAccount'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailPasswordFooterHolder target = this.target;
    // A second unbind() throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtDeleteAccount = null;
    target.btnDeleteAccount = null;
  }
}
