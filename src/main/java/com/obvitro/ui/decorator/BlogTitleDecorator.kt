/*
 * Reacts to coordinated data that carries a section header by announcing its title to the other
 * decorators within the shared coroutine scope.
 */
package com.obvitro.ui.decorator

import com.obvitro.blog.SectionHeader
import com.obvitro.ui.util.ArrayListWithData
import kotlinx.coroutines.launch

class BlogTitleDecorator : Deco(),
    Deco.DataCoordinatorDecorator {

    val decoratorScope: CoroutineScopeDecorator by lazy {
        _getDecorators().getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator
    }

    override fun onCoordinatedData(data: Any?) {

        // Anything other than a list carrying a SectionHeader payload is ignored.
        if (data !is ArrayListWithData<*, *>) return
        val header = data.data as? SectionHeader ?: return

        decoratorScope.launch {
            decorators.onNewTitle(header.title)
        }
    }
}
