/*
 * Assigns SuggestedPhotoHolder's imageView and remove fields from views found under the source
 * view, and unbind() clears them again. The image id comes from the addon R class and the remove
 * id from the app R class.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvitro.addon.R;
import com.obvitro.ui.view.AdvImageView;

public class SuggestedPhotoHolder_ViewBinding implements Unbinder {
  private SuggestedPhotoHolder target;

  @UiThread
  public SuggestedPhotoHolder_ViewBinding(SuggestedPhotoHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", AdvImageView.class);
    target.remove = Utils.findRequiredViewAsType(source, com.cybetor.obvitro.plus.R.id.remove, "field 'remove'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    SuggestedPhotoHolder target = this.target;
    // unbind() works once: target is nulled first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.remove = null;
  }
}
