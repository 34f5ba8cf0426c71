@file:JvmName("CallToActionInSituDecoratorKt")

package com.obvitro.ui.decorator

import android.os.Bundle
import com.obvitro.base.App
import com.obvitro.extensions.getLastScopeName
import com.obvitro.extensions.getPresenter
import com.obvitro.extensions.getScope

fun Bundle.isCtaInSitu(currentPath: String): Boolean {
	// A missing or unreadable list gives an empty list, so the result is false.
	val ctaInSituPaths = safeCall { getStringArrayList("NavigationIntent.key.CTA_IN_SITU") } ?: emptyList()
	try {

		ctaInSituPaths.forEach { path ->
			// exact match means it's valid
			if (currentPath == path) {
				return true
			}
			// wildcard match?
			if (path.endsWith("*")) {
				if (currentPath.startsWith(path.removeSuffix("*"))) {
					return true
				}
			}
		}

	} catch (t: Throwable) {
		App.delegate().onSafeCalled(t)
	}
	return false
}

/**
 * True when no [CallToActionInSituDecorator] is attached to this decorator's decorators
 */
fun CallToActionDecorator.inSituOrigin(): Boolean {
	// A failed lookup or cast also yields null here, and so counts as the in-situ origin.
	val inSitu = safeCall {
		decorators.getFirstDecoratorOfType(CallToActionInSituDecorator::class.java) as CallToActionInSituDecorator
	}
	return inSitu == null
}

/**
 * Finds the presenter of the scope named in the arguments, falling back to the activity presenter
 */
fun CallToActionDecorator.findMePresenter(): Presenter? {
	val scope = activity.getScope()
	arguments?.getLastScopeName()?.let { name ->
		return when (name) {
			// The activity's own scope is served by the activity presenter rather than looked up
			// as a child.
			scope.name -> activity.getPresenter<Presenter>()
			else -> scope.findChild(name)?.getPresenter<Presenter>()
		}
	}
	return activity.getPresenter<Presenter>()
}
