/*
 * Connects a DevTextButtonHolder to its row view: the constructor looks up the title, subtitle and
 * button views and stores them in the holder's fields, then sends button taps to the holder's
 * onButtonTap through a debouncing listener. unbind may run only once, and it clears the holder's
 * fields and the button's listener.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public final class DevTextButtonHolder_ViewBinding implements Unbinder {
  private DevTextButtonHolder target;

  private View libraryButtonView;

  @UiThread
  public DevTextButtonHolder_ViewBinding(final DevTextButtonHolder target, View source) {
    this.target = target;

    View view;
    target.libraryTitle = Utils.findRequiredViewAsType(source, R.id.library_title, "field 'libraryTitle'", TextView.class);
    target.librarySubtitle = Utils.findRequiredViewAsType(source, R.id.library_subtitle, "field 'librarySubtitle'", TextView.class);
    // The button is fetched once as a plain View so it can fill the typed field and also be kept
    // for unbind. A layout without this id makes construction throw, and the exception message
    // names both the field and the handler.
    view = Utils.findRequiredView(source, R.id.library_button, "field 'libraryButton' and method 'onButtonTap'");
    target.libraryButton = Utils.castView(view, R.id.library_button, "field 'libraryButton'", Button.class);
    libraryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonTap(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DevTextButtonHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.libraryTitle = null;
    target.librarySubtitle = null;
    target.libraryButton = null;

    libraryButtonView.setOnClickListener(null);
    libraryButtonView = null;

  }
}
