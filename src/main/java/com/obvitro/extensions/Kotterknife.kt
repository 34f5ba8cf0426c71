package com.obvitro.extensions

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Something that can look views up while it has one, and that keeps its view bindings so that
 * [unbind] can forget the looked up views when the view goes away.
 */
interface Bindable {
    fun findViewById(id: Int): View?
    val hasView: Boolean
    /**
     * Every Bindable.bindView adds its binding here, and unbind resets them all.
     */
    val bindings: HashSet<Binding<*>>
}

/**
 * A view looked up on first read and kept until [reset]. A binding whose type is nullable gives
 * null for a view that isn't there; otherwise a missing view throws.
 */
class Binding<V>(private val id: Int,
                 private val optional: Boolean,
                 private val finder: (Int) -> View?) : ReadWriteProperty<Any?, V> {

    /**
     * Null means not yet read. An optional binding whose view is missing is looked up again on
     * every read.
     */
    private var value: Any? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        if (value == null) {
            value = finder(id)
            if (value == null && !optional) {
                throw IllegalStateException("View ID $id for '${property.name}' not found.")
            }
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }

    /**
     * A value set here is kept until reset. Setting null makes the next read look the view up
     * again.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        this.value = value
    }

    /**
     * The next read looks the view up again.
     */
    fun reset() {
        value = null
    }
}

/**
 * null is V is true only for a nullable type argument, and that makes the binding optional.
 */
inline fun <reified V : View?> RecyclerView.ViewHolder.bindView(id: Int): Binding<V> =
        Binding(id, null is V) { itemView.findViewById<View>(it) }

/**
 * Its own JVM name, because on the JVM it has the same parameters as the ViewHolder extension.
 */
@JvmName("bindHolderView")
inline fun <reified V : View?> bindView(holder: RecyclerView.ViewHolder, id: Int): Binding<V> =
        holder.bindView(id)

inline fun <reified V : View?> View.bindView(id: Int): Binding<V> =
        Binding(id, null is V) { findViewById<View>(it) }

/**
 * Looks up nothing while there is no view; the binding is kept so that [unbind] resets it.
 */
inline fun <reified V : View?> Bindable.bindView(id: Int): Binding<V> =
        Binding<V>(id, null is V) { if (hasView) findViewById(it) else null }.also { bindings.add(it) }

/**
 * Its own JVM name, because on the JVM it has the same parameters as the Bindable extension.
 */
@JvmName("bindBindableView")
inline fun <reified V : View?> bindView(bindable: Bindable, id: Int): Binding<V> =
        bindable.bindView(id)

/**
 * All the views, in the order of the ids; a missing one throws on first read.
 */
fun <V : View> RecyclerView.ViewHolder.bindViews(vararg ids: Int): Lazy<List<V>> = lazy {
    // The ids are looked up once, on the first access of the list. A missing id throws then and
    // names the id.
    ids.map { id ->
        @Suppress("UNCHECKED_CAST")
        (itemView.findViewById<View>(id) ?: throw IllegalStateException("View ID $id not found.")) as V
    }
}

/**
 * Forgets every view looked up so far; the next read looks it up in the new view.
 */
fun Bindable.unbind() {
    bindings.forEach { it.reset() }
}
