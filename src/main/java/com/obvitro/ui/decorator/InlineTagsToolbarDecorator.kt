/*
 * Redirects the toolbar back arrow: if the decorated presenter's arguments mark a tag stack, the
 * activity presenter's first TagStackDecorator shows its tag list; otherwise the inherited arrow
 * handling runs.
 */
package com.obvitro.ui.decorator

import android.content.Context
import android.view.View

import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.ui.decorator.blueprint.BasePresenter

class InlineTagsToolbarDecorator : ToolbarBackDecorator() {
    override fun onArrow(v: View?) {
        if (StackDecorator.isStack((decorated as BasePresenter).arguments)) {
            // inside a tag stack the arrow brings back the tag list instead of leaving
            val presenter = Tools.findPresenter(decorated.activity() as Context)
            val decorators = presenter.decorators
            // The cast assumes a TagStackDecorator is registered among the activity presenter's
            // decorators.
            val firstDecoratorOfType = decorators.getFirstDecoratorOfType(TagStackDecorator::class.java) as TagStackDecorator
            firstDecoratorOfType.showTagsList()
        } else {
            super.onArrow(v)
        }
    }
}
