/*
 * Manages the empty state of a photo picker's recycler screen by overlaying an extra view whose
 * visibility and text depend on this decorator's path. The empty state is recomputed in three
 * places: when the view is taken, whenever the adapter reports a change through a registered
 * observer, and on each indexer progress update. For the "recent" path, entering scope starts a
 * background count of device images and stores it in photoCount. For the "suggested" path,
 * photoCount is set from the adapter's item count once indexing has completed or broken. View and
 * adapter references are set during inflation and recycler setup and cleared in onDropView.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.obvitro.base.App as BaseApp
import com.obvitro.bus.BusService
import com.obvitro.extensions.SuspendedVariable
import com.obvitro.extensions.getPresenter
import com.obvitro.extensions.getScope
import com.obvitro.holdem.GenericAdapter
import com.obvitro.indexer.utils.IndexProgress
import com.obvitro.indexer.utils.Progress
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout
import com.obvitro.recyclerviewtools.adapter.WrapAdapter
import com.obvitro.ui.decorator.blueprint.BasePresenter
import com.squareup.otto.Bus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mortar.MortarScope

class PhotoPickerDecorator2 : Deco(), Progress.Progressable, Deco.InstigateGetLayoutId {

    // region Properties
    private val safeProgressable = Progress.SafeProgressable(this)

    private var emptyView: View? = null
    private var recentButton: TextView? = null
    private var emptyViewTitle: TextView? = null
    private var emptyViewDescription: TextView? = null
    /**
     * Goes through the parent scope's presenter and switches its ViewPager decorator to the recent
     * tab. It returns quietly if there is no parent scope or no decorator list.
     */
    private val recentButtonListener: View.OnClickListener = View.OnClickListener {
        val parent = it.context.getScope().parent ?: return@OnClickListener
        val decorators = parent.getPresenter()?.decorators ?: return@OnClickListener
        val viewPagerDecorator =
            decorators.getFirstDecoratorOfType(ViewPagerDecorator::class.java) as ViewPagerDecorator
        viewPagerDecorator.setCurrentSelected("photopicker/multi/recent", false)
    }

    internal var adapter: GenericAdapter? = null
    private var isProfile: Boolean = false

    private var lastProgress: IndexProgress? = null

    private var bus: Bus? = null

    /**
     * Looked up lazily among this presenter's decorators on first use, so the coroutine scope
     * decorator must already be attached by then.
     */
    val decoratorScope: CoroutineScopeDecorator by lazy {
        BindableDeco._getDecorators(this)
            .getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator
    }

    /**
     * Two paths write to this: "recent" stores the MediaStore image count, and "suggested" stores
     * the adapter count once indexing has settled.
     */
    val photoCount: SuspendedVariable<Int> by lazy {
        SuspendedVariable<Int>(decoratorScope)
    }
    // endregion

    // region MortarScopeLifecycle
    override fun onEnterScope(scope: MortarScope) {
        bus = BusService.get(getDecorated().activity()!!)

        isProfile = (getDecorated() as BasePresenter).getArguments()
            .getBoolean("Navigate.KEY_IS_PROFILE", false)

        // Registers the wrapper rather than this object, and the same wrapper is unregistered in
        // onExitScope. Indexer updates come in through onProgress.
        Progress.observe("indexer", safeProgressable)


        if (this.path == "photopicker/multi/recent") {
            decoratorScope.launch {
                photoCount.set(totalPhotoCount())
            }
        }

    }
    // endregion

    override fun onViewInflated(view: View) {
        // The view is inflated with no parent and then added to the root, so the root view must be
        // a FrameLayout.
        emptyView = LayoutInflater.from(view.context).inflate(R.layout.empty_view_multi_photopicker, null)
        recentButton = emptyView!!.findViewById(R.id.empty_view_button) as TextView?
        emptyViewTitle = emptyView!!.findViewById(R.id.empty_view_title) as TextView?
        emptyViewDescription = emptyView!!.findViewById(R.id.empty_view_description) as TextView?
        (view as FrameLayout).addView(emptyView)
    }

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        val refreshView = view.findViewById<View>(R.id.refresh) as SmarterSwipeRefreshLayout
        refreshView.setEnabled(false)

        recentButton?.setOnClickListener(recentButtonListener)

        self.activity().findViewById<View>(android.R.id.content)!!.setBackgroundResource(R.color.colorAccent)

        val recyclerView = view.findViewById<View>(R.id.recycler) as RecyclerView
        recyclerView.setClipChildren(false)
        recyclerView.setClipToPadding(false)
        // Clipping is turned off and the top padding is set to 0 while left, right and bottom
        // padding are kept, so items can draw into the padded area.
        val paddingBottom = recyclerView.getPaddingBottom()
        recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, recyclerView.getPaddingRight(), paddingBottom)

        // If setupRecycler has not run yet, the adapter is null and the count is -1, so the empty
        // view stays hidden.
        syncEmptyState()
    }

    override fun onDropView(view: View) {
        // The observer is removed before the reference is dropped, so later adapter changes no
        // longer reach views that have been cleared.
        adapter?.unregisterAdapterDataObserver(dataObserver)
        adapter = null

        recentButton?.setOnClickListener(null)
        recentButton = null
        emptyView = null
        emptyViewTitle = null
        emptyViewDescription = null
    }

    override fun onExitScope() {
        Progress.unobserve("indexer", safeProgressable)
        bus = null
    }


    // region Progressable
    override fun onProgress(progress: Progress) {
        // Assumes the "indexer" channel always sends IndexProgress. The last value is kept for the
        // "suggested" branch.
        lastProgress = progress as IndexProgress
        syncEmptyState()
    }
    // endregion

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            syncEmptyState()
        }
    }

    private fun syncEmptyState() {
        if (emptyView == null) return
        try {
            // -1 means there is no adapter yet. It never equals 0, so the empty view stays hidden
            // and the banner is not populated.
            val adapterItemCount = adapter?.getItemCount() ?: -1

            val shouldShowEmpty: Boolean = when (this.path) {
                "photopicker/multi/recent" -> {
                    // On "recent", the empty view shows only when the fallback fetch has finished,
                    // or was never started (null counts as done), and the adapter has 0 items. A
                    // running fetch with 0 items keeps it hidden.
                    val rollDataFallbackCoordinator = BindableDeco._getDecorators(this)
                        .getFirstDecoratorOfType(RollDataFallbackCoordinator::class.java) as RollDataFallbackCoordinator

                    (rollDataFallbackCoordinator.fetchJob?.isCompleted ?: true) && adapterItemCount == 0
                }
                "photopicker/multi/suggested" -> {
                    // On "suggested", the view stays hidden until the indexer reaches complete or
                    // broken. After that, photoCount gets the adapter count, which is -1 if no
                    // adapter is set.
                    val stateAvailable = lastProgress?.state in listOf(IndexProgress.STATE_COMPLETE, IndexProgress.STATE_BROKEN)
                    if (stateAvailable) {
                        photoCount.set(adapterItemCount)
                        adapterItemCount == 0
                    } else {
                        false
                    }
                }
                else -> {
                    adapterItemCount == 0
                }
            }

            emptyView?.visibility = if (shouldShowEmpty) View.VISIBLE else View.GONE
            // The texts are reapplied on every sync, even while the view is hidden.
            setUpEmptyView()

            // The lazy local means the banner decorator is only looked up when the count is
            // positive.
            val infoBannerDecorator: InfoBannerDecorator by lazy {
                BindableDeco._getDecorators(this)
                    .getFirstDecoratorOfType(InfoBannerDecorator::class.java) as InfoBannerDecorator
            }

            if (adapterItemCount > 0) {
                infoBannerDecorator.shouldPopulate.set(true)
            }

        } catch (t: Throwable) {
            // Any failure is reported and swallowed, so the previous visibility stays in place.
            BaseApp.delegate().onSafeCalled(t)
        }
    }

    private fun setUpEmptyView() {
        val path = this.path

        when (path) {
            "photopicker/multi/recent" -> {
                emptyViewTitle?.setText(R.string.we_couldnt_find_any_images)
                emptyViewDescription?.setText(R.string.why_not_take_some_more)
                // The recent tab hides its own button, while the suggested tab shows the button
                // that jumps to recent.
                recentButton?.visibility = View.GONE
            }
            "photopicker/multi/suggested" -> {
                emptyViewTitle?.setText(R.string.cant_see_any_photos)
                emptyViewDescription?.setText(R.string.here_is_where_you_will_find)
                recentButton?.visibility = View.VISIBLE
            }
        }
    }

    // region RecyclerViewAdapterSetup
    override fun setupRecycler(
        recyclerView: RecyclerView,
        wrapAdapter: WrapAdapter,
        potatoAdapter: GenericAdapter
    ) {

        adapter = potatoAdapter

        // Calling the observer once before registering brings the empty state in line with the
        // adapter's current contents.
        dataObserver.onChanged()
        adapter?.registerAdapterDataObserver(dataObserver)
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_recycler_view
    }
    // endregion

    companion object {
        /**
         * Counts images on the IO dispatcher whose DATE_TAKEN is non-null, positive and earlier
         * than the moment of the query.
         */
        private suspend fun totalPhotoCount(): Int {
            return withContext(Dispatchers.IO) {
                try {
                    val app = App.the()
                    val defaultProjection = arrayOf(MediaStore.Images.ImageColumns.DATA)

                    val selection: String =
                        MediaStore.Images.Media.DATE_TAKEN + " NOT NULL AND " +
                                MediaStore.Images.Media.DATE_TAKEN + " > 0  AND " +
                                MediaStore.Images.Media.DATE_TAKEN + " < ? "

                    // Using the current time as the upper bound leaves out entries dated in the
                    // future.
                    val selectionArgs = arrayOf(
                        java.lang.String.valueOf(
                            System.currentTimeMillis()
                        )
                    )

                    val cursor = app.contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        defaultProjection,
                        selection,
                        selectionArgs,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC"
                    )

                    // use closes the cursor once it has been counted. A null cursor throws here
                    // and is handled by the catch below.
                    cursor!!.use {
                        return@withContext it.count
                    }
                } catch (t: Throwable) {

                    BaseApp.delegate().onSafeCalled(t)
                    // Any query failure is reported and gives a count of 0.
                    return@withContext 0
                }
            }
        }
    }
}
