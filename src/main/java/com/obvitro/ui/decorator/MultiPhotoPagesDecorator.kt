/*
 * Runs a multi-page photo picker screen. configFor stores the page route paths in the presenter
 * arguments, pagesFromScope turns them into page bundles for a cached PagesAdapter, and three icon
 * buttons switch to the recent or suggested page or open a gallery popup. Each page selection
 * updates the toolbar, the title, the button icons and that page's adapter, and sends an analytics
 * event only when the position differs from the last one reported. Sibling decorators are looked
 * up lazily, so they must be registered before first use.
 */
package com.obvitro.ui.decorator

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import butterknife.OnClick
import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.bus.OnTap
import com.obvitro.extensions.asPathBundle
import com.obvitro.extensions.asString
import com.obvitro.extensions.bindView
import com.obvitro.extensions.getLastScopeName
import com.obvitro.extensions.getPresenter
import com.obvitro.router.AbstractRouter
import com.obvitro.router.plugin.KDecoratorsPlugin
import com.obvitro.traktor.Traktor
import com.obvitro.ui.decorator.blueprint.BasePresenter
import com.obvitro.viewpager.PagesAdapter
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch
import mortar.MortarScope

class MultiPhotoPagesDecorator : BindableDeco(), Deco.InstigateGetLayoutId, Deco.PagerInstigator {
    /**
     * Each entry is a button view with its (off, on) drawables. syncButtonsUi compares the list
     * index with the pager position, so this order must match the order of the configured pages.
     */
    var buttonIconsMappings: List<Pair<ImageView, Pair<Int, Int>>>? = null

    companion object: KDecoratorsPlugin.ConfigFor {
        val KEY_PAGES = MultiPhotoPagesDecorator::class.java.simpleName + ".pages"

        /**
         * Copies the "pages" list of a Map config into the bundle under KEY_PAGES. A non-Map
         * config or a null bundle leaves the bundle untouched, and the method returns true either
         * way.
         */
        override fun configFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, bundle: Bundle?): Boolean {
            if (config is Map<*, *> && bundle != null) {
                bundle.putSerializable(KEY_PAGES, config["pages"] as ArrayList<String>)
            }
            return true
        }
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        // Built in the order recent, suggested, gallery, which gives indices 0, 1 and 2.
        buttonIconsMappings = listOf(
            recentButton!! to (R.drawable.vc_recent_off to R.drawable.vc_recent_on),
            suggestedButton!! to (R.drawable.vc_star_off to R.drawable.vc_star_on),
            galleryButton!! to (R.drawable.vc_gallery_off to R.drawable.vc_gallery_on)
        )

        // With swiping off, only the buttons and code calls change the current page.
        this.viewPagerDeco.pager.setSwipeEnabled(false)
        this.viewPagerDeco.setReselectable(false)
        this.viewPagerDeco.setCurrentSelected("photopicker/multi/recent", false)

        // Sets the icons directly for the starting page, here the recent page.
        syncButtonsUi(this.viewPagerDeco.currentSelected)
    }

    /**
     * For example, position 1 turns on vc_star_on for the suggested button and leaves the other
     * two off. A position outside 0..2 leaves every icon off, and a null list does nothing.
     */
    fun syncButtonsUi(position: Int) {
        buttonIconsMappings?.forEachIndexed { index, pair ->
            val view = pair.first
            val drawable = if (index == position) pair.second.second else pair.second.first
            view.setImageResource(drawable)
        }
    }

    override fun onDropView(view: View?) {
        // Cleared before super so later calls to syncButtonsUi do nothing and the list no longer
        // holds the dropped views.
        buttonIconsMappings = null
        super.onDropView(view)
    }

    /**
     * Each lazy lookup casts the first matching decorator and throws if none is registered.
     */
    private val viewPagerDeco by lazy { decorators.getFirstDecoratorOfType(ViewPagerDecorator::class.java) as ViewPagerDecorator }
    private val multiPhotoPickerToolbar by lazy { decorators.getFirstDecoratorOfType(MultiPhotoPickerToolbar::class.java) as MultiPhotoPickerToolbar }
    private val coroutineScope by lazy { decorators.getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator }
    private val alert by lazy { decorators.getFirstDecoratorOfType(AlertDialogDecorator::class.java) as AlertDialogDecorator }
    val isProfile: Boolean by bundleParam("Navigate.KEY_IS_PROFILE")

    private val suggestedButton by bindView<ImageView>(R.id.btn_suggested_icon)
    private val recentButton by bindView<ImageView>(R.id.btn_recent_icon)
    private val galleryButton by bindView<ImageView>(R.id.btn_gallery_icon)

    var adapter: PagesAdapter? = null
    /**
     * The adapter is created on the first call and reused after that, so later changes to the
     * pages are not picked up.
     */
    override fun getPagerAdapter(): PagerAdapter {
        if (adapter == null) {
            adapter = PagesAdapter(pagesFromScope)
        }
        return adapter!!
    }

    fun paths(): List<String> {
        // Reads the list that configFor stored and assumes that decorated is a BasePresenter.
        return (decorated as BasePresenter).arguments.getSerializable(KEY_PAGES) as List<String>
    }

    /**
     * Computed once. An item's index here is its pager position, and every bundle carries
     * isProfile and adds SaveLayoutHierarchyDecorator to its page presenter.
     */
    val pagesFromScope: List<Bundle> by lazy {
        paths().map { path ->
            val asPathBundle = path.asPathBundle()
            asPathBundle.putBoolean("Navigate.KEY_IS_PROFILE", isProfile)
            asPathBundle.configurePresenter {  add(SaveLayoutHierarchyDecorator::class) }
            return@map asPathBundle
        }
    }

    @OnClick(R.id.btn_suggested, R.id.btn_recent, R.id.btn_gallery)
    fun onClick(v: View) {
        when (v.id) {
            // If items are selected, the gallery opens only after the user confirms in the dialog
            // that the selection will be lost. A cancel ends the coroutine with the selection
            // kept.
            R.id.btn_gallery -> {
                coroutineScope.launch {
                    if (multiPhotoPickerToolbar.selectedList.isNotEmpty()) {
                        val positive = alert.show {
                            setTitle(R.string.losing_selection.asString())
                            setMessage(R.string.moving_to_a_different_view.asString())
                            setPositiveMessage(R.string.next.asString())
                            setNegativeMessage(R.string.action_cancel.asString())
                            setCancellable(true)
                        }.isPositive

                        if (!positive) {
                            return@launch
                        }
                    }

                    // The selection is cleared only once the user has confirmed or there was
                    // nothing to lose.
                    if(multiPhotoPickerToolbar.selectedList.isNotEmpty()) {
                        multiPhotoPickerToolbar.resetSelection()
                    }

                    // The popup is tagged with the current page's tracking name, and this call may
                    // also send the first access event.
                    bus.post(OnTap.PhotoPopup(5, isProfile, true, v.context).let {
                        return@let it.trackPageName(getTrackPageName(viewPagerDeco.currentSelected))
                    })
                }
            }
            R.id.btn_recent -> {
                viewPagerDeco.setCurrentSelected("photopicker/multi/recent", false)
            }

            R.id.btn_suggested -> {
                viewPagerDeco.setCurrentSelected("photopicker/multi/suggested", false)
            }
        }
    }

    /**
     * Makes sure the first-entry access event is sent only once.
     */
    private var firstEntry = true

    override fun getTrackPageName(position: Int): String {
        // The first call reports an access event flagged as first entry, and later calls only
        // build the name.
        if (firstEntry) {
            firstEntry = false
            sendAccessPageEvent(position, true)
        }
        return TrackPageDecorator.makePageName(pagesFromScope[position])
    }

    override fun getLayoutId() = R.layout.multi_photo_picker_layout

    /**
     * Holds the last position reported, so that repeated selections of the same page send no
     * duplicate event.
     */
    private var lastPosition : Int? = null

    override fun onPageSelected(position: Int, type: Int) {
        multiPhotoPickerToolbar.syncUI()
        // The title comes from the selected page's bundle.
        decorators.onNewTitle(DefaultTitleDecorator.getTitle(pagesFromScope[position]))
        sendAccessPageEvent(position, false)

        syncButtonsUi(position)

        // Refresh the adapter of the newly selected page
        viewPagerDeco.presenterAt(position)?.decorators?.let {
            (it.getFirstDecoratorOfType(MultiPhotoPickerDecorator::class.java) as MultiPhotoPickerDecorator)
                .wrapAdapter?.notifyDataSetChanged()
        }
    }

    fun sendAccessPageEvent(position: Int, firstEntry: Boolean) {
        // A null lastPosition also passes this check. lastPosition is updated before the coroutine
        // runs, so selecting position 0 twice sends only one event.
        if (lastPosition?.equals(position) != true) {
            lastPosition = position

            coroutineScope.launch {
                val path = pagesFromScope[position].getString("NavIntent.key.path")
                // Both page presenters must exist, or the !! throws inside the coroutine.
                val suggestedDecorators = viewPagerDeco.presenterFor("photopicker/multi/suggested")?.decorators!!
                val recentDecorators = viewPagerDeco.presenterFor("photopicker/multi/recent")?.decorators!!

                // On first entry the name comes from the presenter of the scope whose name is last
                // in the arguments. Otherwise the recent page uses the suggested page's name and
                // the suggested page uses the recent page's name, and any other path sends
                // nothing.
                val trackPageName = if (firstEntry) {
                    MortarScope.getScope(App.the()).findChild(self.arguments.getLastScopeName())?.getPresenter()?.decorators?.trackPageName
                } else if (path == "photopicker/multi/recent") {
                    suggestedDecorators.trackPageName
                } else if (path == "photopicker/multi/suggested") {
                    recentDecorators.trackPageName
                } else {
                    null
                }

                if (trackPageName == null) {
                    return@launch
                }

                // total is counted on the recent page and suggested on the suggested page, and
                // both are reported for either event.
                val total = (recentDecorators.getFirstDecoratorOfType(PhotoPickerDecorator2::class.java) as PhotoPickerDecorator2).photoCount.get()
                val suggested = (suggestedDecorators.getFirstDecoratorOfType(PhotoPickerDecorator2::class.java) as PhotoPickerDecorator2).photoCount.get()

                when (path) {
                    "photopicker/multi/recent" -> {
                        Traktor.photo_picker_view.with().screen().value(trackPageName)
                            .total_images(total)
                            .images_suggested(suggested)
                            .dispatch()
                    }
                    "photopicker/multi/suggested" -> {
                        Traktor.suggested_view.with().screen().value(trackPageName)
                            .total_images(total)
                            .images_suggested(suggested)
                            .dispatch()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun setupTabs(tab: TabLayout?): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Accepts only RESULT_OK for request codes 66 or 3. It then passes the data back as the
        // activity's result and closes it without a transition animation.
        val accept = resultCode == Activity.RESULT_OK && (requestCode == 66 || requestCode == 3)
        if (accept) {
            decorated.activity()?.run {
                setResult(Activity.RESULT_OK, data)
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }
}
