package com.obvitro.ui.decorator

/**
 * The news screen's coordinator: TaskProvider and the news request each hand over their own list,
 * and the task cards stay on top of the news whichever of the two comes last.
 */
class NewsDataCoordinator : Deco(), Deco.DataCoordinatorInstigator {

    private var tasks: List<*> = emptyList<Any>()
    private var news: List<*> = emptyList<Any>()
    private var coordinated: List<*>? = null

    override fun onDataProvided(source: Any?, data: Any?) {
        // Null or non-list data is dropped, with nothing published.
        if (data !is List<*>) return
        // Copied, so later changes to the caller's list stay out.
        if (source is TaskProvider) tasks = ArrayList(data) else news = ArrayList(data)
        // E.g. 2 tasks and 5 news give 7 items, tasks first.
        coordinated = tasks + news
        decorators.onCoordinatedData(coordinated)
    }

    override fun getCoordinatedData(): Any? = coordinated
}
