/*
 * The first time a view is taken, closes the mission FAB sheet of the presenter that
 * Tools.findLastPresenter returns.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.view.View;

import com.cybetor.obvitro.plus.utils.Tools;

public class DismissMissionFabDecorator extends Deco {

  boolean wasMissionFabDismissed = false;

  @Override
  public void onTakeView(View v, Bundle payload) {
    if (!wasMissionFabDismissed) {
      // Set before the lookup, so the attempt happens once per instance even when it fails; any
      // error in the lookup, cast or dismissal is ignored.
      wasMissionFabDismissed = true;

      try {
        MissionFabDecorator decorator = (MissionFabDecorator) Tools.findLastPresenter(getDecorated().activity()).getDecorators().getFirstDecoratorOfType(MissionFabDecorator.class);
        decorator.dismissSheet();
      } catch (Throwable ignore) {
      }
    }
  }
}
