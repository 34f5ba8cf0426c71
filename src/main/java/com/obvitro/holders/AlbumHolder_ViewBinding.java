/*
 * Binds AlbumHolder's views and clicks. It finds the picture, title, subtitle, button and root in
 * the source view and assigns the four view fields. Clicks on the picture, button and root all go
 * to the holder's onClick through debouncing listeners. unbind clears the fields and listeners and
 * may run only once, since a second call throws IllegalStateException.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class AlbumHolder_ViewBinding implements Unbinder {
  private AlbumHolder target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View view7f090365;

  private View view7f090363;

  private View view7f090366;

  @UiThread
  public AlbumHolder_ViewBinding(final AlbumHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the view is absent from the layout, so a layout without this id
    // cannot be bound.
    view = Utils.findRequiredView(source, R.id.user_album_profile_pic, "field 'image' and method 'onClick'");
    target.image = Utils.castView(view, R.id.user_album_profile_pic, "field 'image'", ImageView.class);
    view7f090365 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.user_album_username, "field 'txtTitle'", TextView.class);
    target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.user_album_handle, "field 'txtSubtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.user_album_button, "field 'button' and method 'onClick'");
    target.button = Utils.castView(view, R.id.user_album_button, "field 'button'", Button.class);
    view7f090363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The root gets only a click listener and no field.
    view = Utils.findRequiredView(source, R.id.user_album_root, "method 'onClick'");
    view7f090366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes a second unbind throw.
    this.target = null;

    target.image = null;
    target.txtTitle = null;
    target.txtSubtitle = null;
    target.button = null;

    view7f090365.setOnClickListener(null);
    view7f090365 = null;
    view7f090363.setOnClickListener(null);
    view7f090363 = null;
    view7f090366.setOnClickListener(null);
    view7f090366 = null;
  }
}
