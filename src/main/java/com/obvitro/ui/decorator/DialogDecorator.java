/*
 * On entering scope, runs the parent setup first, then gives the activity window a translucent
 * background color.
 */
package com.obvitro.ui.decorator;

import com.cybetor.obvitro.plus.R;

import mortar.MortarScope;

public class DialogDecorator extends BindableDeco {

  @Override
  protected void onEnterScope(MortarScope scope) {
    super.onEnterScope(scope);
    getDecorated().activity().getWindow().setBackgroundDrawableResource(R.color.colorMaterialTranslucent);
  }
}
