/*
 * Decorator for a multi-photo picker screen. When it enters its scope, it copies the selected
 * photo list from the parent scope presenter's toolbar decorator. When it takes a view, it
 * registers that list as a context service under SELECTED. It also holds the recycler's wrap
 * adapter from setupRecycler until onDropRecycler. onEnterScope has to run before onTakeView,
 * because selectedPhotos is lateinit and reading it before assignment throws.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.obvitro.extensions.getPresenter
import com.obvitro.holdem.GenericAdapter
import com.obvitro.recyclerviewtools.adapter.WrapAdapter

import mortar.MortarScope

class MultiPhotoPickerDecorator: BindableDeco() {
    /**
     * Set once per scope entry; it is an empty list when there is no parent presenter or no
     * decorators.
     */
    private lateinit var selectedPhotos: List<RollDataCoordinator.RGrid>
    var wrapAdapter: WrapAdapter? = null

    val contextFactoryDecorator by delegator<Deco.InstigateGetContextFactory>()
    val infoBanner by delegator<InfoBannerDecorator>()
    val isProfile by bundleParam<Boolean>("Navigate.KEY_IS_PROFILE")

    override fun onEnterScope(scope: MortarScope) {
        super.onEnterScope(scope)
        // The banner is enabled only when the bundle's profile flag is false.
        infoBanner.enabled = !isProfile
        val parent = scope.parent
        val presenter: Presenter? = parent?.getPresenter()
        // a missing toolbar decorator fails the cast; a missing presenter or decorators falls back to an empty list
        selectedPhotos = presenter?.decorators?.let { (it.getFirstDecoratorOfType(MultiPhotoPickerToolbar::class.java) as MultiPhotoPickerToolbar).selectedList }?: listOf()
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        // Registers the list under the SELECTED key, so other code can fetch it through the
        // context factory.
        contextFactoryDecorator.contextFactory.registerService(SELECTED, selectedPhotos)
    }

    override fun setupRecycler(recyclerView: RecyclerView?, wrapAdapter: WrapAdapter?, potatoAdapter: GenericAdapter?) {
        super.setupRecycler(recyclerView, wrapAdapter, potatoAdapter)
        this.wrapAdapter = wrapAdapter
    }

    override fun onDropRecycler() {
        // Cleared before the superclass teardown runs.
        wrapAdapter = null
        super.onDropRecycler()
    }

    companion object {
        val SELECTED = "MultiPhotoPickerDecorator.SELECTED"
    }
}
