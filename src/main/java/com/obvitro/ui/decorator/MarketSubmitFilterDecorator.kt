/*
 * Adds a filter to the list coordinator that keeps only photos of at least MIN_SIZE pixels, then
 * runs coordination again.
 */
package com.obvitro.ui.decorator

import com.obvitro.base.App
import com.obvitro.sdk.Photo
import mortar.MortarScope

private const val MIN_SIZE = 2000L * 2000L // four megapixels

class MarketSubmitFilterDecorator : Deco() {

    val coordinator by delegator<ListDataCoordinator>()

    val transformation = object : ListDataCoordinator.Transformation {
        override fun transform(listIn: List<*>) = runCatching {
            // A 1920x1080 photo (2,073,600 pixels) is dropped; any failure, such as a non-Photo
            // item, is reported and the list passes through unchanged.
            listIn.filter {
                val photo = it as Photo
                (photo.width * photo.height) >= MIN_SIZE
            }
        }.getOrElse {
            App.delegate().onSafeCalled(it)
            null
        } ?: listIn
    }

    override fun onEnterScope(scope: MortarScope?) {
        coordinator.transformations.add(transformation)

        coordinator.postCoordination()
    }

}
