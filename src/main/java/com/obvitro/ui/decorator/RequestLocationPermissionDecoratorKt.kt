@file:JvmName("RequestLocationPermissionDecoratorKt")

package com.obvitro.ui.decorator

import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.activity.BaseActivity
import com.obvitro.extensions.pathAsUri

/**
 * Returns null on any failure, because safeCall swallows the !! and cast exceptions below.
 */
fun BaseActivity.listName(): String? {
    return safeCall {
        val presenters = Tools.findPresenter(this) ?: return@safeCall null

        // Takes the first page path shaped newhome/<x> (the discover tab, whose list is named by
        // its page); for "newhome/abc" the result is "abc".
        val path = (presenters.decorators.getFirstDecoratorOfType(FantasticFourDecorator::class.java) as FantasticFourDecorator).pagesFromScope.mapNotNull {
            it.get("NavIntent.key.path") as String?
        }.find {
            it.pathAsUri()?.pathSegments?.let {
                it.size == 2 && it[0] == "newhome"
            } ?: false
        }

        path!!.pathAsUri()!!.lastPathSegment
    }
}
