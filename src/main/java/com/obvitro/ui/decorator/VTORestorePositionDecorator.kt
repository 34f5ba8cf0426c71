/*
 * Its decorators save the list's LinearLayoutManager state on every activity pause event delivered
 * through the Otto bus. Dropping the view arms a restore. The next coordinated data then applies
 * the saved state on a coroutine scope borrowed from another decorator. The recycler is looked up
 * again in each onTakeView.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvitro.activity.BaseActivity
import com.obvitro.extensions.safe
import com.obvitro.features.base.R
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 *
 * Handles restoration of the scroll position after the system removes a view
 */
class VTORestorePositionDecorator : BindableDeco(), Deco.DataCoordinatorDecorator {


    var recycler: RecyclerView? = null

    private var shouldRestore = false
    private var savedInstance: Parcelable? = null

    /**
     * The cast fails if no decorator implements CoroutineScope.
     */
    val decoratorScope by lazy { _decorators.getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope }

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        recycler = view.findViewById(R.id.recycler)
    }

    @Subscribe
    fun onPause(unused: BaseActivity.OnPause) {
        // Each pause overwrites the saved state, which may become null.
        savedInstance = safeThrows {
            recycler?.layoutManager?.let { (it as LinearLayoutManager).onSaveInstanceState() }
            // can return null
        }
        // can be null
    }

    override fun onDropView(view: View?) {
        // reset view stuff
        recycler = null

        // proceed
        super.onDropView(view)
        shouldRestore = true
    }

    override fun onCoordinatedData(data: Any?) {
        // Data arriving before any view drop never triggers a restore.
        if (!shouldRestore) return

        decoratorScope.launch {
            safe {
                // With no saved state or no recycler yet, it returns with shouldRestore still
                // true, so a later data delivery tries again.
                val state = savedInstance ?: return@launch
                val lm = (recycler?.layoutManager ?: return@launch) as LinearLayoutManager

                lm.onRestoreInstanceState(state)
                // Clearing both limits the restore to once per dropped view.
                savedInstance = null
                shouldRestore = false
            }
        }
    }
}
