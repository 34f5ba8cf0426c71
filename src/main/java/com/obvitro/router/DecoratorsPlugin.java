/*
 * Configures each named decorator from the ui.decorator package. A name with no class throws,
 * basics configures itself, and other classes are added only when dynamicConfigFor accepts them.
 * Simple decorators also record any call-to-action class in the bundle.
 */
package com.obvitro.router;

import android.os.Bundle;

import com.obvitro.ui.decorator.CallToActionDecorator;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.basics;

public class DecoratorsPlugin extends com.obvitro.router.plugin.DecoratorsPlugin {

  public static final String DECORATORS_PACKAGE = "com.obvitro.ui.decorator";

  public DecoratorsPlugin() {
    super(DECORATORS_PACKAGE);
  }

  @Override
  protected void onDecoratorConfig(Bundle args, String name, Class cls, Presenter.Builder builder, Object decor, AbstractRouter<Bundle, Bundle>.RouteContext context) {

    // custom handling if necessary
    if(cls == null) {
      // A missing class stops routing with an exception instead of being skipped.
      throw new IllegalStateException("No class found for decorator named "+name);
    }
    else if(cls.equals(basics.class)) {
      basics._configFor(context, decor, args, builder);
    }
    else {
      // When dynamicConfigFor returns false, the class is not added to the builder.
      if(!dynamicConfigFor(cls, context, decor, args)) return;
      builder.addDecorator(cls);
    }
  }

  @Override
  protected void onDecoratorSimple(Bundle bundle, Presenter.Builder builder, Class cls) {
    super.onDecoratorSimple(bundle, builder, cls);

    // This runs after the base handling; a later call-to-action class overwrites an earlier one
    // under the same key.
    if (CallToActionDecorator.class.isAssignableFrom(cls))
      bundle.putSerializable("NavigationIntent.key.CTA", cls);
  }
}
