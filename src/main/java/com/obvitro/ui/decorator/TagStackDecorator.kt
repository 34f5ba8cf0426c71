/*
 * Animates a shared-image transition between two screens held by a StackDecorator: a tag list and
 * a tag-create screen. Both screens are chosen by draft id and by whether the draft is a photo
 * edit. A floating RoundedImageView is added to the host ScreenFrameLayout in onTakeView and
 * removed in onDropView; it flies between the two screens' image_preview views while the create
 * screen's background and controls fade. showTagsList and showTagsCreate each run in two passes:
 * the first makes the target visible for layout and posts the second, which measures, animates and
 * on end records the new path on the StackDecorator. onBackPressed sends a back press on the
 * create screen to showTagsList.
 */
package com.obvitro.ui.decorator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.extensions.minus
import com.obvitro.extensions.viewCenter
import com.obvitro.extensions.viewRect
import com.obvitro.router.RouterConstants
import com.obvitro.ui.util.AnimatorAdapter
import com.obvitro.ui.view.RoundedImageView
import com.obvitro.ui.view.ScreenFrameLayout
import com.obvitro.upload.model.UDraft
import com.obvitro.utils.Threading

import java.lang.ref.WeakReference

import mortar.MortarScope

class TagStackDecorator: DraftBindableDeco() {

    companion object {
        /**
         * Multiplies the durations below; with 1, MS_300 is 300 ms and MS_200 is 200 ms, and
         * raising it slows every transition evenly.
         */
        private val SLOW_DOWN_FACTOR = 1
        val MS_300           = 300L * SLOW_DOWN_FACTOR
        val MS_200           = 200L * SLOW_DOWN_FACTOR

        val FAST_OUT_LINEAR_IN_INTERPOLATOR: Interpolator = FastOutLinearInInterpolator()
        /**
         * Read from the application resources when the companion is first used; it is the opaque
         * end of the create screen's background fade.
         */
        val BG_COLOR = App.the().resources.getColor(R.color.colorWindowBackground)
    }

    /**
     * Resolved on first access as the first StackDecorator among this deco's decorators; the cast
     * throws if none is found, which onBackPressed catches.
     */
    val stackDecorator: StackDecorator by lazy {
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(StackDecorator::class.java) as StackDecorator
    }

    /**
     * Taken from the arguments in onEnterScope; both path builders embed it, so it must be set
     * before either is called.
     */
    var draftId: String? = null
    var heroElement: ImageView? = null
    /**
     * Holds the running transition so a new one can cancel it; the end listener clears it.
     */
    var currentAnimator: AnimatorSet? = null

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        // Must run before showPath, since tagListPath embeds draftId.
        draftId = decorated.arguments.getString(UDraft.DRAFT_ID)
        stackDecorator.showPath(tagListPath())
    }

    fun tagListPath(): String {
        // A null draft, or one that is not a photo edit, yields the upload path; tagCreatePath
        // makes the same choice, so both paths belong to the same flow.
        return if (draft?.isPhotoEdit == true) RouterConstants.PATH_PHOTO_EDIT_TAG_LIST(draftId) else RouterConstants.PATH_UPLOAD_TAG_LIST(draftId)
    }

    fun tagCreatePath(): String {
        return if (draft?.isPhotoEdit == true) RouterConstants.PATH_PHOTO_EDIT_TAG_CREATE(draftId) else RouterConstants.PATH_UPLOAD_TAG_CREATE(draftId)
    }

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        // add hero element
        if (heroElement == null) {
            // Created once per attached view and kept GONE until a transition needs it; onDropView
            // resets it to null so the next view gets a fresh one.
            heroElement = RoundedImageView(view.context).also {
                it.visibility = View.GONE
                it.scaleType = ImageView.ScaleType.CENTER_CROP

                (view as ScreenFrameLayout).addView(it)
            }
        }

        // The create screen's view must already exist in the stack, or the !! throws here.
        val createLayout = CreateLayout(stackDecorator.getViewForPath(tagCreatePath())!!)

        // hide the keyboard once the pending layout pass is done
        if (stackDecorator.currentPath == tagListPath()) Threading.UI.post(Runnable {
            Tools.hideKeyboard(createLayout.inputField())
        })


    }

    override fun onDropView(view: View?) {
        try {
            (view as ScreenFrameLayout).removeView(heroElement)
        } catch (t: Throwable) {
            // the view may be missing or of another type
        }
        // Cleared even when removal failed, so the next onTakeView adds a new hero element.
        heroElement = null

        super.onDropView(view)
    }

    fun showTagsList(isLayoutPass : Boolean = true) {
        // cancel any running transition
        currentAnimator?.cancel()

        // Cancelling an AnimatorSet also fires its onAnimationEnd, so an interrupted transition
        // still hides its screen and records its path before this one starts. With no hero element
        // (no view taken), the call does nothing.
        if (heroElement != null) {
            // resolve both layouts
            val listLayout = ListLayout(stackDecorator.getViewForPath(tagListPath())!!)
            val createLayout = CreateLayout(stackDecorator.getViewForPath(tagCreatePath())!!)

            val transitionRef = WeakReference(heroElement)
            val listLayoutRef = WeakReference(listLayout)
            val createLayoutRef = WeakReference(createLayout)

            // INVISIBLE keeps the list screen in layout but undrawn; the posted second call runs
            // after that layout pass, when sizes and positions can be read.
            if (isLayoutPass) {
                listLayout.root.visibility = View.INVISIBLE
                Threading.UI.post {
                    showTagsList(false)
                }
                return
            }

            // at this point we have width/height calculated for both views
            // now make them visible both! yes, all of them
            heroElement?.visibility = View.VISIBLE
            listLayout.root.visibility = View.VISIBLE

            // and invisible images (so only their parent's bg is visible)
            listLayout.image.visibility = View.INVISIBLE
            createLayout.image.visibility = View.INVISIBLE

            // hide keyboard
            Tools.hideKeyboard(createLayout.inputField())

            // current position on the screen. NOTE: only valid when views `visibility` = VISIBLE
            val screen = (heroElement!!.parent as View).viewRect()
            // Converted from screen coordinates into the hero's parent coordinates, which is what
            // View.x and View.y use.
            val fromRect = createLayout.image.viewRect()
            fromRect.offset(-screen.left, -screen.top)
            val toCenter = listLayout.image.viewCenter()
            val fromCenter = createLayout.image.viewCenter()
            // Moving the hero by the center difference while it scales about its default center
            // pivot lands it on the target. For example, a create image centered at (200, 400) and
            // a list image centered at (100, 150) give diff (-100, -250), so a left of 150
            // animates to 50.
            val diff = toCenter - fromCenter

            // use equal ratio resize operation
            val scaleXY = listLayout.image.width.toFloat() / createLayout.image.width.toFloat()
            val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scaleXY)
            val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scaleXY)

            // target X/Y coordinates
            val xPos = PropertyValuesHolder.ofFloat(View.X, fromRect.left, fromRect.left + diff.x)
            val yPos = PropertyValuesHolder.ofFloat(View.Y, fromRect.top, fromRect.top + diff.y)

            // bind images
            heroElement!!.setImageDrawable(listLayout.image.drawable)
            // The hero starts at the create image's size, a square whose side is that image's
            // width, so the scale above maps it onto the list image.
            heroElement!!.layoutParams.also {
                it.width =  createLayout.image.width
                it.height = createLayout.image.width
            }

            // move surface to be on top of the "fromLayaut"
            heroElement!!.x = fromRect.left
            heroElement!!.y = fromRect.top

            // reset scale for the animation
            heroElement!!.scaleX = 1f
            heroElement!!.scaleY = 1f

            // start animation
            val imageAnim = ObjectAnimator.ofPropertyValuesHolder(
                heroElement, scaleX, scaleY, xPos, yPos).also {
                it.duration = MS_300
                it.interpolator = FAST_OUT_LINEAR_IN_INTERPOLATOR
            }

            // Animates through setBackgroundColor by name; ArgbEvaluator blends each colour
            // channel instead of the raw int. The 200 ms delay lets the image move first, so the
            // whole set lasts 500 ms.
            val toolbarAnim = ObjectAnimator.ofInt(
                createLayout.root, "backgroundColor", BG_COLOR, Color.TRANSPARENT).also {
                it.duration = MS_300
                it.startDelay = MS_200
                it.interpolator = FAST_OUT_LINEAR_IN_INTERPOLATOR
                it.setEvaluator(ArgbEvaluator())
            }

            currentAnimator = AnimatorSet().also {
                it.playTogether(
                    toolbarAnim,
                    imageAnim,
                    fadeOut(createLayout.toolbarButton),
                    fadeOut(createLayout.tagsRecyclerContainer),
                    fadeOut(createLayout.tagsDivider),
                    fadeOut(createLayout.recentTagsContainer))
                it.addListener(object : AnimatorAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        // The listener reads only weak references here, so a layout already
                        // collected is skipped.
                        val cLayout = createLayoutRef.get()
                        if (cLayout != null) {
                            // hide the create layout
                            cLayout.root?.visibility = View.GONE
                        }
                        // show the list image in its final state
                        val lLayout = listLayoutRef.get()
                        if (lLayout != null) {
                            lLayout.image?.visibility = View.VISIBLE
                        }

                        // hide the elevated animating image
                        transitionRef.get()?.visibility = View.GONE

                        // The path changes only when the transition ends or is cancelled, so until
                        // then onBackPressed still sees the create path.
                        stackDecorator.currentPath = tagListPath()

                        currentAnimator = null
                    }
                })
                it.start()
            }

            return
        }
    }

    fun showTagsCreate(isLayoutPass : Boolean = true) {
        // cancel any running transition
        currentAnimator?.cancel()

        if (heroElement != null) {
            // resolve both layouts
            val listLayout = ListLayout(stackDecorator.getViewForPath(tagListPath())!!)
            val createLayout = CreateLayout(stackDecorator.getViewForPath(tagCreatePath())!!)

            val transitionRef = WeakReference(heroElement)
            val listLayoutRef = WeakReference(listLayout)
            val createLayoutRef = WeakReference(createLayout)

            if (isLayoutPass) {
                createLayout.root.visibility = View.INVISIBLE
                Threading.UI.post {
                    showTagsCreate(false)
                }
                return
            }

            // Refreshes the recent-tags section through the create screen's presenter before it
            // fades in; the cast throws if that presenter has no TagsRecentDecorator.
            Tools.findPresenter(stackDecorator.getViewForPath(tagCreatePath())!!.context).decorators.getFirstDecoratorOfType(TagsRecentDecorator::class.java).also {
                (it as TagsRecentDecorator).populate()
            }

            // at this point we have width/height calculated for both views
            // now make them visible both! yes, all of them
            heroElement?.visibility = View.VISIBLE
            createLayout.root.visibility = View.VISIBLE

            // and invisible images (so only their parent's bg is visible)
            listLayout.image.visibility = View.INVISIBLE
            createLayout.image.visibility = View.INVISIBLE

            // show keyboard
            Tools.showKeyboard(createLayout.inputField())

            // current position on the screen. NOTE: only valid when views `visibility` = VISIBLE
            val screen = (heroElement!!.parent as View).viewRect()
            // Same geometry as showTagsList with the roles swapped: the hero starts on the list
            // image and grows toward the create image, so 100 to 300 pixels gives a scale of 3.
            val fromRect = listLayout.image.viewRect()
            fromRect.offset(-screen.left, -screen.top)
            val fromCenter = listLayout.image.viewCenter()
            val toCenter = createLayout.image.viewCenter()
            val diff = toCenter - fromCenter

            // use equal ratio resize operation
            val scaleXY = createLayout.image.width.toFloat() / listLayout.image.width.toFloat()
            val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scaleXY)
            val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scaleXY)

            // target X/Y coordinates
            val xPos = PropertyValuesHolder.ofFloat(View.X, fromRect.left, fromRect.left + diff.x)
            val yPos = PropertyValuesHolder.ofFloat(View.Y, fromRect.top, fromRect.top + diff.y)

            // bind images
            heroElement!!.setImageDrawable(listLayout.image.drawable)
            heroElement!!.layoutParams.also {
                it.width =  listLayout.image.width
                it.height = listLayout.image.width
            }

            // move surface to be on top of the "fromLayaut"
            heroElement!!.x = fromRect.left
            heroElement!!.y = fromRect.top

            // start animation
            val imageAnim = ObjectAnimator.ofPropertyValuesHolder(
                heroElement, scaleX, scaleY, xPos, yPos).also {
                it.duration = MS_300
                it.interpolator = FAST_OUT_LINEAR_IN_INTERPOLATOR
            }

            val toolbarAnim = ObjectAnimator.ofInt(
                createLayout.root, "backgroundColor", Color.TRANSPARENT, BG_COLOR).also {
                it.duration = MS_300
                it.interpolator = FAST_OUT_LINEAR_IN_INTERPOLATOR
                it.setEvaluator(ArgbEvaluator())
            }

            currentAnimator = AnimatorSet().also {
                it.playTogether(
                    toolbarAnim,
                    imageAnim,
                    fadeIn(createLayout.toolbarButton),
                    fadeIn(createLayout.tagsRecyclerContainer),
                    fadeIn(createLayout.tagsDivider),
                    fadeIn(createLayout.recentTagsContainer))
                it.addListener(object : AnimatorAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        val lLayout = listLayoutRef.get()
                        if (lLayout != null) {
                            // hide the list layout
                            lLayout.root?.visibility = View.GONE
                        }
                        // hide the elevated animating image
                        transitionRef.get()?.visibility = View.GONE

                        val cLayout = createLayoutRef.get()
                        if (cLayout != null) {
                            // show the create image in its final state
                            cLayout.image?.visibility = View.VISIBLE
                        }

                        // Recorded here so a later back press is routed to showTagsList.
                        stackDecorator.currentPath = tagCreatePath()

                        currentAnimator = null
                    }
                })
                it.start()
            }

            return
        }
    }

    override fun onBackPressed(): Boolean {
        // Any throw while reading or comparing paths, such as a failed lookup or cast, falls back
        // to the default back handling.
        return try {
            val currentPath = stackDecorator.currentPath
            // Only the create screen consumes back, by animating to the list; any other path goes
            // to the parent.
            if (tagCreatePath() == currentPath) {
                showTagsList()
                true
            } else {
                super.onBackPressed()
            }
        } catch (t: Throwable) {
            super.onBackPressed()
        }
    }

    fun fadeIn(view: View): ObjectAnimator {
        // Set at once so the view is not shown at full opacity during the 200 ms start delay.
        view.alpha = 0f
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).also {
            it.startDelay = MS_200
            it.duration = MS_300
            it.interpolator = FAST_OUT_LINEAR_IN_INTERPOLATOR
        }
    }

    fun fadeOut(view: View): ObjectAnimator {
        // Starts at full opacity whatever the current alpha is, and with no delay, so the controls
        // fade while the image moves.
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).also {
            it.duration = MS_300
            it.interpolator = FAST_OUT_LINEAR_IN_INTERPOLATOR
        }
    }

    /**
     * Wraps the list screen's root and its image_preview; the !! throws if the id is absent.
     */
    class ListLayout(val root: View) {
        val image: ImageView = root.findViewById(R.id.image_preview)!!
    }

    class CreateLayout(val root: View) {
        val image: ImageView = root.findViewById(R.id.image_preview)!!
        val toolbar: Toolbar = root.findViewById(R.id.toolbar)!!
        /**
         * Relies on the toolbar's second child being a ViewGroup whose first child is a TextView;
         * any other hierarchy throws a cast exception while the layout is built.
         */
        val toolbarButton = toolbar.getChildAt(1).let { group ->
            (group as ViewGroup).getChildAt(0).let { it as TextView }
        }
        val tagsRecycler: RecyclerView = root.findViewById(R.id.tags_recycler)!!
        val tagsRecyclerContainer: View = root.findViewById(R.id.tags_recycler_container)!!
        val tagsDivider: View = root.findViewById(R.id.tags_divider)!!
        val recentTagsContainer: View = root.findViewById(R.id.recent_tags_container)!!

        /**
         * Looks for tags_input in the recycler's last visible row and returns it only while it is
         * visible.
         */
        fun inputField(): EditText? {
            val rManager = (tagsRecycler.layoutManager as LinearLayoutManager)
            try {
                val lastVisibleItem = rManager.findLastVisibleItemPosition()

                // If no row view is found, the cast of null to EditText below throws; the catch
                // reports it and the method returns null.
                val lastView = rManager.findViewByPosition(lastVisibleItem)
                val inputField = lastView?.findViewById<View>(R.id.tags_input) as EditText
                return if (inputField.visibility == View.VISIBLE) inputField else null
            } catch (t: Throwable) {
                // report and fall back to no input field
                com.obvitro.base.App.delegate().onSafeCalled(t)
            }

            return null
        }
    }
}
