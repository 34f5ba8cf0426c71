/*
 * Binds a ChangeSellerEmailDecorator's toolbar, email field, save button and progress overlay from
 * a source view. It forwards each text change in the email field to target.onTextChanged and each
 * debounced click on the save button to target.onClick. unbind reverses all of this by clearing
 * the target's fields and detaching both listeners, and it may succeed only once per binding.
 */
package com.obvitro.ui.decorator;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class ChangeSellerEmailDecorator_ViewBinding implements Unbinder {
  private ChangeSellerEmailDecorator target;

  /**
   * The email view and its watcher are kept together so that unbind can remove this exact watcher
   * instance from the same view.
   */
  private View view7f090158;

  private TextWatcher view7f090158TextWatcher;

  private View view7f090094;

  @UiThread
  public ChangeSellerEmailDecorator_ViewBinding(final ChangeSellerEmailDecorator target,
      View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.et_email, "field 'emailEditText' and method 'onTextChanged'");
    target.emailEditText = Utils.castView(view, R.id.et_email, "field 'emailEditText'", EditText.class);
    view7f090158 = view;
    // Only onTextChanged forwards anything, and it passes on just the new text; the before and
    // after callbacks are left empty.
    view7f090158TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090158TextWatcher);
    view = Utils.findRequiredView(source, R.id.btn_save_and_send, "field 'saveButton' and method 'onClick'");
    target.saveButton = Utils.castView(view, R.id.btn_save_and_send, "field 'saveButton'", Button.class);
    view7f090094 = view;
    // The save button uses Butter Knife's debouncing listener, which calls doClick rather than
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.progress = Utils.findRequiredView(source, R.id.progress_overlay, "field 'progress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeSellerEmailDecorator target = this.target;
    // A second unbind finds target already null and throws instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.emailEditText = null;
    target.saveButton = null;
    target.progress = null;

    ((TextView) view7f090158).removeTextChangedListener(view7f090158TextWatcher);
    // The watcher is removed on the line above before both references are dropped; removing it
    // afterwards would no longer be possible.
    view7f090158TextWatcher = null;
    view7f090158 = null;
    view7f090094.setOnClickListener(null);
    view7f090094 = null;
  }
}
