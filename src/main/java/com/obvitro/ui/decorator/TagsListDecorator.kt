/*
 * Shows a draft's selected and recommended tags in two TagsLayout views and lets the user move
 * tags between them, writing each move through a ModifyTagsTransaction. onTakeView wires the
 * layouts, the keyboard detector and the Progress observer, then fills both lists. onDropView
 * undoes that wiring before calling super, and unobserves with the same imageId. Draft changes
 * refill the lists through populateUI. Progress updates and the layouts themselves call
 * emptyStateCallback, which picks the empty, loading or populated layout from both tag counts and
 * the SemTagProgress loading flag.
 */
package com.obvitro.ui.decorator

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.callback.KeyboardDetector
import com.cybetor.obvitro.plus.upload.VisionService
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.base.App
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.extensions.debounce
import com.obvitro.extensions.executeForUpload
import com.obvitro.extensions.getPresenter
import com.obvitro.filters.GeometryUtils
import com.obvitro.indexer.utils.Progress
import com.obvitro.router.AbstractRouter
import com.obvitro.router.plugin.KDecoratorsPlugin
import com.obvitro.ui.view.TagsLayout
import com.obvitro.upload.SemTagProgress
import com.obvitro.upload.model.UConcept
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.transaction.ModifyTagsTransaction
import com.obvitro.utils.Threading
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringConfig
import com.facebook.rebound.SpringSystem

import io.realm.ObjectChangeSet

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import mortar.MortarScope

class TagsListDecorator : DraftBindableDeco(), Deco.OnMenuTapDecorator {

    companion object : KDecoratorsPlugin.ConfigFor {
        /**
         * Returns true for every route context, config and bundle, including null ones.
         */
        override fun configFor(context: AbstractRouter<Bundle, Bundle>.RouteContext?, config: Any?, bundle: Bundle?): Boolean = true

        /**
         * 20971520 bytes is 20 × 1024 × 1024.
         */
        val MAX_UPLOAD_SIZE = 20971520L // 20 MB
    }

    /**
     * The lookup runs on first access, so a CoroutineScope decorator must be attached by then; if
     * the lookup yields null or another type, the cast throws.
     */
    val decoratorScope by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope }
    val menuButtonDecorator by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(MenuButtonDecorator::class.java) as MenuButtonDecorator }

    val keyboardDetector = KeyboardDetector()
    var imageId = ""
    /**
     * When true, the menu button reads done and a menu tap goes back instead of uploading.
     */
    var returnFromTags = false

    @BindView(R.id.tags_ll) lateinit var tagsLL: LinearLayout
    @BindView(R.id.selected_tags) lateinit var selectedTags: TagsLayout
    @BindView(R.id.selected_tags_description) lateinit var selectedTagsDescription: TextView
    @BindView(R.id.recommended_tags) lateinit var recommendedTags: TagsLayout
    @BindView(R.id.recommended_tags_description) lateinit var recommendedTagsDescription: View
    @BindView(R.id.recommended_tags_description_hint) lateinit var recommendedTagsDescriptionHint: TextView
    @BindView(R.id.recommended_tags_progress) lateinit var recommendedTagsProgress: View
    @BindView(R.id.recommended_tags_divider) lateinit var recommendedTagsDivider: View
    @BindView(R.id.tags_empty_state_container) lateinit var emptyStateContainer: View
    @BindView(R.id.tags_loading_state_container) lateinit var loadingStateContainer: View
    @BindView(R.id.tags_empty_state_hint) lateinit var emptyStateHint: TextView
    @BindView(R.id.powered_by) lateinit var poweredBy: TextView

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)

        // This is read only when entering scope, so a later change to draftGroupId does not switch
        // the menu behaviour.
        returnFromTags = draft?.draftGroupId != null
    }

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        // The keyboard listener hides the powered-by line while the keyboard is shown and restores
        // it when the keyboard hides.
        keyboardDetector.attachToView(view, keyboardListener)

        if (returnFromTags) {
            menuButtonDecorator.customTitleRes = R.string.done
        }

        // Tags reported by the selected layout go to removeTag and those from the recommended
        // layout go to addTag, so a tap moves a tag between the two lists.
        selectedTags.labelId = R.layout.tag_white_layout
        selectedTags.addListener(removeTag)
        selectedTags.emptyStateCallback = emptyStateCallback

        recommendedTags.labelId = R.layout.tag_gray_layout
        recommendedTags.addListener(addTag)
        recommendedTags.emptyStateCallback = emptyStateCallback

        // The first bubble appears without animation. Each later bubble waits semtag_between_delay
        // × index, then fades in over 300 ms. Its colour changes from a to b after a further 300
        // ms, over 300 ms. A spring drives its scale at the same time. Example: index 3 waits 900
        // ms, fades from 900 to 1200 ms and changes colour from 1200 to 1500 ms.
        recommendedTags.onBubbleAdded = { bubble, first, index ->
            val theBubble = bubble.findViewById<View>(R.id.the_bubble)!!
            val bg = theBubble.background
            if (bg is GradientDrawable && !first) {
                val a = 0xFF666666.toInt()
                val b = 0xFF464646.toInt()
                bg.setColor(a)
                // The animators hold only weak references, so they do not keep a dropped bubble
                // alive; once a reference is cleared, updates do nothing.
                val ref = WeakReference(bg)
                val colorAnim = ValueAnimator.ofObject(ArgbEvaluator(), a, b)
                colorAnim.addUpdateListener {
                    ref.get()?.setColor(it.animatedValue as Int)
                }
                colorAnim.startDelay = semtag_animation_delay
                colorAnim.duration = semtag_animation_duration

                theBubble.alpha = 0f
                val objectAnimator = ObjectAnimator.ofFloat(theBubble, View.ALPHA, 0f, 1f)
                objectAnimator.duration = semtag_animation_delay
                objectAnimator.interpolator = TagStackDecorator.FAST_OUT_LINEAR_IN_INTERPOLATOR

                // Each bubble gets its own SpringSystem. Every spring update passes the current
                // value, semtag_scaled_down_size and 1 to GeometryUtils.scale and applies the
                // result to both scale axes.
                val value = SpringSystem.create().createSpring()
                val ref2 = WeakReference(bubble)
                value.addListener(object : SimpleSpringListener() {
                    override fun onSpringUpdate(spring: Spring?) {
                        spring ?: return
                        val s = GeometryUtils.scale(spring.currentValue.toFloat(), semtag_scaled_down_size.toFloat(), 1f)
                        ref2.get()?.apply {
                            scaleX = s
                            scaleY = s
                        }
                    }
                })
                value.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(semtag_animation_tension, semtag_animation_friction))

                // delay is cancellable, so if decoratorScope is cancelled during the stagger, this
                // bubble's animations never start.
                decoratorScope.launch {
                    delay(semtag_between_delay * index)
                    val animatorSet = AnimatorSet()
                    animatorSet.playTogether(colorAnim, objectAnimator)
                    animatorSet.start()
                    value.setEndValue(1.0)
                }
            }
        }

        run {
            // A LayoutTransition is created only when the layout has none, so the CHANGING type
            // can be enabled on it.
            if (tagsLL.layoutTransition == null) tagsLL.layoutTransition = LayoutTransition()
            Tools.enableTransitionType(tagsLL.layoutTransition, LayoutTransition.CHANGING)
        }

        // On phones the empty-state container takes the full parent width.
        if (DeviceInfo.get(view).isPhone) {
            emptyStateContainer.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        }

        run {
            // Only the literal "ObviTro Vision" is bolded. If the localized string lacks it,
            // poweredBy keeps whatever text it already had.
            val builder = SpannableStringBuilder(decorated.activity().getText(R.string.powered_by_obvitro_vision))
            val cs: CharSequence = builder
            val index = cs.indexOf("ObviTro Vision")
            if (index > -1) {
                builder.setSpan(StyleSpan(Typeface.BOLD), index, index + "ObviTro Vision".length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                poweredBy.text = cs
            }
        }

        // Progress is observed under the draft id, which it is set under; the same id is used to
        // unobserve in onDropView, and stays empty when there is no selected image.
        draft?.selectedImage?.let {
            // imageId is set only when the draft has a selected image, so otherwise no progress is
            // observed.
            imageId = draft?.id ?: ""
            // track the tagging progress to update the ui accordingly
            Progress.observe(imageId, progressable)
        }

        // This runs last, so the listeners and callbacks above are in place before the first tags
        // arrive.
        populateUI()
    }

    override fun onDropView(view: View?) {
        keyboardDetector.detachFromView()

        selectedTags.removeListener(removeTag)
        // Passing null clears each layout's tags before its callbacks are detached.
        selectedTags.setAvailableTags(null)
        selectedTags.emptyStateCallback = null
        recommendedTags.removeListener(addTag)
        recommendedTags.setAvailableTags(null)
        recommendedTags.emptyStateCallback = null
        recommendedTags.onBubbleAdded = null

        Progress.unobserve(imageId, progressable)

        super.onDropView(view)
    }

    override fun onDraftChanged(draft: UDraft, changeSet: ObjectChangeSet?) {
        // The change set is ignored; any draft change refills both lists.
        populateUI()
    }

    @OnClick(R.id.add_new_tag)
    fun addNewTag(view: View) {
        // Nothing happens when checkTagCount rejects one more tag.
        if (!checkTagCount(+1)) return

        // In the stack flow the TagStackDecorator opens tag creation; otherwise an upload tap
        // event is posted on the bus with this draft's id.
        if (StackDecorator.isStack(decorated.arguments)) { // flow from stack
            decorated.activity().getPresenter()?.decorators?.let {
                (it.getFirstDecoratorOfType(TagStackDecorator::class.java) as TagStackDecorator).showTagsCreate()
            }
        } else {
            bus?.post(OnTap.Upload(1, view, draft?.id, draft?.isPhotoEdit))
        }
    }

    fun populateUI() {
        try {
            // Null lists from a missing draft are passed through. Any throwable goes to
            // onSafeCalled instead of propagating.
            selectedTags.setAvailableTags(draft?.selected)
            recommendedTags.setAvailableTags(draft?.suggested)
        } catch (e: Throwable) {
            App.delegate().onSafeCalled(e)
        }
    }

    /**
     * The Boolean argument is ignored. There are three states: both lists empty, only recommended
     * tags present, or some selected tags present.
     */
    val emptyStateCallback: (Boolean) -> Unit = { _ ->
        try {
            val resources = com.cybetor.obvitro.plus.App.the().resources
            // With no draft, draft!! throws, and the outer catch hands the error to onSafeCalled.
            val progress = Progress.getProgress(draft!!.id)
            val isLoading = progress is SemTagProgress && progress.loading

            recommendedTagsProgress.visibility = if (isLoading) View.VISIBLE else View.GONE

            if (recommendedTags.tagsCount() == 0 && selectedTags.tagsCount() == 0) {
                selectedTagsDescription.visibility = View.GONE
                selectedTags.visibility = View.GONE
                recommendedTags.visibility = View.GONE
                recommendedTagsDescription.visibility = View.GONE
                recommendedTagsDivider.visibility = View.GONE
                recommendedTagsDescriptionHint.visibility = View.GONE

                if (isLoading) {
                    // show loading state container
                    loadingStateContainer.visibility = View.VISIBLE
                    emptyStateContainer.visibility = View.GONE
                } else {
                    // show empty state container
                    loadingStateContainer.visibility = View.GONE
                    // With no tags and no loading, the empty state shows only when VisionService
                    // reports a semtag file or client for this draft.
                    emptyStateContainer.visibility = if (VisionService.hasSemtagFileOrClient(draft!!.id)) View.VISIBLE else View.GONE
                    emptyStateHint.text = resources.getString(R.string.no_tags_selected_hint_1, resources.getString(R.string.add_new_tag).toUpperCase())
                }
            } else if (recommendedTags.tagsCount() > 0 && selectedTags.tagsCount() == 0) {
                selectedTagsDescription.visibility = View.GONE
                selectedTags.visibility = View.GONE
                recommendedTags.visibility = View.VISIBLE
                recommendedTagsDescriptionHint.visibility = View.GONE
                recommendedTagsDescription.visibility = View.VISIBLE
                recommendedTagsDivider.visibility = View.VISIBLE

                loadingStateContainer.visibility = View.GONE
                emptyStateContainer.visibility = View.VISIBLE
                emptyStateHint.text = resources.getString(R.string.no_tags_selected_hint_2, resources.getString(R.string.add_new_tag).toUpperCase())
            } else {
                // Selected tags exist here; the hint shows only when no recommendations are left.
                recommendedTagsDescriptionHint.visibility = if (recommendedTags.tagsCount() == 0) View.VISIBLE else View.GONE

                emptyStateContainer.visibility = View.GONE
                loadingStateContainer.visibility = View.GONE
                selectedTagsDescription.visibility = View.VISIBLE
                selectedTags.visibility = View.VISIBLE
                recommendedTags.visibility = View.VISIBLE
                recommendedTagsDivider.visibility = View.VISIBLE
                recommendedTagsDescription.visibility = View.VISIBLE
                recommendedTagsDivider.visibility = View.VISIBLE
            }

            // if the views haven't caught up with their tags yet, re-populate the UI
            if (recommendedTags.tagsCount() > 0 && recommendedTags.childCount == 0
                    || selectedTags.tagsCount() > 0 && selectedTags.childCount == 0
            ) Threading.UI.post {
                // The post runs when a layout reports tags but has no child views yet. Calls
                // sharing the "tags_repopulate" key are debounced, so a burst of callbacks
                // triggers few repopulations.
                debounce("tags_repopulate") {
                    populateUI()
                }
            }
        } catch (e: Throwable) {
            App.delegate().onSafeCalled(e)
        }
    }

    /**
     * The result of checkTagCount(-1) is ignored. A copy taken from Realm is passed to the
     * transaction as the tag to remove.
     */
    val removeTag: (UConcept) -> Unit = {
        checkTagCount(-1)
        ModifyTagsTransaction(listOf(), listOf<UConcept>(uRealm!!.copyFromRealm(it)), draft!!.id!!, false).executeForUpload()
    }

    /**
     * The tag is added only when checkTagCount accepts one more; the transaction gets a copy taken
     * from Realm.
     */
    val addTag: (UConcept) -> Unit = {
        if (checkTagCount(+1)) {
            ModifyTagsTransaction(listOf<UConcept>(uRealm!!.copyFromRealm(it)), listOf(), draft!!.id!!, false).executeForUpload()
        }
    }

    /**
     * The spring's current value is passed to GeometryUtils.scale together with this value.
     */
    val semtag_scaled_down_size = 0.0
    /**
     * Multiplied by the bubble index to stagger bubbles, so index 2 starts after 600 ms.
     */
    val semtag_between_delay: Long = 300
    /**
     * This value is both the fade-in duration and the colour change's start delay, so the colour
     * change begins as the fade ends.
     */
    val semtag_animation_delay: Long = 300
    val semtag_animation_duration: Long = 300
    /**
     * The tension and friction are converted with SpringConfig.fromOrigamiTensionAndFriction.
     */
    val semtag_animation_tension = 80.0
    val semtag_animation_friction = 8.0

    /**
     * Each progress update re-runs emptyStateCallback, so the loading indicator and state
     * containers follow the tagging progress.
     */
    val progressable = Progress.Progressable {
        emptyStateCallback(false)
    }

    val keyboardListener = object : KeyboardDetector.KeyboardListener {
        override fun onKeyboardShow(keyboardHeight: Int) {
            poweredBy.visibility = View.GONE
        }

        override fun onKeyboardHide(keyboardHeight: Int) {
            poweredBy.visibility = View.VISIBLE
        }
    }

    /**
     * Returns true for every item, including ones other than menu_button.
     */
    override fun onMenuTap(menuItem: MenuItem?): Boolean {
        if (menuItem?.itemId == R.id.menu_button) {
            if (returnFromTags) {
                decorated.activity().onBackPressed()
            } else {
                uploadPhoto()
            }
        }
        return true
    }
}
