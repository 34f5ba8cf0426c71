/*
 * Sets up the toolbar for the decorated view and links it to the other decorators' menu hooks.
 * onViewInflated finds or inflates the toolbar, picks a back arrow that matches the theme and lets
 * the decorators build the menu. onTakeView and onDropView then attach and detach the click
 * listener and the menu, but only while a MenuDecorator is present.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.obvitro.activity.ThemeDecorator;
import com.obvitro.features.base.R;
import com.obvitro.util.FontCache;

public class ToolbarInstigator extends Deco implements Toolbar.OnMenuItemClickListener {
  Toolbar toolbar;

  @Override
  public void onViewInflated(View view) {
    toolbar = view.findViewById(R.id.toolbar);
    // Without a toolbar in the layout, the stub is inflated, so the later steps can rely on having
    // one.
    if (null == toolbar) {
      ViewStub toolbarStub = view.findViewById(R.id.toolbar_stub);
      toolbar = (Toolbar)toolbarStub.inflate();
    }

    // pick the back arrow matching the theme
    Context context = view.getContext();
    Resources r = context.getResources();

    VectorDrawableCompat drawable;
    // The black arrow is used only when the argument style ids include the light theme; a missing
    // list falls back to the default arrow.
    if (decorated.getArguments().getIntegerArrayList(ThemeDecorator.KEY_STYLE_IDS) != null
            && decorated.getArguments().getIntegerArrayList(ThemeDecorator.KEY_STYLE_IDS).contains(R.style.ObviTro_Theme_Light)) {
      drawable = (VectorDrawableCompat) VectorDrawableCompat.create(r,
              R.drawable.vc_back_arrow_black,
              context.getTheme()).mutate();
    } else {
      drawable = (VectorDrawableCompat) VectorDrawableCompat.create(r,
              R.drawable.vc_back_arrow,
              context.getTheme()).mutate();
    }

    toolbar.setNavigationIcon(drawable);

    // Menu might be inflated here - just like in onTakeView
    if (hasOptionsMenu()) {
      getDecorators().onCreateOptionsMenu(toolbar);
    }
  }

  private boolean hasOptionsMenu() {
    return getDecorators().hasDecorator(MenuDecorator.class);
  }

  @Override
  public void onTakeView(View view, Bundle savedInstanceState) {
    try {
      if (hasOptionsMenu()) {
        toolbar.setOnMenuItemClickListener(this);
        getDecorators().onTakeOptionsMenu(toolbar.getMenu());
      }
    } catch (Throwable t) {
    }
  }

  @Override
  public void onDropView(View view) {
    try {
      if (hasOptionsMenu() && null != toolbar) {
        getDecorators().onDropOptionsMenu(toolbar.getMenu());
      }
      toolbar.setOnMenuItemClickListener(null);
    } catch (Throwable t) {
    }
    toolbar = null;
  }

  @Override public void onNewTitle(CharSequence title) {
    // Looks the toolbar up again from the decorated view instead of using the field; any failure
    // leaves the title unchanged.
    try {
      ((Toolbar)getDecorated().view().findViewById(R.id.toolbar))
              .setTitle(FontCache.Companion.getCustomFontSpan(decorated.activity(), title.toString(), true));
    } catch (Exception e) { }
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    return getDecorators().onOptionsItemSelected(item);
  }
}
