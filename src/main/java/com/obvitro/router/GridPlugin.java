/*
 * Maps the route's "grid" value onto GridDecorator.apply or cease for the outgoing bundle.
 */
package com.obvitro.router;

import android.os.Bundle;

import com.obvitro.ui.decorator.GridDecorator;

public class GridPlugin extends RouterLoader.Plugin {

  public GridPlugin() {
    super("grid");
  }

  @Override
  public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object value, Bundle bundle) {
    if ("auto".equals(value)) {
      // the grid decorator is applied only when no `tappedPhotoId` is in the params
      if (context.getParams().containsKey("tappedPhotoId"))
        GridDecorator.cease(bundle);
      else
        GridDecorator.apply(bundle);
    }
    else if (value instanceof Boolean && (Boolean) value) {
      GridDecorator.apply(bundle);
    }
    else {
      // Anything else ends the grid, including null, false and unknown strings.
      GridDecorator.cease(bundle);
    }
  }
}
