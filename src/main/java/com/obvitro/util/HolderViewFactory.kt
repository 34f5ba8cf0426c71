/*
 * View factory for WrapAdapter that inflates one holder class and remembers the last holder it
 * made and the last data it was given. setData binds to that holder if one exists and always
 * stores the data, so data set before create() is bound once the view is made. onViewCreated
 * callbacks run on every new item view. tearDown drops the callbacks and the holder but keeps the
 * data.
 */
package com.obvitro.util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvitro.extensions.asLayoutBuilder
import com.obvitro.holdem.GenericContextFactory
import com.obvitro.holdem.GenericHolder
import com.obvitro.recyclerviewtools.adapter.WrapAdapter

class HolderViewFactory(private val holderClass: Class<out GenericHolder<*>>,
                        private val bundle: Bundle,
                        private val contextFactory : GenericContextFactory? = null
) : WrapAdapter.ViewFactory() {

    private var lastHolder: GenericHolder<Any>? = null
    private var lastData: Any? = null
    private val callbacks = mutableListOf<(View) -> Unit>()

    /**
     * Passed to the holder on every setData, so set it before calling setData.
     */
    var position: Int = 0

    fun onViewCreated(callback: (View) -> Unit) {
        callbacks.add(callback)
    }

    override fun create(parent: ViewGroup?): View {

        if (parent == null) {
            throw IllegalStateException("parent should not be null")
        }

        val builder = holderClass.asLayoutBuilder()
        // The inflater is cloned with this context, so a context from contextFactory reaches the
        // holder's views.
        val context = contextFactory?.setUpContext(parent.context) ?: parent.context
        val holder = builder.create(parent, LayoutInflater.from(parent.context).cloneInContext(context)) as GenericHolder<Any>
        lastHolder = holder.setContext(context)

        // Stored data is bound before holder.create() runs.
        lastData?.let {
            setData(it)
        }

        holder.create()

        callbacks.forEach {
            it(holder.itemView)
        }

        return holder.itemView
    }


    fun setData(data: Any) {
        lastHolder?.let {
            // Sets the data, then the bundle, then binds, all with the current position.
            it.setData(data,position).setBundle(bundle).bind(data,position)
        }
        lastData = data
    }

    fun tearDown() {
        callbacks.clear()
        lastHolder = null
    }
}
