/*
 * Generated view binding for the share sheet's row holder: the constructor finds the required
 * image and text views in the row and stores them on the holder, and unbind sets them and the
 * target back to null.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvitro.addon.R;

public class BottomSheetShareDecorator$Holder_ViewBinding implements Unbinder {
  private BottomSheetShareDecorator.Holder target;

  @UiThread
  public BottomSheetShareDecorator$Holder_ViewBinding(BottomSheetShareDecorator.Holder target,
      View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, butterknife.R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetShareDecorator.Holder target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.text = null;
  }
}
