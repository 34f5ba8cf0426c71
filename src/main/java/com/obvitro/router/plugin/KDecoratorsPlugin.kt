/*
 * Reads a route's "kdecorators" list and adds decorator classes to the presenter builder kept in
 * the bundle. Plain string entries are resolved from the decorator package and handed to
 * onDecoratorSimple, which subclasses can override. Tuple map entries name a decorator plus a
 * value, and the ConfigFor found for that class decides whether it is added. The builder is read
 * from the bundle first and written back at the end, optionally with a CoroutineScopeDecorator
 * appended.
 */
package com.obvitro.router.plugin

import android.os.Bundle
import com.obvitro.router.AbstractRouter
import com.obvitro.router.RouterLoader
import com.obvitro.router.RouterUtils
import com.obvitro.ui.decorator.CoroutineScopeDecorator
import com.obvitro.ui.decorator.Deco
import com.obvitro.ui.decorator.Presenter

open class KDecoratorsPlugin(
  val decoratorsPackage:String,
  /**
   * if enabled (default) all screens will get a CoroutineScopeDecorator
   */
  val coroutineDeco: Boolean = true) : RouterLoader.Plugin("kdecorators") {
  interface ConfigFor {
    fun configFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, bundle: Bundle?): Boolean
  }

  override fun outputFor(context:AbstractRouter<Bundle, Bundle>.RouteContext?, config:Any?, bundle:Bundle?) {
    if (config !is ArrayList<*>) return

    val decos = config as ArrayList<*>

    val presenterBuilder = DecoratorsPlugin.getPresenterBuilder(bundle)
    for(i in decos) {
      when (i) {
        is Map<*, *> -> {
          if(RouterLoader.isTuple(i)) {
            val tuple = RouterLoader.tuple(i)
            val key = tuple.key
            val value = tuple.value
            if(value !is Any) continue // TODO: should we complain?

            @Suppress("UNCHECKED_CAST")
            val deco = RouterUtils.classForName(decoratorsPackage, key) as Class<out Deco>?
            val configForInstance = DynamicCompanion.configForInstance(deco)

            // A missing ConfigFor skips the entry; otherwise its answer decides whether the
            // decorator is added.
            val add = configForInstance?.configFor(context, value, bundle) ?: continue
            if(add) {
              presenterBuilder.addDecorator(deco)
            }
          }
        }
        is String -> {
          @Suppress("UNCHECKED_CAST")
          val deco = RouterUtils.classForName(decoratorsPackage, i) as Class<out Deco>? ?: continue
          // bundle!! throws if a string entry arrives with a null bundle.
          onDecoratorSimple(
            bundle!!,
            presenterBuilder,
            deco
          )
        }
      }
    }
    // Appended after all listed entries have been handled.
    if(coroutineDeco) {
      presenterBuilder.addDecorator(
        CoroutineScopeDecorator::class.java
      )
    }
    DecoratorsPlugin.setPresenterBuilder(bundle, presenterBuilder)
  }

  open fun onDecoratorSimple(bundle: Bundle, builder: Presenter.Builder, decoratorClass: Class<out Deco>) {
    builder.addDecorator(decoratorClass)
  }
}
