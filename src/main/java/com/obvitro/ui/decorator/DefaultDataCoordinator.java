/*
 * Keeps the latest data it is given and at once rebroadcasts it through the composite to every
 * DataCoordinatorDecorator; the payload is ignored.
 */
package com.obvitro.ui.decorator;

public class DefaultDataCoordinator extends Deco implements Deco.DataCoordinatorInstigator {

  Object data;

  @Override
  public void onDataProvided(Object payload, Object data) {
    this.data = data;
    getDecorators().onCoordinatedData(this.data);
  }

  @Override
  public Object getCoordinatedData() {
    return data;
  }
}
