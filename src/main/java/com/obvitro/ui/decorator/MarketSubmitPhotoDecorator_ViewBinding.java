/*
 * Connects MarketSubmitPhotoDecorator's annotated fields and click handlers to views found under a
 * source view, and undoes this in unbind. Each lookup throws if the id is missing or has the wrong
 * type, and the error names the field. The add, skip and deselect buttons are kept here so their
 * listeners can be removed later.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class MarketSubmitPhotoDecorator_ViewBinding implements Unbinder {
  private MarketSubmitPhotoDecorator target;

  /**
   * Kept only so unbind can detach the add button's listener.
   */
  private View view7f090077;

  private View view7f090097;

  private View view7f090082;

  @UiThread
  public MarketSubmitPhotoDecorator_ViewBinding(final MarketSubmitPhotoDecorator target, View source) {
    this.target = target;

    View view;
    // The description string appears in the exception thrown when this id is missing from source.
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.layoutSelected = Utils.findRequiredView(source, R.id.layout_selected, "field 'layoutSelected'");
    target.txtSelected = Utils.findRequiredViewAsType(source, R.id.txt_selected, "field 'txtSelected'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'txtAdd' and method 'onAdd'");
    target.txtAdd = Utils.castView(view, R.id.btn_add, "field 'txtAdd'", TextView.class);
    view7f090077 = view;
    // Debouncing drops rapid repeat clicks before they reach onAdd.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdd(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_skip, "field 'btnSkip' and method 'onSkip'");
    target.btnSkip = Utils.castView(view, R.id.btn_skip, "field 'btnSkip'", TextView.class);
    view7f090097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkip();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_deselect, "field 'deselectButton' and method 'onDeselect'");
    target.deselectButton = Utils.castView(view, R.id.btn_deselect, "field 'deselectButton'", ImageView.class);
    view7f090082 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeselect();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketSubmitPhotoDecorator target = this.target;
    // Nulling target before clearing makes unbind one-shot, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.layoutSelected = null;
    target.txtSelected = null;
    target.txtAdd = null;
    target.btnSkip = null;
    target.deselectButton = null;

    // Removing the listeners stops clicks from reaching the decorator after its fields are
    // cleared.
    view7f090077.setOnClickListener(null);
    view7f090077 = null;
    view7f090097.setOnClickListener(null);
    view7f090097 = null;
    view7f090082.setOnClickListener(null);
    view7f090082 = null;
  }
}
