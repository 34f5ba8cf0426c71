/*
 * Runs a photo-picking screen that adds chosen photos to a mission. The chosen photo ids live in
 * one set, which is shared with other code through the context factory when the view is attached,
 * and tap events refresh the UI from it. On next, each id the coordinator can resolve starts a
 * task and logs an analytics event. The screen then dismisses the mission sheet, finishes the
 * activity and posts a completion message. Collaborators are fetched lazily from the decorator
 * list, so they are looked up on first use.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.bus.SubTask
import com.cybetor.obvitro.plus.tasks.TaskFinished
import com.obvitro.base.App
import com.obvitro.extensions.asString
import com.obvitro.extensions.getLastPresenter
import com.obvitro.extensions.screen
import com.obvitro.holdem.GenericAdapter
import com.obvitro.recyclerviewtools.adapter.WrapAdapter
import com.obvitro.traktor.Traktor
import com.squareup.otto.Subscribe

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MissionSubmitPhotoDecorator : PickerToolbar() {
    private var wrapAdapter: WrapAdapter? = null
    /**
     * This same instance is registered as the SELECTED service, so other code can read and change
     * the ids that listSize and onNext use.
     */
    private val selected = hashSetOf<String>()

    override val hideButton = false

    /**
     * The `as` cast throws on first access if the lookup result is not of this type.
     */
    private val contextFactoryDecorator by lazy { _getDecorators().getFirstDecoratorOfType(Deco.InstigateGetContextFactory::class.java) as Deco.InstigateGetContextFactory }

    private val coroutineScope by lazy {
        _getDecorators().getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator
    }

    private val coordinator by lazy {
        _getDecorators().getFirstDecoratorOfType(PhotosMissionCoordinator::class.java) as PhotosMissionCoordinator
    }

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        // The `!!` throws if the activity has no content view.
        self.activity().findViewById<View>(android.R.id.content)!!.setBackgroundResource(R.color.colorAccent)
        contextFactoryDecorator.contextFactory.let {
            it.registerService("MarketSubmitPhotoDecorator.SELECTED", selected)
            // The deselected set and the all-selected flag start fresh each time a view is taken,
            // while the selected set keeps its contents.
            it.registerService("MarketSubmitPhotoDecorator.DESELECTED", hashSetOf<String>())
            it.registerService("MarketSubmitPhotoDecorator.ALL_SELECTED", false)
        }
    }

    override fun onCreateOptionsMenu(toolbar: Toolbar?) {
        super.onCreateOptionsMenu(toolbar)
        button?.setText(R.string.add.asString())
    }

    override fun onDropView(view: View) {
        // Clearing the adapter makes a later onReset skip the notify step.
        wrapAdapter = null
        super.onDropView(view)
    }

    override fun setupRecycler(recyclerView: RecyclerView, wrapAdapter: WrapAdapter, potatoAdapter: GenericAdapter) {
        super.setupRecycler(recyclerView, wrapAdapter, potatoAdapter)
        // Kept only so that onReset can redraw the list after clearing the selection.
        this.wrapAdapter = wrapAdapter
    }

    @Subscribe
    fun onEvent(event: OnTap.MarketSubmitSelect) {
        // Only action 0 triggers a UI sync, and every other action is ignored.
        if (event.action == 0) {
            coroutineScope.launch {
                syncUI()
            }
        }
    }

    /**
     * For example, three ticked photos give 3.
     */
    override val listSize: Int get() = selected.size

    override fun onReset() {
        selected.clear()
        wrapAdapter?.notifyDataSetChanged()
    }

    override fun onNext() {
        coordinator.mission?.let { mission ->
            val nSelected = selected.size
            // With nothing selected, the screen stays open and nothing is logged.
            if (nSelected == 0) {
                return
            }

            // schedule task
            for (photoId in selected) {
                // If one lookup fails, it is reported and skipped, and the remaining ids are still
                // processed.
                val photo = runCatching {
                    coordinator.getPhotoById(photoId)
                }.onFailure { t ->
                    App.delegate().onSafeCalled(t)
                }.getOrNull()

                if (photo != null) {
                    SubTask.photoMissionTask(photo, mission).start()

                    // Every event reports nSelected as photos_added, so three ids give three
                    // events that each say 3, even if one id failed to resolve.
                    Traktor.mission_add_photo_completed.with()
                        .mission_id(mission.id)
                        .mission_name(mission.title)
                        .mission_status(mission.status)
                        .mission_type()
                        .let {
                            // Any value other than true is logged as community.
                            when (mission.marketPhotos) {
                                true -> it.market()
                                else -> it.community()
                            }
                        }
                        .photo_id(photo.id)
                        .source("select_from_profile")
                        .photos_added(nSelected)
                        .screen(this)
                        .dispatch()
                }
            }

            // A failure here is only reported, so the activity is still finished.
            runCatching {
                self.arguments.getLastPresenter()?.decorators?.let {
                    (it.getFirstDecoratorOfType(MissionFabDecorator::class.java) as MissionFabDecorator).dismissSheet()
                }
            }.onFailure { t ->
                App.delegate().onSafeCalled(t)
            }

            // finish the hosting activity
            self.activity().finish()

            // report the result shortly after the screen has closed
            GlobalScope.launch(Dispatchers.Main) {
                // Runs in GlobalScope, so finishing the activity does not cancel it, and it waits
                // 500 ms first.
                delay(500)

                // The count is nSelected, the number of chosen ids, not the number of tasks
                // actually started.
                with(com.cybetor.obvitro.plus.App.the().getResources().getQuantityString(R.plurals.added_n_photos_to_mission, nSelected, nSelected)) {
                    TaskFinished(null, this).sendSelf()
                }
            }
        }
    }
}
