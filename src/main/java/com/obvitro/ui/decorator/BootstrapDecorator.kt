/*
 * Seeds a list with photos passed in the presenter's arguments when the list has no data yet. On
 * entering scope it reads the photos and blanks both description fields on each. It then registers
 * a transformation on the sibling ListDataCoordinator that swaps those photos in for empty input,
 * and asks the coordinator to run.
 */
package com.obvitro.ui.decorator

import com.obvitro.sdk.Photo
import com.obvitro.ui.decorator.blueprint.BasePresenter
import mortar.MortarScope

/**
 * Get a list of photos as argument
 * We want to have this data worked up as a <b>start</b> if there is no data already.
 */
class BootstrapDecorator : Deco() {
    val coordinator: ListDataCoordinator by lazy {
        getDecorators()
            .getFirstDecoratorOfType(ListDataCoordinator::class.java) as ListDataCoordinator
    }

    var photos: java.util.ArrayList<Photo>? = null

    /**
     * Linear search; gives -1 when photos is null or no id matches.
     */
    fun findPosition(id: String): Int {
        photos?.forEachIndexed { index, photo ->
            if (photo.id == id) {
                return index
            }
        }
        return -1
    }

    /**
     * True when the coordinator's incoming data is null or empty and at least one bootstrap photo
     * exists.
     */
    val isBootstrapped: Boolean
        get() = (coordinator.lastIn?.size ?: 0 == 0 || coordinator.lastIn == null) && photos?.size ?: 0 > 0

    override fun onEnterScope(scope: MortarScope?) {
        photos = (decorated as BasePresenter).arguments.get("NavIntent.key.bootstrap") as java.util.ArrayList<Photo>?

        val tmp = photos ?: return
        tmp.forEach {
            it.description = ""
            it.entityfiedDescription = ""
        }

        if (photos != null) {
            // An empty list gives coordination an input for the transformation to replace.
            if (coordinator.lastIn == null) coordinator.lastIn = emptyList<Any>()
            coordinator.transformations.add(transformation)
            coordinator.postCoordination()
        }
    }

    val transformation: ListDataCoordinator.Transformation = object : ListDataCoordinator.Transformation {
        override fun transform(input: List<*>): List<*> {
            // Only empty input is replaced; once real data arrives it passes through unchanged.
            if (input.isEmpty() && photos != null) return photos!!
            return input
        }
    }

}
