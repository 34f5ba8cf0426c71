/*
 * Extension helpers that let a decorator reach the presenter it decorates, that presenter's
 * argument bundles, sibling decorators and the presenters of view pager pages held in child Mortar
 * scopes. Argument delegates wrap a bundle-finder function in `lazy`, so the bundle is looked up
 * only on first access and the value is then cached. Bundle helpers edit the stored presenter
 * builder by reading it, applying a block and writing it back.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import com.obvitro.decorator.base_classes.AbstractDecorator
import com.obvitro.decorator.base_classes.AbstractDecoratorHack
import com.obvitro.router.plugin.DecoratorsPlugin
import com.obvitro.router.plugin.TypePlugin
import com.obvitro.ui.decorator.blueprint.BasePresenter
import com.obvitro.viewpager.PagesAdapter
import mortar.MortarScope
import java.io.Serializable
import kotlin.reflect.KClass

private val argumentsFinder: (Deco) -> Bundle = { it.self.arguments }
/**
 * Throws NullPointerException when the arguments hold no "routerParam" bundle.
 */
private val routerArgumentsFinder: (Deco) -> Bundle = { it.self.arguments.getBundle("routerParam")!! }
/**
 * Reads the same "routerParam" bundle, but from the decorator's own arguments instead of the
 * presenter's, and rejects any other decorator type.
 */
private val ctaArgumentsFinder: (Deco) -> Bundle = {
    if (it is CallToActionDecorator) {
        it.arguments.getBundle("routerParam")!!
    } else throw IllegalStateException("you can only use cta param delegete in combination with CallToActionDecorator")
}

/**
 * Convenient delegate for deco access
 */
internal inline fun <reified T> Deco.delegator(): Lazy<T> = lazy { decorators.firstDecorator<T>() }

/**
 * Finds first matching generic decorator
 */
private inline fun <reified T> Decorators.firstDecorator(): T {
    return getFirstDecoratorOfType(T::class.java)
}

/**
 * Getter for <code>arguments.getString("NavIntent.key.path")</code>
 */
val Deco.path: String?
    get() = self.arguments.getString("NavIntent.key.path")

/**
 * Getter for de-constructed <code>AbstractDecoratorHack._getDecorated(decorator)</code>
 */
val Deco.self: BasePresenter
    get() = AbstractDecoratorHack._getDecorated(this as AbstractDecorator<*>) as BasePresenter

fun Deco.findChildScope(scopeName: String): MortarScope? {
    return MortarScope.findChild(self.activity(), scopeName)
}

/**
 * Getter for <code>your_scope.getService(BasePresenter.PRESENTER_SERVICE)</code>
 */
val MortarScope.presenter: Presenter
    get() = getService<Presenter>(BasePresenter.PRESENTER_SERVICE)

/**
 * The adapter cast throws unless the pager uses a PagesAdapter, and the result is null when no
 * child scope has the key, e.g. "2#/home".
 */
fun ViewPagerDecorator.presenterAt(position: Int): Presenter? {
    // child scopes of the pages are named "position#path"
    val key = "$position#${(pager.adapter as PagesAdapter).paths[position]}"
    return findChildScope(key)?.presenter
}

val ViewPagerDecorator.presenters: List<Presenter>
    get() {
        val adapter = pager.adapter
        if (adapter != null) {
            // Pages without a matching child scope are dropped, so the list can be shorter than
            // the page count.
            return (0 until adapter.count).mapNotNull { presenterAt(it) }
        }
        return listOf()
    }

fun ViewPagerDecorator.presenterFor(path: String): Presenter? {
    // A path missing from the adapter gives index -1, so the key becomes "-1#path".
    val key = "${(pager.adapter as PagesAdapter).paths.indexOf(path)}#$path"
    return findChildScope(key)?.presenter
}

val ViewPagerDecorator.selectedPresenter: Presenter?
    get() = presenterAt(currentSelected)

/**
 * Lazily reads [key] from the bundle returned by [bundleFinder], which defaults to
 * the arguments of the decorated presenter
 */
fun <T> Deco.bundleParam(key: String, bundleFinder: (Deco) -> Bundle = argumentsFinder): Lazy<T> {
    // The cast is unchecked, so a wrong T shows up as a ClassCastException only where the value is
    // used, and a missing key yields null.
    return lazy { bundleFinder.invoke(this)[key] } as Lazy<T>
}

fun <T> Deco.routerParam(key: String): Lazy<T> = bundleParam(
        key, routerArgumentsFinder)

fun <T> CallToActionDecorator.ctaParam(key: String): Lazy<T> = bundleParam(
        key, ctaArgumentsFinder)

fun Deco.routerId() = routerParam<String>("id")

fun Bundle.putRouterSerializable(data: Serializable) {
    // The key depends only on the object's class, so a second object of the same class replaces
    // the first.
    putSerializable(TypePlugin.PREFIX + data.javaClass.canonicalName, data)
}

private fun <T : Serializable> Deco.routerSerializable(): Lazy<T> = routerParam<T>("T::class.java.canonicalName")

fun Bundle.configurePresenter(block: Presenter.Builder.()->Unit) {
    val builder = DecoratorsPlugin.getPresenterBuilder(this)
    block.invoke(builder)
    // The builder is written back after the block so the edits are stored in the bundle.
    DecoratorsPlugin.setPresenterBuilder(this, builder)
}

fun Presenter.Builder.contains(clazz: KClass<out Deco>) = hasDecorator(clazz.java)
fun Presenter.Builder.add(clazz: KClass<out Deco>) { addDecorator(clazz.java) }
fun Presenter.Builder.remove(clazz: KClass<out Deco>) { removeDecorator(clazz.java) }
val MortarScope.parent: MortarScope?
    get() {
        // Reads MortarScope's non-public "parent" field by reflection, which throws
        // NoSuchFieldException if the field is absent.
        val field = MortarScope::class.java.getDeclaredField("parent")
        field.isAccessible=true
        return field.get(this) as MortarScope?
    }
