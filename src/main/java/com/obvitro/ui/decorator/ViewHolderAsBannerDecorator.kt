/*
 * Shows any GenericHolder as a header row in a WrapAdapter, filled with converted data once the
 * RecyclerView has a nonzero width and the decorator is enabled. setupRecycler replaces the
 * context factory, builds the header factory with the configured view callbacks, and takes the
 * width either right away or from the first layout change. populateData caches its input and, on
 * the main dispatcher, converts it, binds the header, adds it to the adapter and notifies
 * listeners. onDropView resets the width and tears everything down, and disabling removes the
 * header.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obvitro.holdem.GenericAdapter
import com.obvitro.holdem.GenericContextFactory
import com.obvitro.holdem.GenericHolder
import com.obvitro.recyclerviewtools.adapter.WrapAdapter
import com.obvitro.util.HolderViewFactory
import com.obvitro.util.asViewHolderFactory
import com.squareup.otto.Bus
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Used to render any [GenericHolder] as a recycler [WrapAdapter.ViewFactory].
 */
abstract class ViewHolderAsBannerDecorator<T: Any, TWrapper: Any>(
    private val holderClass: KClass<out GenericHolder<*>>
) : Deco() {
    class Config<T: Any, TWrapper: Any> {

        internal val callbacks = mutableListOf<(android.view.View) -> Unit>()

        internal var _contextSetup: (GenericContextFactory.() -> Unit)? = null
        internal var _converter: ((T) -> TWrapper?)? = null

        // called once the header's view has been created
        fun onViewCreated(callback: (View) -> Unit) {
            // Callbacks are attached to each header factory that setupRecycler builds.
            callbacks += callback
        }

        fun contextSetup(block: GenericContextFactory.() -> Unit) {
            _contextSetup = block
        }

        fun converter(block: (T) -> TWrapper?) {
            _converter = block
        }

        companion object {
            /**
             * Lets a subclass build and configure a Config in a single expression, for example
             * Config { converter { ... } }.
             */
            inline operator fun <T: Any, TWrapper: Any> invoke(block: Config<T, TWrapper>.() -> Unit): Config<T, TWrapper> {
                val config = Config<T, TWrapper>()
                config.block()
                return config
            }
        }
    }

    var contentWidth = 0
    abstract val config: Config<T, TWrapper>

    open var enabled = true
        set(value) {
            // The header is removed and the cached data cleared before the flag changes, so
            // enabling again shows nothing until new data arrives.
            if (!value) {
                removeHeader()
            }
            field = value
        }

    val coroutineScope by lazy {
        decorator<CoroutineScopeDecorator>()
    }

    var data: T? = null // cache the input, so we can "refresh" data if needs be
    var header: HolderViewFactory? = null
    var wrapAdapter: WrapAdapter? = null
    var contextFactory: GenericContextFactory? = null

    val onPopulateData = mutableListOf<(T, TWrapper) -> Unit>()
    val headerBus = Bus("view_holder_header")

    /**
     * Null input is ignored so the cached value survives. The work is skipped while the width is
     * zero, when disabled, when there is no converter, or when the converter returns null, and the
     * cached data lets later layout or view callbacks try again.
     */
    fun populateData(data: T?) {
        data ?: return
        this.data = data
        coroutineScope.launch(Dispatchers.Main) {
            if (contentWidth != 0 && enabled) {
                val converter = config._converter ?: return@launch
                val wrapped = converter(data) ?: return@launch
                header?.let {
                    it.setData(wrapped)
                    wrapAdapter?.addHeaderFactory(it)
                    wrapAdapter?.notifyDataSetChanged()
                }
                onPopulateData.forEach { it.invoke(data, wrapped) }
            }
        }
    }

    override fun setupRecycler(recyclerView: RecyclerView?, wrapAdapter: WrapAdapter?, potatoAdapter: GenericAdapter?) {
        this.wrapAdapter = wrapAdapter

        // Tearing down the previous factory first lets setupRecycler run more than once without
        // leaving the old one active.
        contextFactory?.tearDown()
        contextFactory = GenericContextFactory().apply {
            config._contextSetup?.invoke(this)
        }

        header = holderClass.asViewHolderFactory(self.arguments, contextFactory).apply {
            config.callbacks.forEach { onViewCreated(it) }
            // Once the header view exists, the cached data is bound to it.
            onViewCreated { populateData(data) }
        }

        // Before the first layout the width may still be 0, and the listener below then supplies
        // the real value.
        contentWidth = recyclerView?.width ?: contentWidth
        recyclerView?.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // This listener runs only once: it unregisters itself, records the measured width
                // and tries populating again.
                v.removeOnLayoutChangeListener(this)
                contentWidth = (v as RecyclerView).width
                populateData(data)
            }
        })
    }

    fun removeHeader() {
        data = null
        header?.let { wrapAdapter?.removeHeaderFactory(it, true) }
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        headerBus.register(this)
    }

    override fun onDropView(view: View?) {
        // A zero width blocks populateData until setupRecycler measures the list again.
        contentWidth = 0
        headerBus.unregister(this)
        contextFactory?.tearDown()
        wrapAdapter = null
        header?.tearDown()
        header = null
    }

    override fun onExitScope() {
        // The listeners are cleared only when the scope exits, so they outlive views that are
        // dropped and recreated.
        onPopulateData.clear()
    }
}
