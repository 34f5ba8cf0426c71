/*
 * Adds grid types on top of GridPlugin. "waterfall" and "square" record the type under
 * KEY_GRID_TYPE and add their decorators to the presenter builder. Any other value falls back to
 * GridPlugin's on/off handling.
 */
package com.obvitro.router;

import android.os.Bundle;

import com.obvitro.base.App;
import com.obvitro.ui.decorator.GridDecorator;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.SquareGridDecorator;
import com.obvitro.ui.decorator.WaterfallGridDecorator;

public class GridTypePlugin extends GridPlugin {

  public static String KEY_GRID_TYPE = GridTypePlugin.class+".KEY_GRID_TYPE";

  @Override
  public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object value, Bundle bundle) {
    Presenter.Builder b = DecoratorsPlugin.getPresenterBuilder(bundle);
    if ("ab".equals(value)) {
      bundle.putString(KEY_GRID_TYPE, value.toString());
      // Records "ab", then runs this method again with the delegate's multipicker value, whose
      // branch may overwrite KEY_GRID_TYPE.
      outputFor(context, App.delegate().getMultipicker(), bundle);
    }
    else if ("waterfall".equals(value)) {
      bundle.putString(KEY_GRID_TYPE, value.toString());
      b.addDecorator(GridDecorator.class);
      b.addDecorator(WaterfallGridDecorator.class);
      // Writing the builder back is what makes the added decorators reach the bundle.
      DecoratorsPlugin.setPresenterBuilder(bundle, b);
    }
    else if("square".equals(value)) {
      bundle.putString(KEY_GRID_TYPE, value.toString());
      b.addDecorator(SquareGridDecorator.class);
      DecoratorsPlugin.setPresenterBuilder(bundle, b);
    }
    else {
      // Boolean and "auto" values are handled by the parent.
      super.outputFor(context, value, bundle);
    }
  }
}
