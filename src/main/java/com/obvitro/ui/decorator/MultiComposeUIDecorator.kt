/*
 * Runs the upload screen for a group of drafts: a horizontal photo carousel, plus the caption,
 * tags, location and market controls for the draft at the carousel's centre. The db decorator
 * pushes each UDraftGroup into onGroupChanged, which builds Draft items between two Space spacers
 * and hands them to the adapter. draftObserver calls onDraftWillChange before the selection moves,
 * which saves the on-screen caption and market switch into the outgoing draft. It then calls
 * onDraftChanged, which refills the controls and scrolls the carousel to the new draft. When a
 * user scroll settles, the scroll listener selects whichever DraftHolder sits nearest the
 * recycler's centre, which feeds back into draftObserver. onTakeView must run before any callback
 * can arrive, and onDropView undoes its registrations and resets the cached list, width and
 * caption id.
 */
package com.obvitro.ui.decorator

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.OnCheckedChanged
import butterknife.OnClick
import butterknife.OnTextChanged

import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.PhotoFiltering
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.adapter.Fixed
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.bus.SubNav
import com.cybetor.obvitro.plus.bus.SubTrack
import com.cybetor.obvitro.plus.callback.KeyboardDetector
import com.cybetor.obvitro.plus.navi.Navigate
import com.cybetor.obvitro.plus.tasks.TaskMaybeFinished
import com.cybetor.obvitro.plus.utils.DialogUtil
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.activity.BaseActivity
import com.obvitro.activity.DecoratedActivity
import com.obvitro.base.App as BaseApp
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.extensions.asString
import com.obvitro.extensions.debounce
import com.obvitro.extensions.dp
import com.obvitro.extensions.executeForUpload
import com.obvitro.extensions.forEachVisibleHolder
import com.obvitro.extensions.registerKHolder
import com.obvitro.extensions.screen
import com.obvitro.extensions.setAdvanceFont
import com.obvitro.extensions.viewCenter
import com.obvitro.filters.RenderscriptCache
import com.obvitro.holdem.GenericContextFactory
import com.obvitro.holdem.GenericListAdapter
import com.obvitro.holdem.GenericResolver
import com.obvitro.holders.DraftHolder
import com.obvitro.holders.SpaceHolder
import com.obvitro.indexer.utils.Progress
import com.obvitro.sdk.Draft
import com.obvitro.sdk.Space
import com.obvitro.traktor.Traktor
import com.obvitro.ui.util.PermissionControl
import com.obvitro.upload.SemTagProgress
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UDraftGroup
import com.obvitro.upload.model.UImage
import com.obvitro.upload.transaction.AddToMarketTransaction
import com.obvitro.upload.transaction.CaptionTransaction
import com.obvitro.upload.transaction.SelectEditTransaction
import com.obvitro.upload.transaction.SetVenueTransaction
import com.google.android.material.snackbar.Snackbar
import com.squareup.otto.Subscribe

import java.lang.ref.WeakReference

import kotlin.jvm.internal.Ref
import kotlin.math.abs

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import mortar.MortarScope

/**
 * Implements KeyboardListener so the caption editor reacts when the soft keyboard hides, and
 * OnMenuTapDecorator so a toolbar menu tap saves the shown draft and starts the group upload.
 */
class MultiComposeUIDecorator : BindableDeco(), KeyboardDetector.KeyboardListener, Deco.OnMenuTapDecorator {
    val db by delegator<MultiComposeDBDecorator>()
    val draftObserver by delegator<DraftObserverDecorator>()
    val scopeDecorator by delegator<CoroutineScopeDecorator>()
    /**
     * Group id from the router; it is appended to the seller-form route in
     * showRegisterMarketDialog.
     */
    val groupId by routerId()
    private val alertDecorator by delegator<AlertDialogDecorator>()

    @BindView(R.id.recycler) lateinit var recycler: RecyclerView
    @BindView(R.id.toolbar) lateinit var toolbar: View
    @BindView(R.id.switch_market) lateinit var marketSwitch: Switch
    @BindView(R.id.tv_caption) lateinit var tvCaption: TextView
    @BindView(R.id.view_switcher) lateinit var viewSwitcher: ViewSwitcher
    @BindView(R.id.et_caption) lateinit var etCaption: EditText
    @BindView(R.id.content_parent) lateinit var contentParent: LinearLayout
    @BindView(R.id.btn_edit) lateinit var editButton: Button
    @BindView(R.id.tags_progress_bar) lateinit var tagsPB: ProgressBar
    @BindView(R.id.tv_manage_tags) lateinit var tvTags: TextView
    @BindView(R.id.tv_tags_counter) lateinit var tvTagsCounter: TextView
    @BindView(R.id.tv_manage_tags_list) lateinit var tvTagsList: TextView
    @BindView(R.id.tv_location) lateinit var tvLocation: TextView
    @BindView(R.id.tv_location_description) lateinit var tvLocationDescription: TextView
    @BindView(R.id.iv_remove_location) lateinit var removeLocation: View
    @BindView(R.id.tv_sell_on_market) lateinit var tvSellOnMarket: TextView
    @BindView(R.id.btn_sell_on_market) lateinit var btnSellOnMarket: View
    @BindView(R.id.iv_info) lateinit var btnInfo: View

    /**
     * Raised around programmatic etCaption.setText in setCaption, so that refilling the field does
     * not count as a user edit in onTextChanged.
     */
    private var disableEditTextListener = false
    /**
     * Set by typing and by any handled click except the info icon; while true, onBackPressed asks
     * before leaving.
     */
    private var wasEdited = false
    var adapter: GenericListAdapter? = null
    var resolver: GenericResolver? = null
    var contextFactory: GenericContextFactory? = null

    /**
     * The setter moves the Progress subscription from the old image id to the new one. Null or
     * blank ids are never observed. Assigning the same value returns early, so the same id is not
     * observed twice.
     */
    var currentImageId: String? = null
        set(value) {
            if (field == value) return
            if (!field.isNullOrBlank()) Progress.unobserve(field, progressable)
            if (!value.isNullOrBlank()) Progress.observe(value, progressable)
            field = value
        }


    /**
     * Creates the keyboard detector that onTakeView dereferences with !!, so this must run before
     * the view is taken; onExitScope clears it again.
     */
    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        keyboardDetector = KeyboardDetector()
    }

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        // Lets the root view itself take focus, for example when etCaption gives up focus in
        // onKeyboardHide.
        view.isFocusableInTouchMode = true
        view.isFocusable = true

        ViewCompat.setElevation(toolbar, 0f)
        // The detector reports show and hide events back to onKeyboardShow and onKeyboardHide on
        // this decorator.
        keyboardDetector!!.attachToView(view, this)

        // Tints the tags spinner white; the progressable shows or hides it by alpha rather than by
        // visibility.
        tagsPB.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)

        recycler.layoutManager = Fixed.LinearLayoutManager(decorated.activity() as Context, RecyclerView.HORIZONTAL, false)
        // Registers the bus, this decorator under the DECORATOR key and draftObserver as named
        // services in the factory that the resolver uses for DraftHolder and SpaceHolder.
        contextFactory = GenericContextFactory()
                .registerService("com.cybetor.obvitro.plus.bus.BUS_SERVICE", bus)
                .registerService(DECORATOR, this)
                .registerService("DraftObserverDecorator", draftObserver)

        resolver = GenericResolver(contextFactory).registerHolder(DraftHolder::class.java).registerKHolder(SpaceHolder::class)

        // Starts with an empty list; onGroupChanged supplies the real items.
        adapter = GenericListAdapter(resolver, listOf<Any>(), null)
        recycler.setAdapter(adapter)
        recycler.addOnScrollListener(scrollListener)

        // The snap helper settles a fling with the child closest to the recycler's centre.
        // currentCenteredHolder later reads that same child.
        LinearSnapHelper().let {
            it.attachToRecyclerView(recycler)
        }

        // These bound function references are removed again in onDropView. Kotlin treats
        // references to the same function on the same receiver as equal, so the removal matches
        // the registration.
        db.plus(::onGroupChanged)
        draftObserver.plus(::onDraftChanged)
        draftObserver.draftWillChange.add(::onDraftWillChange)
        draftObserver.onImageChanged.add(::onImageChanged)
    }

    /**
     * Unregisters everything onTakeView registered, then resets the caches. Because oldItemsWidth
     * goes back to -1 and lastCaptionDraftId to null, the next view re-centres the carousel and
     * refills the caption even for the same draft.
     */
    override fun onDropView(view: View?) {
        keyboardDetector?.detachFromView()
        draftObserver.minus(::onDraftChanged)
        draftObserver.draftWillChange.remove(::onDraftWillChange)
        draftObserver.onImageChanged.remove(::onImageChanged)
        db.minus(::onGroupChanged)
        recycler.removeOnScrollListener(scrollListener)
        lastCaptionDraftId = null
        oldItemsWidth = -1
        previousItems = emptyList()
        super.onDropView(view)
    }


    override fun onExitScope() {
        keyboardDetector = null
        super.onExitScope()
    }

    /**
     * The last list handed to the adapter; comparing against it skips replacing identical content.
     */
    var previousItems = listOf<Any>()
    /**
     * Rebuilds the carousel from the group and may select a first draft and re-centre. It runs on
     * every group change and also from onDraftChanged and onImageChanged, so it must tolerate
     * repeated identical input.
     */
    fun onGroupChanged(draftGroup: UDraftGroup?) {
        val initialDraftsCount = draftGroup?.initalDraftCount ?: -1
        // A null group counts as -1 drafts. The snackbar appears at most once for each decorator,
        // because snackbarDisplayed is never reset in this class.
        if (initialDraftsCount > 50 && !snackbarDisplayed) {
            snackbarDisplayed = true
            Snackbar.make(decorated.view(), R.string.upload_first_15, Snackbar.LENGTH_LONG)
                    .setAction(android.R.string.ok) { }
                    .show()
            Traktor.upload_limit_snackbar.with().photos_selected_before_limit(initialDraftsCount).screen(this).dispatch()
        }

        // Pairs each draft with its selected image. Null drafts and drafts without a selected
        // image are dropped, and a null group yields an empty list.
        val drafts = draftGroup?.drafts?.mapNotNull { draft -> draft?.selectedImage?.let { image -> draft to image } } ?: emptyList()

        val items = mutableListOf<Any>()
        val screenSize = DeviceInfo.get(App.the()).widthPixels
        val photoHeight = App.the().resources.getDimensionPixelSize(R.dimen.photo_carousel_height)
        val padding = 8.dp
        val single = drafts.size == 1
        drafts.forEach {
            val (draft, image) = it
            // The width follows the image ratio at a fixed carousel height, capped at the screen
            // width minus eight paddings. For example, with height 300, ratio 1.5, a 1080 px
            // screen and a 16 px padding, the result is min(450, 1080 - 128) = 450.
            val width = Math.min(Math.round(photoHeight * image.ratio), screenSize - padding * 8)
            // draft.id must be non-null here. A missing filename becomes an empty string, and the
            // last flag is true while the image is not yet rendered.
            items.add(Draft(draft.id!!, image.filename ?: "",
                    image.width, image.height,
                    width, photoHeight,
                    padding, padding,
                    single, !image.rendered))
        }

        // A group with no drafts having a selected image shows an empty carousel without spacers.
        if (items.isEmpty()) {
            adapter?.replace(items)
            previousItems = items
            return
        }
        // The casts hold because every item added so far is a Draft; the spacers are only inserted
        // below.
        val firstItem = items.first() as Draft
        val lastItem = items.last() as Draft
        // Spacer widths let the first and the last photo reach the screen centre. With a 1080 px
        // screen, a 450 px first photo and 16 px padding, the left spacer is 540 - 225 - 16 = 299.
        items.add(0, Space(width = (screenSize / 2) - (firstItem.viewWidth / 2) - firstItem.paddingLeft,
                id = "leftSpace"))
        items.add(Space(width = (screenSize / 2) - (lastItem.viewWidth / 2) - lastItem.paddingRight,
                id = "rightSpace"))

        // Replaces the adapter content only when the list differs by equals or the item count
        // changed, which avoids rebinding holders on repeated identical updates.
        if (previousItems != items || adapter == null || adapter?.itemCount != items.size) {
            adapter?.replace(items)
        }
        previousItems = items

        // When nothing is selected yet, the first draft is selected, but only if its id is not
        // blank.
        if (draftObserver.selectedDraftId.isNullOrEmpty() && drafts.isNotEmpty()) {
            val draftId = drafts.first().first.id
            if (!draftId.isNullOrBlank()) draftObserver.selectDraft(draftId)
        }

        // The sum of all item widths is a cheap signature of the layout. For example, spacers of
        // 299 and 74 with photos of 450 and 600 give 1423. A value different from oldItemsWidth
        // means a first load or a changed layout.
        val notInitial = items.fold(0) { acc, i ->
            acc + when (i) {
                is Space -> i.width ?: 0
                is Draft -> i.viewWidth
                else -> 0
            }
        } != oldItemsWidth
        if (notInitial) {
            oldItemsWidth = items.fold(0) { acc, i ->
                acc + when (i) {
                    is Space -> i.width ?: 0
                    is Draft -> i.viewWidth
                    else -> 0
                }
            }
            // Waits 300 ms before measuring holder centres, then scrolls to whichever draft is
            // nearest the centre so that it sits exactly centred.
            scopeDecorator.launch {
                delay(300)
                currentCenteredHolder()?.data?.draftId?.let {
                    findPositionInGroup(it)?.let { positionInGroup -> moveCarouselToDraft(positionInGroup) }
                }
            }
        }
    }

    /**
     * Saves the market switch and then the caption from the widgets into the outgoing draft. It
     * has to run before onDraftChanged refills those widgets for the next draft, or the typed
     * values would be lost.
     */
    fun onDraftWillChange(draft: UDraft) {
        saveMarketStatus(draft)
        saveCaption(draft)
    }

    fun onDraftChanged(draft: UDraft) {
        // Re-targets the tags progress observation to the newly selected image.
        currentImageId = draft.selectedImage?.id

        setCaption(draft)
        setLocationText(draft)
        syncTagsList(draft)
        // Passing null still works, because the progressable ignores its argument and re-reads the
        // progress of the selected draft; this syncs the spinner immediately.
        progressable.onProgress(null)

        // draft.id must be non-null. If no Draft item matches, the position still comes back with
        // adapterIndex 0 and draftIndex 0; it is null only when the lookup throws.
        findPositionInGroup(draft.id!!)?.let {
            moveCarouselToDraft(it)
            updateToolbarTitle(it)

            // The second argument is true while the selected image is not rendered, and
            // selectedImage must be non-null at this point.
            suitableForMarket(draft.isValidMarketSize(), !draft.selectedImage?.rendered!!)

            // Stored so that the menu tap and the analytics in onClick know the index of the shown
            // draft.
            lastPosition = it
            onGroupChanged(db.draftGroup)
            editButton.setText(if (draft.isImageFiltered()) R.string.reset_edits else R.string.action_edit)
            if (!RenderscriptCache.doesItWork()) {
                editButton.visibility = View.INVISIBLE
            }

        }
    }

    /**
     * An image change can alter the tags, the market size check and the render state, so all three
     * are refreshed and the carousel items are rebuilt.
     */
    fun onImageChanged(draft: UDraft, image: UImage) {
        syncTagsList(draft)
        suitableForMarket(draft.isValidMarketSize(), !draft.selectedImage?.rendered!!)
        onGroupChanged(db.draftGroup)
    }

    /**
     * One observer instance is created for the decorator's lifetime, so the Progress unobserve and
     * observe calls in the currentImageId setter always pass the same object.
     */
    private val progressable = MultiComposeProgressable(this)

    /**
     * Holds the decorator only weakly, so the registration with Progress does not by itself keep
     * the decorator reachable. Once the decorator is collected, callbacks return at once.
     */
    private class MultiComposeProgressable(decorator: MultiComposeUIDecorator) : Progress.Progressable {
        val ref = WeakReference<MultiComposeUIDecorator>(decorator)
        override fun onProgress(progress: Progress?) {
            try {
                val decorator = ref.get() ?: return
                // Looks up the progress of the selected draft rather than using the argument, so
                // every callback reflects the current selection.
                val progress = Progress.getProgress(decorator.draftObserver.selectedDraftId)
                // Cross-fades by alpha: the spinner is shown and the counter hidden only while a
                // SemTagProgress is loading.
                if (progress is SemTagProgress && progress.loading) {
                    decorator.tvTagsCounter.alpha = 0f
                    decorator.tagsPB.alpha = 1f
                } else {
                    decorator.tvTagsCounter.alpha = 1f
                    decorator.tagsPB.alpha = 0f
                }
            } catch (e: Throwable) {
                // Any failure, for example touching views after they are dropped, is reported
                // instead of being thrown from the progress callback.
                BaseApp.delegate().onSafeCalled(e)
            }
        }
    }

    /**
     * Saves the widget state into the shown draft and re-applies the draft to the UI. It then
     * starts the upload with the shown draft's index, or 0 before any position is known, and
     * always consumes the tap.
     */
    override fun onMenuTap(menuItem: MenuItem?): Boolean {
        draftObserver.draft?.let(::onDraftWillChange)
        draftObserver.draft?.let(::onDraftChanged)
        db.uploadGroup(lastPosition?.draftIndex ?: 0)
        return true
    }

    /**
     * Cleared in onDropView so that a new view refills the caption even for the same draft.
     */
    private var lastCaptionDraftId: String? = null

    fun setCaption(draft: UDraft) {
        // Refills only when the draft id changes, so repeated onDraftChanged calls for the same
        // draft do not overwrite text the user is typing.
        if (lastCaptionDraftId == draft.id) return
        lastCaptionDraftId = draft.id
        val caption = draft.caption ?: ""
        disableEditTextListener = true
        etCaption.setText(caption)
        // Puts the cursor after the last character; for the caption "Hello" the selection is 5.
        etCaption.setSelection(caption.length)
        disableEditTextListener = false
        tvCaption.setText(caption)
        // setChecked notifies the OnCheckedChanged handler whenever the state flips, so
        // onMarketSwitch also runs when a new draft's value differs from the previous one.
        marketSwitch.setChecked(draft.addToMarket)

        // A non-empty caption moves the switcher onto etCaption unless it is already there. An
        // empty caption leaves the switcher where it is.
        if ((etCaption.text?.length ?: -1) > 0) {
            if (viewSwitcher.currentView != etCaption) {
                viewSwitcher.showNext()
            }
        }
    }

    /**
     * A null or empty location shows the add-location hint and hides the remove icon. Otherwise
     * the icon appears only for photo-edit drafts and the description is hidden; the empty branch
     * leaves the description's visibility unchanged.
     */
    fun setLocationText(draft: UDraft) {
        val location = draft.locationText()
        if (location == null || location.isEmpty()) {
            tvLocation.setText(App.the().resources.getString(R.string.add_location))
            removeLocation.visibility = View.GONE
        } else {
            tvLocation.setText(location)
            removeLocation.visibility = if (draft.isPhotoEdit) View.VISIBLE else View.GONE
            tvLocationDescription.visibility = View.GONE
        }
    }

    /**
     * The counter shows the number of selected tags on an orange bubble at zero and a green one
     * otherwise. The list shows the tag texts joined by ", ", for example "beach, sunset", or a
     * hint when there are none. Any failure is logged under the DECORATOR tag rather than thrown.
     */
    fun syncTagsList(draft: UDraft) {
        try {
            val textColorSet = draft.selected
            val numTags = textColorSet.size
            val app = App.the()
            val resources = app.resources

            val text: CharSequence
            tvTagsCounter.setText("" + numTags)
            tvTags.setText(resources.getString(R.string.add_tag))
            if (numTags == 0) {
                tvTagsCounter.setBackgroundResource(R.drawable.tag_bubble_s_orange)
            } else {
                tvTagsCounter.setBackgroundResource(R.drawable.tag_bubble_s_green)
            }

            if (numTags > 0) {
                // Each selected tag's text must be non-null.
                text = draft.selected.joinToString(", ") { context ->
                    context.text!!
                }
            } else {
                val account = AccountUtils.account()
                if (account != null) {
                    val settings = account.settings
                    // Sellers get the increase-sell-chances hint; when the account or its settings
                    // are missing, the generic hint is used.
                    text = if (settings != null && settings.account_market_seller!!) {
                        resources.getString(R.string.increase_sell_chances)
                    } else {
                        resources.getString(R.string.make_your_photo_discoverable)
                    }
                } else {
                    text = resources.getString(R.string.make_your_photo_discoverable)
                }
            }
            tvTagsList.setText(text)
        } catch (e: Throwable) {
            Log.w(DECORATOR, "failed syncing tags", e)
        }

    }

    /**
     * Maps a draft id to its place in the adapter list. With items [leftSpace, A, B, C,
     * rightSpace], itemCount is 5 and draftCount is 3, and B gives adapterIndex 2 and draftIndex
     * 1. A null adapter throws inside the try, is reported, and yields null.
     */
    private fun findPositionInGroup(draftId: String): PositionInGroup? {
        return try {
            val adapter = adapter!!
            val itemCount = adapter.itemCount
            // the first and the last item are spacers
            val draftCount = itemCount - 2
            var adapterIndex = 0
            var draftIndex = 0
            for (i in 0 until itemCount) {
                val item = adapter.getItem(i)
                if (item is Draft && draftId == item.draftId) {
                    adapterIndex = i
                    draftIndex = i - 1
                    break
                }
            }
            PositionInGroup(draftCount, draftIndex, itemCount, adapterIndex)
        } catch (e: Throwable) {
            BaseApp.delegate().onSafeCalled(e)
            null
        }

    }

    /**
     * Smooth-scrolls so the target draft lands where the centred holder is now. It does nothing
     * while a smooth scroll is already running, or when either holder is not currently attached.
     */
    private fun moveCarouselToDraft(positionInGroup: PositionInGroup) {
        try {
            if (smoothScrolling) return

            val lm = recycler.layoutManager as? LinearLayoutManager ?: return

            val target = recycler.findViewHolderForAdapterPosition(positionInGroup.adapterIndex) ?: return
            val selected = currentCenteredHolder() ?: return

            // With the selected centre at x = 540 and the target centre at x = 990, the offset is
            // -450; the scroller then moves by dx = 450, which pulls the target leftwards to the
            // centre.
            val offset = Ref.IntRef().apply { element = (selected.itemView.viewCenter().x - target.itemView.viewCenter().x).toInt() }
            // When the target is already the centred holder, the offset is measured against the
            // recycler's own centre instead, which corrects a target that sits slightly
            // off-centre.
            if (target == selected && offset.element == 0) {
                offset.element = (recycler.viewCenter().x - target.itemView.viewCenter().x).toInt()
            }
            val smoothScroller = object : LinearSmoothScroller(recycler.context) {

                // Replaces the default snapping distance with the measured one. A zero distance
                // gives no positive time, and then the action is left unchanged.
                override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
                    // scroll by the measured distance so the target ends up centered
                    val dx = -offset.element
                    val time = calculateTimeForDeceleration(abs(dx))
                    if (time > 0) {
                        action.update(dx, 0, time, mDecelerateInterpolator)
                    }
                }

                // Clears the flag however the scroll ends, so later moves and idle-state selection
                // are unblocked.
                override fun onStop() {
                    super.onStop()
                    smoothScrolling = false
                }
            }

            smoothScroller.targetPosition = positionInGroup.adapterIndex
            // Set before starting, so the scroll listener does not treat the programmatic scroll's
            // idle event as a user selection.
            smoothScrolling = true
            lm.startSmoothScroll(smoothScroller)
            // The swipe-end event fires only for groups of more than one draft when the target is
            // the last draft.
            if (positionInGroup.draftCount > 1 && positionInGroup.draftIndex + 1 == positionInGroup.draftCount) {
                Traktor.upload_selection_swipe_end.with().screen(this).dispatch()
            }
        } catch (e: Throwable) {
            BaseApp.delegate().onSafeCalled(e)
        }
    }

    @SuppressLint("StringFormatMatches")
    private fun updateToolbarTitle(positionInGroup: PositionInGroup) {
        try {
            val app = App.the()
            // The index is 1-based, so the second of three drafts is shown with the arguments "2"
            // and "3".
            decorators.onNewTitle(app.resources.getString(R.string.edit_index_of_count, (positionInGroup.draftIndex + 1).toString(), positionInGroup.draftCount.toString()))
        } catch (e: Throwable) {
            BaseApp.delegate().onSafeCalled(e)
        }
    }

    /**
     * After clearing focus, if there is text and the switcher is not on etCaption, the switcher
     * advances and the typed text is copied into tvCaption.
     */
    override fun onKeyboardHide(height: Int) {
        etCaption.clearFocus()
        if (etCaption.text.length > 0) {
            if (viewSwitcher.currentView != etCaption) {
                viewSwitcher.showNext()
                tvCaption.setText(etCaption.text)
            }
        }
    }

    override fun onKeyboardShow(height: Int) {}

    var smoothScrolling: Boolean = false
    /**
     * Total carousel width from the last re-centring; -1 means none yet, which forces the first
     * one.
     */
    var oldItemsWidth = -1
    private var keyboardDetector: KeyboardDetector? = null
    private var lastPosition: PositionInGroup? = null

    /**
     * Requires an account whose settings carry a non-null seller flag that is true.
     */
    fun hasMarket(): Boolean {
        return AccountUtils.hasAccount() && AccountUtils.account().settings.account_market_seller!!
    }

    /**
     * Stores the text currently in etCaption under this draft's id, so it must be called while the
     * widget still shows this draft. Failures are discarded.
     */
    fun saveCaption(draft: UDraft) {
        try {
            CaptionTransaction(etCaption.text.toString(), draft.id!!).executeForUpload()
        } catch (ignored: Throwable) {
        }

    }

    /**
     * Stores the switch's current state for the draft; like saveCaption, it must run before the
     * widgets are refilled.
     */
    fun saveMarketStatus(draft: UDraft) {
        try {
            AddToMarketTransaction(marketSwitch.isChecked, draft.id!!).executeForUpload()
        } catch (ignored: Throwable) {
        }

    }

    @OnClick(R.id.btn_edit,
        R.id.btn_tag,
        R.id.tv_caption,
        R.id.btn_location,
        R.id.iv_remove_location,
        R.id.btn_sell_on_market,
        R.id.iv_info)
    /**
     * Ignores taps when no valid draft is shown. Every handled tap except the info icon marks the
     * screen as edited.
     */
    fun onClick(view: View) {
        val draft = draftObserver.draft ?: return
        if (!draft.isValid) return
        if (view.id != R.id.iv_info) {
            wasEdited = true
        }
        when (view.id) {
            R.id.btn_edit -> {
                // The edit action does nothing at all when RenderscriptCache reports that it does
                // not work.
                if (!RenderscriptCache.doesItWork()) return

                // The action runs through debounce under the key btn_edit.
                debounce("btn_edit") {
                    if (draft.isImageFiltered()) {
                        // A filtered image is reset at once, and an undo message is posted. The
                        // draft id and the image id are captured before the reset, so the undo can
                        // re-select the previous edit.
                        val draftId = draftObserver.selectedDraftId!!
                        val imageId = draftObserver.draft?.selectedImageId
                        SelectEditTransaction(draftId).executeForUpload()

                        val task = TaskMaybeFinished()
                        task.message = R.string.changes_applied_to_photo_cleared.asString()
                        task.undoRunnable = Runnable { SelectEditTransaction(draftId, imageId).executeForUpload() }
                        task.sendSelf()
                    } else {
                        Traktor.upload_selection_edit_photo.with().screen(this).screen_index(lastPosition?.draftIndex
                                ?: 0).dispatch()
                        // An unfiltered image opens the filtering screen with request code 3.
                        val intent = PhotoFiltering.getProfileIntent(decorated.activity() as Context, draft)
                        decorated.activity().startActivityForResult(intent, 3)
                    }
                }
            }
            R.id.btn_tag -> bus?.post(OnTap.Upload(14, view, draft.id, draft.isPhotoEdit))
            R.id.tv_caption -> {
                viewSwitcher.showPrevious()
                etCaption.requestFocus()
                showKeyboard()
            }
            // With the location permission already granted, the tap is posted directly. Otherwise
            // both location permissions are requested, and one of two Upload events is posted
            // depending on the outcome, carrying the draft id as an argument.
            R.id.btn_location -> if (Tools.hasLocationPermission()) {
                bus?.post(OnTap.Upload(5, view, draft.id, draft.isPhotoEdit).setDraftGroupId(draft.draftGroupId))
            } else {
                PermissionControl.with(decorated.activity() as DecoratedActivity).require(Manifest.permission.ACCESS_FINE_LOCATION).require(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .eventSuccess(OnTap.Upload(12, null, draft.id, draft.isPhotoEdit).setDraftGroupId(draft.draftGroupId))
                        .eventFailure(OnTap.Upload(5, null, draft.id, draft.isPhotoEdit).setDraftGroupId(draft.draftGroupId))
                        .arg(UDraft.DRAFT_ID, draft.id)
                        .check()
            }
            R.id.iv_remove_location -> SetVenueTransaction(null, null, true, draft.id!!).executeForUpload()

            // Toggling goes through onMarketSwitch, like a direct tap on the switch.
            R.id.btn_sell_on_market -> marketSwitch.toggle()

            R.id.iv_info -> showNotSuitableForMarket()
        }
    }

    /**
     * Sellers have the new state saved to the current draft at once, which requires a shown draft.
     * Non-sellers who switch it on get the seller-details dialog, and switching it off saves
     * nothing.
     */
    @OnCheckedChanged(R.id.switch_market)
    fun onMarketSwitch(view: Switch) {
        if (hasMarket()) {
            val draft = draftObserver.draft!!
            saveMarketStatus(draft)
        } else {
            if(marketSwitch.isChecked) showRegisterMarketDialog()
        }
    }

    /**
     * The title resource 0 cannot be resolved, so showDialog reports that failure and hides the
     * title view. Cancel unchecks the switch, which re-enters onMarketSwitch with the switch off,
     * so the dialog is not shown again.
     */
    fun showRegisterMarketDialog() {
        showDialog(
            R.layout.title_view,
            0,
            R.string.you_need_to_complete_seller_details,
            R.string.action_continue,
            {
                bus.post(SubTrack.MarketInterceptor("overlay", "continue"))
                // Opens the seller form with the source and this group's id in the route's query
                // string.
                Navigate.from(decorated.activity() as Context).to("market/native/form?finish=true&source=upload&draftGroupId=" + groupId).go()
            }, 
            R.string.action_cancel,
            {
                bus.post(SubTrack.MarketInterceptor("overlay", "cancel"))
                marketSwitch.setChecked(false)
            })
    }

    fun showResetEditDialog() {
        showDialog(
            R.layout.title_view,
            R.string.reset_edits,
            R.string.you_are_about_to_reset_all,
            R.string.reset_edits,
            {
                val draftId = draftObserver.selectedDraftId!!
                SelectEditTransaction(draftId).executeForUpload()
            }, 
            R.string.action_cancel, 
            {},
            true
        )
    }

    /**
     * A title resource that fails to resolve hides the custom title instead of aborting. Each
     * button runs its lambda, and the dialog cannot be cancelled unless cancelable is true.
     */
    fun showDialog(customViewRes: Int, textRes: Int, messageRes: Int, positiveButtonRes: Int, positiveListener: () -> Unit, negativeButtonRes: Int, negativeListener: () -> Unit, cancelable: Boolean = false) {
        val customTitle = decorated.activity().layoutInflater.inflate(customViewRes, null) as TextView
        val title = try {
            App.the().resources.getString(textRes)
        } catch (e: Throwable) {
            BaseApp.delegate().onSafeCalled(e)
            null
        }
        if (title == null) {
            customTitle.visibility = View.GONE
        } else {
            customTitle.setText(title)
        }

        SubNav.showAndStyleAlert(decorated.activity() as Activity, DialogUtil.getAlertDialogBuilder(decorated.activity() as Context)
                .setCancelable(cancelable)
                .setCustomTitle(customTitle)
                .setMessage(App.the().resources.getString(messageRes))
                .setPositiveButton(positiveButtonRes, DialogInterface.OnClickListener { _, _ -> positiveListener() })
                .setNegativeButton(negativeButtonRes, DialogInterface.OnClickListener { _, _ -> negativeListener() })
                .create()
        )
    }

    /**
     * Runs on every activity resume delivered on the bus. A non-seller whose switch is still on,
     * for example after returning from the seller form without the flag being set, sees the dialog
     * again.
     */
    @Subscribe
    fun onResume(onResume: BaseActivity.OnResume) {
        if (!hasMarket()) {
            if(marketSwitch.isChecked) showRegisterMarketDialog()
        }
    }

    fun suitableForMarket(isSuitable: Boolean, isLoading: Boolean = false) {
        // While the image is loading, both controls are made unclickable whatever isSuitable says.
        // Otherwise the button is clickable only when isSuitable is true.
        btnSellOnMarket.isClickable = isSuitable
        if (isLoading) {
            tvSellOnMarket.setAdvanceFont(16f, allCaps = false, color = R.color.colorTextDisabled)
            marketSwitch.isClickable = false
            btnSellOnMarket.isClickable = false
        } else {
            // reset
            tvSellOnMarket.setAdvanceFont(16f, allCaps = false, color = R.color.colorTextPrimary)
            btnSellOnMarket.isClickable = isSuitable
            marketSwitch.isClickable = true

            // Suitable images show the switch and hide the info icon. Unsuitable ones hide the
            // switch, show the info icon that explains why, and colour the label orange.
            if (isSuitable) {
                tvSellOnMarket.setText(R.string.sell_on_market)
                btnInfo.visibility = View.GONE
                marketSwitch.visibility = View.VISIBLE
                tvSellOnMarket.setAdvanceFont(16f, allCaps = false, color = R.color.colorTextPrimary)
            } else {
                tvSellOnMarket.setText(R.string.not_suitable_for_market)
                marketSwitch.visibility = View.GONE
                btnInfo.visibility = View.VISIBLE
                tvSellOnMarket.setAdvanceFont(16f, allCaps = false, color = R.color.market_orange)
            }
        }
    }

    /**
     * Does nothing when no activity is attached; otherwise it shows a one-button dialog explaining
     * that the photo is too small.
     */
    fun showNotSuitableForMarket() {
        decorated.activity()?.let {
            val customTitle = it.layoutInflater.inflate(R.layout.title_view, null) as TextView
            customTitle.setText(App.the().resources.getString(R.string.not_suitable_for_market))
            SubNav.showAndStyleAlert(it as Activity,
                    DialogUtil.getAlertDialogBuilder(it as Context).setCustomTitle(customTitle)
                            .setPositiveButton(R.string.got_it, DialogInterface.OnClickListener { _, _ -> })
                            .setMessage(R.string.current_photo_is_too_small).create())
        }
    }

    fun showKeyboard() {
        // SHOW_IMPLICIT only requests the keyboard, and the tv_caption click calls this right
        // after etCaption takes focus.
        val imm = decorated.activity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etCaption, InputMethodManager.SHOW_IMPLICIT)
    }

    @OnTextChanged(R.id.et_caption)
    fun onTextChanged() {
        // Changes caused by setCaption's programmatic refill are ignored.
        if (disableEditTextListener) {
            return
        }
        wasEdited = true
    }

    override fun onBackPressed(): Boolean {
        // The prompt runs asynchronously while this call already returns true, which consumes the
        // back press. The positive choice clears the flag and then repeats the back press on the
        // activity; the neutral choice first saves the shown draft's caption and market status.
        // The negative choice does nothing here.
        if (wasEdited) {
            scopeDecorator.launch {
                val result = alertDecorator.show {
                    customTitle = R.layout.title_view

                    title = R.string.you_are_about_to_disregard.asString
                    negativeMessage = R.string.action_cancel.asString
                    positiveMessage = R.string.disregard.asString
                    neutralMessage = R.string.save_and_exit.asString
                }
                when {
                    result.isPositive -> {
                        wasEdited = false
                        // The flag is cleared first, so the repeated back press passes through
                        // this method without prompting again.
                        self.activity().onBackPressed()
                    }
                    result == AlertResult.Neutral -> {
                        // Save-and-exit writes the caption and the market state through the same
                        // path used before a draft switch.
                        draftObserver.draft?.let(::onDraftWillChange)
                        wasEdited = false
                        self.activity().onBackPressed()
                    }
                }
            }
        }
        // Returns false when nothing was edited, so the back press is not consumed.
        return wasEdited
    }

    /**
     * Limits the upload-limit snackbar to one showing for this decorator.
     */
    var snackbarDisplayed: Boolean = false

    private fun RecyclerView.adjustOverlay() {
        forEachVisibleHolder { (it as? DraftHolder)?.adjustOverlay() }
    }

    /**
     * Picks the attached DraftHolder whose horizontal centre is nearest the recycler's centre. On
     * a tie the earlier holder wins, and it returns null when no DraftHolder is attached, for
     * example when only spacers are visible.
     */
    private fun currentCenteredHolder(): DraftHolder? {
        val playheadCenter = recycler.viewCenter()
        val targetHolder = Ref.ObjectRef<DraftHolder?>()
        targetHolder.element = null
        recycler.forEachVisibleHolder { holder ->
            if (holder is DraftHolder) {
                val current = targetHolder.element
                if (current == null || abs(holder.itemView.viewCenter().x - playheadCenter.x) < abs(current.itemView.viewCenter().x - playheadCenter.x)) {
                    targetHolder.element = holder
                }
            }
        }
        return targetHolder.element
    }

    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Keeps each visible photo's overlay in step with the scroll position on every frame.
            recyclerView.adjustOverlay()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val size = try {
                // With no centred holder, the empty id matches nothing, but draftCount still comes
                // from the item count. Five items give a size of 3, and only a failed lookup gives
                // 0.
                findPositionInGroup(currentCenteredHolder()?.data?.draftId ?: "")?.draftCount ?: 0
            } catch (e: Throwable) {
                BaseApp.delegate().onSafeCalled(e)
                0
            }
            // Only a user scroll that settles changes the selection and hides the keyboard;
            // programmatic smooth scrolls are skipped here.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !smoothScrolling) {
                currentCenteredHolder()?.let {
                    draftObserver.selectDraft(it.data.draftId)
                    Tools.hideKeyboard(etCaption)
                }
                if (size > 1) {
                    contentParent.fadeIn()
                    editButton.fadeIn()
                }
            }
            // The controls fade out while dragging and fade back in when idle, but only for groups
            // of more than one draft.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && size > 1) {
                contentParent.fadeOut()
                editButton.fadeOut()
            }
            recyclerView.adjustOverlay()
        }
    }

    /**
     * Animates the alpha over 150 ms, decelerating in and accelerating out; the view's visibility
     * is left unchanged.
     */
    fun View.fadeIn() {
        val animator = animate()
        animator.setInterpolator(DecelerateInterpolator())
        animator.setDuration(150)
        animator.alpha(1f)
        animator.start()
    }

    fun View.fadeOut() {
        val animator = animate()
        animator.setInterpolator(AccelerateInterpolator())
        animator.setDuration(150)
        animator.alpha(0f)
        animator.start()
    }

    companion object {
        /**
         * Serves both as the service key for this decorator in the context factory and as the log
         * tag.
         */
        const val DECORATOR = "MultiComposeUIDecorator"
    }
}
