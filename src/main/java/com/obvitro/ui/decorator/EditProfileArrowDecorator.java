/*
 * Handles the toolbar up arrow by asking the first EditProfileSettingsDecorator to try closing,
 * without calling the inherited onArrow.
 */
package com.obvitro.ui.decorator;

import android.view.View;

public class EditProfileArrowDecorator extends ToolbarUpDecorator {
  @Override
  public void onArrow(View v) {
    EditProfileSettingsDecorator decorator = (EditProfileSettingsDecorator) getDecorators().getFirstDecoratorOfType(EditProfileSettingsDecorator.class);
    decorator.tryClose();
  }
}
