/*
 * Extends the base decorator plugin for the app's decorator package: a simply listed decorator
 * that is a CallToActionDecorator subclass is added as usual and also stored in the bundle under
 * the CTA key.
 */
package com.obvitro.router

import android.os.Bundle
import com.obvitro.ui.decorator.CallToActionDecorator
import com.obvitro.ui.decorator.Deco
import com.obvitro.ui.decorator.Presenter

class KDecoratorsPlugin: com.obvitro.router.plugin.KDecoratorsPlugin("com.obvitro.ui.decorator") {
  override fun onDecoratorSimple(bundle: Bundle, builder: Presenter.Builder, decoratorClass: Class<out Deco>) {
    super.onDecoratorSimple(bundle, builder, decoratorClass)

    if (CallToActionDecorator::class.java.isAssignableFrom(decoratorClass)) {
      bundle.putSerializable(
          "NavigationIntent.key.CTA",
          decoratorClass
      )
    }
  }
}
