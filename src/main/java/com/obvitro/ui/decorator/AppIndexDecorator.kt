/*
 * Feeds an observed item into Firebase App Indexing and records a view action for it while the
 * view is shown. onTakeView subscribes to the observable that the subclass supplies. The first
 * update that passes shouldIndex builds a URL from the type segment and the item id, updates the
 * index and starts the view action. onDropView unsubscribes and ends that action. Subclasses
 * supply the observable, the URL segment, the id and the title.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View

import com.obvitro.base.App
import com.obvitro.observable.AbstractObservableData
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions
import com.google.firebase.appindexing.Indexable
import com.google.firebase.appindexing.builders.Actions
import com.google.firebase.appindexing.builders.Indexables

abstract class AppIndexDecorator<T> : Deco(), AbstractObservableData.ObservableDataListener<T> {

    private var observable: AbstractObservableData<T>? = null
    private var viewAction: Action? = null

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        observable = getObservable()
        observable?.addListener(this)
    }

    override fun onDropView(view: View) {
        observable?.removeListener(this)
        observable = null

        // The action is ended only when one was started, and a failure is reported to the app
        // delegate rather than thrown.
        viewAction?.let { safeAction ->
            try {
                FirebaseUserActions.getInstance().end(safeAction)
            } catch (t: Throwable) {
                App.delegate().onSafeCalled(t)
            }
        }
        viewAction = null
    }

    override fun onDataUpdate(data: T) {
        // Only the first accepted update indexes. Later updates are ignored once viewAction is
        // set, even if the index update failed after it was assigned.
        if (viewAction == null && shouldIndex(data)) {
            try {
                val url =
                    "https://www.app.example/${getTypeSegment()}/${getId(data)}?entry_type=app_index"
                viewAction = Actions.newView(getTitle(data), url)
                val indexable = Indexables.newSimple(getTitle(data), url)

                FirebaseAppIndex.getInstance().update(indexable)
                FirebaseUserActions.getInstance().start(viewAction)
            } catch (t: Throwable) {
                App.delegate().onSafeCalled(t)
            }
        }
    }

    /**
     * The default accepts every item; override it to keep some items out of the index.
     */
    open fun shouldIndex(data: T): Boolean {
        return true
    }

    protected abstract fun getTypeSegment(): String
    protected abstract fun getId(data: T): String
    protected abstract fun getObservable(): AbstractObservableData<T>
    protected abstract fun getTitle(data: T): String
}
