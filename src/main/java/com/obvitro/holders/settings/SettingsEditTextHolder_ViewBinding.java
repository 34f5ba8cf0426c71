package com.obvitro.holders.settings;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

/**
 * Binds the text field of SettingsEditTextHolder and of the holders that extend it; a missing view
 * throws during construction.
 */
public class SettingsEditTextHolder_ViewBinding implements Unbinder {
  private SettingsEditTextHolder target;

  @UiThread
  public SettingsEditTextHolder_ViewBinding(SettingsEditTextHolder target, View source) {
    this.target = target;

    // Throws if the view is missing or is not an EditText.
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsEditTextHolder target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding no longer holds the holder.
    this.target = null;

    target.editText = null;
  }
}
