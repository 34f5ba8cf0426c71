/*
 * Wires LibraryHolder's two text views and its link button by id, and routes the button's clicks
 * to onTapLink through a debounced listener that ignores rapid repeat taps. unbind() clears the
 * fields, detaches that listener, and may run only once.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class LibraryHolder_ViewBinding implements Unbinder {
  private LibraryHolder target;

  private View libraryButtonView;

  @UiThread
  public LibraryHolder_ViewBinding(final LibraryHolder target, View source) {
    this.target = target;

    View view;
    target.libraryTitle = Utils.findRequiredViewAsType(source, R.id.library_title, "field 'libraryTitle'", TextView.class);
    target.librarySubtitle = Utils.findRequiredViewAsType(source, R.id.library_subtitle, "field 'librarySubtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.library_button, "field 'libraryButton' and method 'onTapLink'");
    target.libraryButton = view;
    // The button is also kept here, apart from target, so unbind() can still remove its click
    // listener after the target's fields are cleared.
    libraryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapLink(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LibraryHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.libraryTitle = null;
    target.librarySubtitle = null;
    target.libraryButton = null;

    libraryButtonView.setOnClickListener(null);
    libraryButtonView = null;
  }
}
