/*
 * Drives the floating action button on a blog screen, showing or hiding it according to the blog's
 * camera target and, for missions, a mission fetched in the background. A mission tap can morph
 * the button into a sheet whose options post OnTapMissionDetails with codes 1, 2 or 3, and an
 * album tap launches the camera. Shared state is isFabExpanded (sheet open), remoteMission (latest
 * fetch result) and missionFetchJob (guards a single fetch). Views must be bound in onTakeView
 * before any handler, back press or activity result runs.
 */
package com.obvitro.ui.decorator

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.utils.RunnableAfterResume
import com.obvitro.activity.BaseActivity
import com.obvitro.base.App
import com.obvitro.blog.MarkdownParser
import com.obvitro.bus.BusService
import com.obvitro.events.OnTapMissionDetails
import com.obvitro.events.OnTapPhoto
import com.obvitro.extensions.bindView
import com.obvitro.extensions.setOnTap
import com.obvitro.extensions.suspendedJson
import com.obvitro.features.base.R
import com.obvitro.mjolnir.ObjectRequest
import com.obvitro.sdk.Album
import com.obvitro.sdk.ObviTro
import com.obvitro.sdk.Mission
import com.obvitro.sdk.Photo
import com.obvitro.transition.fabreveal.FabTransformation
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class BlogFabDecorator : BindableDeco(), Deco.DataCoordinatorDecorator, Deco.InstigateGetFABData {

    /**
     * Looked up lazily on first use, so a BlogDataCoordinator and a CoroutineScopeDecorator must
     * already be registered by then; the casts throw otherwise.
     */
    val blogCoordinator by lazy { _getDecorators().getFirstDecoratorOfType(BlogDataCoordinator::class.java) as BlogDataCoordinator }
    val decoratorScope by lazy { _getDecorators().getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator }

    val fab by bindView<View>(R.id.camera_fab)
    val sheet by bindView<View>(R.id.sheet)
    val overlay by bindView<View>(R.id.overlay)
    val newPhotoButton by bindView<View>(R.id.btn_new_photo)
    val profileButton by bindView<View>(R.id.btn_from_profile)

    private var isFabExpanded = false
    private var plusDrawable: Drawable? = null

    /**
     * Raw screen coordinates of the last touch on newPhotoButton, which the touch listener also
     * stores on the view's tag.
     */
    private var touchX: Int = 0
    private var touchY: Int = -1

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)
        fab?.setOnTap { onFabTap(it) }
        overlay?.setOnTap { onOverlayTap(it) }
        newPhotoButton?.setOnTap { onNewPhotoTap(it) }
        // Returning false leaves the event unconsumed, so the setOnTap handler on the same button
        // still runs.
        newPhotoButton?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                touchX = event.rawX.toInt()
                touchY = event.rawY.toInt()
                view?.tag = Pair(touchX, touchY)

                return false
            }
        })
        profileButton?.setOnTap { onProfileTap(it) }

        isFabExpanded = false

        // mutate() keeps later changes to this drawable from affecting other users of the same
        // resource; the !! throws if the vector cannot be inflated.
        plusDrawable = VectorDrawableCompat.create(view.context.resources, R.drawable.vc_plus_24dp, view.context.theme)!!.mutate()

        fabVisibilityCheck()

        (fab as? FloatingActionButton)?.let {
            it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.colorButtonGreen))
            it.rippleColor = ContextCompat.getColor(it.context, R.color.colorButtonGreen_active)
            it.setImageDrawable(plusDrawable)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                it.transitionName = null
        }
    }

    /**
     * Hides when there is no blog data or no camera target. A mission target hides only once
     * remoteMission reports COMPLETED or EXPIRED, so it stays visible while the fetch is pending
     * or after it fails. Album and any other types never hide.
     */
    private fun shouldHide(): Boolean {
        val data = blogCoordinator.lastBlogData
        val cameraTarget = data?.cameraTarget ?: return true

        return if (cameraTarget.type == MarkdownParser.TYPE_MISSION) {
            // if we have a remote mission check for status
            val mission = remoteMission
            if (mission != null && (mission.status == "COMPLETED" || mission.status == "EXPIRED")) {
                true
            } else {
                false
            }
        } else if (cameraTarget.type == MarkdownParser.TYPE_ALBUM) {
            false
        } else {
            false
        }
    }

    @SuppressLint("RestrictedApi")
    internal fun fabVisibilityCheck() {
        try {
            if (shouldHide()) {
                fab?.visibility = View.GONE

            } else {
                fab?.visibility = if (!isFabExpanded) View.VISIBLE else View.GONE
            }
        } catch (e: Throwable) {
            App.delegate().onSafeCalled(e)
        }

    }

    /**
     * For a mission needing market photos, an account without seller data gets the market dialog,
     * or nothing if the activity is not a BaseActivity. Otherwise code 1 is posted and the button
     * morphs into the sheet. An album target launches the camera, and any other data is ignored.
     */
    fun onFabTap(v: View) {
        val instigating = getFABData()
        if (instigating is Mission) {
            val mission = instigating
            if (mission.marketPhotos
                    && AccountUtils.account().sellerData == null) {
                val activity = decorated.activity() as? BaseActivity ?: return
                App.delegate().showMissionMarketDialog(activity, mission)
            } else {
                bus.post(OnTapMissionDetails(mission, v, 1))
                FabTransformation.with(fab).setOverlay(overlay).transformTo(sheet)
                isFabExpanded = true
            }
        } else if (instigating is Album) {
            App.delegate().launchCamera(v)
        }
    }

    fun onOverlayTap(v: View) {
        dismissSheet()
    }

    fun onNewPhotoTap(v: View) {
        val mission = this.getFABData() as? Mission
        if (mission != null) {
            // Passes newPhotoButton rather than the tapped view, with code 2.
            bus.post(OnTapMissionDetails(mission, newPhotoButton, 2))
        }
    }

    fun onProfileTap(v: View) {
        val mission = this.getFABData() as? Mission
        if (mission != null) {
            // Code 3 marks a tap on the profile option.
            bus.post(OnTapMissionDetails(mission, v, 3))
        }
    }

    /**
     * Consumes back only while the sheet is open, collapsing it; otherwise the decision goes to
     * the superclass.
     */
    override fun onBackPressed(): Boolean {
        try {
            if (isFabExpanded) {
                FabTransformation.with(fab).setOverlay(overlay).transformFrom(sheet)
                isFabExpanded = false
                return true
            }
        } catch (e: Throwable) {
            App.delegate().onSafeCalled(e)
        }

        return super.onBackPressed()
    }

    override fun onCoordinatedData(data: Any) {
        (decoratorScope as CoroutineScope).launch {
            fabVisibilityCheck()
        }
        val cameraTarget = blogCoordinator.lastBlogData?.cameraTarget
        if (cameraTarget != null
                && cameraTarget.type == MarkdownParser.TYPE_MISSION
                && missionFetchJob == null
        ) {
            missionFetchJob = (decoratorScope as CoroutineScope).launch(Dispatchers.IO) {
                val mission = try {
                    val json: JSONObject
                    ObviTro.mission(cameraTarget.data)
                            .with(AccountUtils.compactAccount())
                            .sync().run {
                                // When rb.declutter is null the response is read through
                                // suspendedJson; otherwise json() is passed through
                                // rb.declutter.jsonObject.
                                if (rb.declutter == null) {
                                    json = suspendedJson(this)
                                } else {
                                    json = rb.declutter.jsonObject(json())
                                }
                            }
                    ObjectRequest.fromJSON(Mission::class.java, json) as Mission
                } catch (t: Throwable) {
                    App.delegate().onSafeCalled(t)
                    null
                }
                remoteMission = mission
                // Views may only be touched on the main thread, so the IO coroutine blocks until
                // the check has run there.
                runBlocking(Dispatchers.Main) { fabVisibilityCheck() }
            }
        }
    }

    fun dismissSheet() {
        FabTransformation.with(fab).setOverlay(overlay).transformFrom(sheet)
        isFabExpanded = false
    }

    /**
     * Prefers the fetched mission over the cached one from the blog data whenever the target
     * deserializes to a Mission and a fetch succeeded.
     */
    override fun getFABData(): Any? {
        val cameraTarget = blogCoordinator.lastBlogData?.cameraTarget?.asSerializable()
        // disambiguate between remote and cached data
        if (cameraTarget is Mission && remoteMission != null) {
            return remoteMission
        }
        return cameraTarget
    }

    private var remoteMission: Mission? = null
    var missionFetchJob: Job? = null

    /**
     * Acts only on REQUEST_MISSION_PHOTO with RESULT_OK and a Photo inside the nested navigation
     * bundle; fab must be bound, or the !! throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_MISSION_PHOTO -> {
                if (resultCode == Activity.RESULT_OK) {
                    val nib = data?.getBundleExtra("NavigationIntent.key.navigationIntentBundle")

                    val photo = nib?.getSerializable("NavIntent.key.photo") as Photo?
                    if (photo != null) {
                        val fabRunnableAfterResume = FabRunnableAfterResume(decorated.activity() as BaseActivity, photo, fab!!)
                        fabRunnableAfterResume.run()
                    }
                }
            }
        }
    }

    /**
     * Holds the button weakly so the pending work does not keep the view alive. Once the activity
     * resumes, it posts OnTapPhoto with code 17 if the button and a bus still exist.
     */
    private class FabRunnableAfterResume(activity: BaseActivity, private val photo: Photo, fab: View) : RunnableAfterResume(activity) {
        private val weakFab: WeakReference<View> = WeakReference(fab)

        override fun runOnResume(activity: BaseActivity) {
            val fab = weakFab.get()
            if (fab != null) {
                val bus = BusService.get(activity) ?: return
                bus.post(OnTapPhoto(photo, fab, 17))
            }
        }
    }

    companion object {
        /**
         * Request code matched in onActivityResult.
         */
        const val REQUEST_MISSION_PHOTO = 2845
    }
}
