/*
 * Picks the screen layout for a presenter and sets up its collapsing toolbar header. configFor
 * turns a route config's "layoutId" name into a resource id stored in the arguments, and
 * getLayoutId reads it back or uses a default recycler layout. On inflation, a header layout from
 * the decorators is placed inside the collapsing toolbar, and the toolbar's height is matched to
 * the backdrop. A coroutine from the shared scope decorator later adjusts the title margin. Title
 * changes, and the view becoming visible, each schedule a delayed relayout through SloppyChris.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.Toolbar
import com.cybetor.obvitro.plus.utils.Reflection
import com.obvitro.base.App
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.extensions.bindView
import com.obvitro.extensions.getDp
import com.obvitro.features.base.R
import com.obvitro.router.AbstractRouter
import com.obvitro.router.RouterLoader
import com.obvitro.router.plugin.KDecoratorsPlugin
import com.obvitro.ui.decorator.blueprint.BasePresenter
import com.obvitro.util.FontCache
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CoordinatorLayoutInstigator : BindableDeco(), Deco.InstigateGetLayoutId {

    /**
     * Looked up on first access, which is in onViewInflated when a header layout exists.
     */
    val coroutineScope: CoroutineScopeDecorator by lazy {
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator
    }

    /**
     * With no LAYOUT_ID entry in the arguments, the default recycler-with-header layout is used.
     */
    override fun getLayoutId(): Int =
        (decorated as BasePresenter).run {
            if(arguments.containsKey(LAYOUT_ID)) {
                arguments.getInt(LAYOUT_ID)
            } else {
                R.layout.screen_recycler_view_with_header
            }
        }

    var collapsing:CollapsingToolbarLayout? by bindView(R.id.collapsing)

    override fun onViewInflated(view: View) {
        // These casts need the inflated layout to contain collapsing and appbar views of these
        // types, even when no header is added.
        val collapsing = view.findViewById<View>(R.id.collapsing) as CollapsingToolbarLayout
        val appbar = view.findViewById<View>(R.id.appbar) as AppBarLayout
        // A header id of zero or less skips the header and both fixes, so only the toolbar
        // background is cleared.
        decorators.headerViewLayoutId.let { headerLayoutId ->
            if (headerLayoutId > 0) {
                LayoutInflater.from(view.context).inflate(headerLayoutId, collapsing, true)
                getDecorators().onHeaderCreated(collapsing, appbar)
                fixCompat26(collapsing)
                // The coroutine holds only a weak reference, so the delayed fix does not keep the
                // toolbar reachable.
                WeakReference(collapsing).let { wr ->
                    coroutineScope.launch {
                        fixCollapsingTitleOffset(wr)
                    }
                }
            }
        }
        // Zero is a fully transparent ARGB color.
        view.findViewById<View>( R.id.toolbar )?.setBackgroundColor( 0 )
    }

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        // collapsing comes from bindView, and the safe call skips this when it is null.
        collapsing?.setCollapsedTitleTypeface(FontCache.sailecBold)
    }

    override fun onNewTitle(title: CharSequence?) {
        collapsing?.let {
            // The constructor registers the instance on the view tree observer, so no reference
            // needs to be kept here.
            SloppyChris(it)
            it.title = title
        }
    }

    override fun onVisibilityChanged(visibility: Int) {
        if (visibility == View.VISIBLE) {
            collapsing?.let {
                SloppyChris(it)
            }
        }
    }

    // requests a new layout of the collapsing toolbar shortly after its next draw
    class SloppyChris(collapsing: CollapsingToolbarLayout): ViewTreeObserver.OnPreDrawListener, Runnable {

        private val weakLayout = WeakReference(collapsing)

        init {
            collapsing.viewTreeObserver.addOnPreDrawListener(this)
        }

        /**
         * Removing itself at the first pre-draw means each instance schedules just one relayout;
         * returning true lets the draw go ahead.
         */
        override fun onPreDraw(): Boolean {
            val layout = weakLayout.get() ?: return true
            layout.viewTreeObserver.removeOnPreDrawListener(this)
            layout.postDelayed(this, 600)
            return true
        }

        override fun run() {
            weakLayout.get()?.requestLayout()
        }
    }

    companion object: KDecoratorsPlugin.ConfigFor {

        val LAYOUT_ID = CoordinatorLayoutInstigator::class.java.canonicalName + ".LAYOUT_ID"

        /**
         * Returns true only for a map with a non-blank "layoutId" string; if arguments is null,
         * nothing is stored but true is still returned.
         */
        override fun configFor(routeContext: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, arguments: Bundle?): Boolean {
            if (config is Map<*, *>) {
                val layout = config.get("layoutId") as? String
                if(!layout.isNullOrBlank()) {
                    arguments?.putInt(LAYOUT_ID, RouterLoader.getResIDByName(App.the(), layout))
                    return true;
                }
            }
            return false
        }

        fun fixCompat26(ctl: CollapsingToolbarLayout) {
            val backdrop = ctl.findViewById<View>(R.id.backdrop)
            // Only positive fixed heights are copied; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
            // skipped. For example, a 200px backdrop makes the toolbar 200px tall.
            if (backdrop != null && backdrop.layoutParams.height > 0) {
                ctl.layoutParams.height = backdrop.layoutParams.height
            }
        }

        suspend fun fixCollapsingTitleOffset(weakCtl: WeakReference<CollapsingToolbarLayout> ) {
            delay( 500 ) // wait before adjusting the title offset
            try {
                // A missing field, a failed cast or a cleared reference all land in the catch
                // block and are reported through onSafeCalled.
                Reflection.getField(weakCtl.get(), "dummyView").let { dummy ->
                    (dummy as View).run {
                        (layoutParams as Toolbar.LayoutParams).apply {
                            val info = DeviceInfo.get(weakCtl.get()!!)
                            // Phones in portrait get an 8dp top margin; every other case gets 4dp.
                            if (info.isPortrait && info.isPhone) topMargin = getDp(8) else topMargin = getDp(4)
                        }.also {
                            // Setting layoutParams again makes the view apply the changed margin.
                            layoutParams = it
                        }
                    }
                }
            } catch(t:Throwable) {
                App.delegate().onSafeCalled(t)
            }
        }
    }
}
