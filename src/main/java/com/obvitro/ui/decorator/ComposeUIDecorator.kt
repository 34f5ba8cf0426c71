/*
 * Runs the compose screen for an upload draft: caption editing, a tag summary, location and a
 * sell-on-market switch. onTakeView fills the bound views from the draft, and onDraftChanged,
 * onImageChanged and the tag progress callback keep them current. User edits go back through
 * transactions run with executeForUpload, and taps that leave the screen are posted on the bus as
 * OnTap.Upload events. The keyboard detector is created in onEnterScope, attached in onTakeView,
 * detached in onDropView and cleared in onExitScope. The caption and keyboard handlers depend on
 * that order.
 */
package com.obvitro.ui.decorator

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.view.ViewCompat

import butterknife.BindView
import butterknife.OnCheckedChanged
import butterknife.OnClick
import butterknife.OnTextChanged

import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.bus.SubNav
import com.cybetor.obvitro.plus.bus.SubTrack
import com.cybetor.obvitro.plus.callback.KeyboardDetector
import com.cybetor.obvitro.plus.navi.Navigate
import com.cybetor.obvitro.plus.utils.DialogUtil
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.activity.BaseActivity
import com.obvitro.activity.DecoratedActivity
import com.obvitro.base.App as BaseApp
import com.obvitro.extensions.executeForUpload
import com.obvitro.extensions.setAdvanceFont
import com.obvitro.indexer.utils.Progress
import com.obvitro.ui.util.PermissionControl
import com.obvitro.upload.SemTagProgress
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UImage
import com.obvitro.upload.transaction.AddToMarketTransaction
import com.obvitro.upload.transaction.CaptionTransaction
import com.obvitro.upload.transaction.SetVenueTransaction
import com.squareup.otto.Subscribe

import io.realm.ObjectChangeSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import mortar.MortarScope

class ComposeUIDecorator : DraftBindableDeco(), KeyboardDetector.KeyboardListener, Deco.OnMenuTapDecorator {


    /**
     * Looked up lazily, at first use in next(), as the first CoroutineScopeDecorator among the
     * decorators attached to this one. The cast fails if none is attached.
     */
    val decoratorScope: CoroutineScopeDecorator by lazy { BindableDeco._getDecorators(this).getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator }
    /**
     * Non-null only between onEnterScope and onExitScope. onTakeView and onTextChanged dereference
     * it with !!, so they must run inside that window.
     */
    private var keyboardDetector: KeyboardDetector? = null

    /**
     * Holds the draft id, or an empty string when the id is null. onDropView unobserves progress
     * under this same key, so it must not change between take and drop.
     */
    var imageId = ""

    @BindView(R.id.toolbar)
    lateinit var toolbar: View

    @BindView(R.id.view_switcher)
    lateinit var viewSwitcher: ViewSwitcher

    @BindView(R.id.tv_caption)
    lateinit var tvCaption: TextView

    @BindView(R.id.et_caption)
    lateinit var etCaption: EditText

    @BindView(R.id.tv_tags_counter)
    lateinit var tvTagsCounter: TextView

    @BindView(R.id.tv_manage_tags)
    lateinit var tvTags: TextView

    @BindView(R.id.tv_manage_tags_list)
    lateinit var tvTagsList: TextView

    @BindView(R.id.tags_progress_bar)
    lateinit var tagsPB: ProgressBar

    @BindView(R.id.tv_location)
    lateinit var tvLocation: TextView

    @BindView(R.id.tv_location_description)
    lateinit var tvLocationDescription: TextView

    @BindView(R.id.iv_remove_location)
    lateinit var removeLocation: View

    @BindView(R.id.tv_sell_on_market)
    lateinit var tvSellOnMarket: TextView

    @BindView(R.id.switch_market)
    lateinit var marketSwitch: Switch

    @BindView(R.id.btn_tagging)
    lateinit var btnTagging: View

    @BindView(R.id.btn_sharing)
    lateinit var btnSharing: View

    @BindView(R.id.btn_sell_on_market)
    lateinit var btnSellOnMarket: View

    @BindView(R.id.iv_info)
    lateinit var btnInfo: View

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        keyboardDetector = KeyboardDetector()
    }

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        view.isFocusableInTouchMode = true
        view.isFocusable = true

        ViewCompat.setElevation(toolbar, 0f)

        keyboardDetector!!.attachToView(view, this)

        // Tints the tag spinner white so it shows against the tag bubble.
        tagsPB.indeterminateDrawable.setColorFilter(0xFFFFFFFF.toInt(), PorterDuff.Mode.SRC_ATOP)

        // On a fresh start the caption comes from the draft. On a restore the field's own text is
        // used instead.
        if (savedInstanceState == null){
            etCaption.setText(draft?.caption)
            tvCaption.text = draft?.caption
            marketSwitch.isChecked = draft?.addToMarket!!
            // Elvis binds tighter than >, so a null text gives -1 > 0, which is false. The
            // switcher then stays on the edit field. A non-empty caption flips to the read-only
            // text view.
            if (etCaption.text?.length ?: -1 > 0) viewSwitcher.showNext()
        } else {
            // Deferred with post so the check reads the field's text after the current pass
            // instead of immediately.
            etCaption.post {
                if (etCaption.text.toString().isNotEmpty()){
                    tvCaption.text = etCaption.text.toString()
                    viewSwitcher.showNext()
                }
            }
        }

        setLocationText(draft?.locationText())
        syncTagsList()

        // The image counts as still loading while it is not rendered, which disables the market
        // controls until onImageChanged reports a rendered image.
        draft?.selectedImage?.let {
            suitableForMarket(draft!!.isValidMarketSize(), !it.rendered)
        }
        draft?.let {
            imageId = it.id ?: ""
            // Registers the same progressable instance that onDropView later unregisters under
            // imageId.
            Progress.observe(imageId, progressable)
        }
        // Photo edits cannot be sold or shared, so those rows and their divider are hidden and
        // tagging is kept visible.
        if (draft?.isPhotoEdit == true){
            btnSellOnMarket.visibility = View.GONE
            btnSharing.visibility = View.GONE
            btnTagging.visibility = View.VISIBLE
            view.findViewById<View>(R.id.sell_on_market_divider)?.visibility = View.GONE
        }
    }

    /**
     * Runs when the hosting activity resumes, for example after returning from the seller form. If
     * the switch is still on and the account is still not a seller, the dialog is shown again.
     */
    @Subscribe
    fun onResume(onResume: BaseActivity.OnResume) {
        if (!hasMarket() && marketSwitch.isChecked) {
            showRegisterMarketDialog()
        }
        syncTagsList()
    }

    override fun onDropView(view: View) {
        // Writes the caption before the views are released, because etCaption is read here.
        saveCaption()
        // Observation was registered in onTakeView under imageId, the draft id; the same id is
        // passed here.
        Progress.unobserve(imageId, progressable)
        super.onDropView(view)
        keyboardDetector?.detachFromView()
    }

    override fun onExitScope() {
        saveCaption()
        super.onExitScope()
        keyboardDetector = null
    }

    /**
     * All failures are swallowed, including a null draft or draft id. A missing draft therefore
     * just skips the save.
     */
    fun saveCaption(){
        try {
            val caption = etCaption.text.toString()
            CaptionTransaction(caption, draft!!.id!!).executeForUpload()
        }catch (ignore: Throwable){}
    }

    /**
     * Persists the switch state. onMarketSwitch calls it only once the account is a market seller.
     */
    fun saveMarketStatus(){
        try {
            val marketSwitchCheck = marketSwitch.isChecked
            AddToMarketTransaction(marketSwitchCheck, draft!!.id!!).executeForUpload()
        } catch (ignore: Throwable) {}
    }

    @OnClick(R.id.iv_remove_location, R.id.btn_tag, R.id.btn_location, R.id.tv_caption, R.id.btn_sell_on_market,
            R.id.iv_info)
    /**
     * Ignores taps when there is no draft or the draft is no longer valid. Each button maps to its
     * own OnTap.Upload event code or local action.
     */
    fun onClick(view: View){
        val draft = draft ?: return
        if (draft.isValid()) {
            when (view.id) {
                R.id.tv_caption -> {
                    // Switches back from the read-only caption to the edit field and opens the
                    // keyboard on it.
                    viewSwitcher.showPrevious()
                    etCaption.requestFocus()
                    showKeyboard()
                }
                R.id.btn_tag ->
                    bus?.post(OnTap.Upload(14, view, draft.id, draft.isPhotoEdit))
                R.id.btn_location -> {
                    if (Tools.hasLocationPermission()) {
                        bus?.post(OnTap.Upload(5, view, draft.id, draft.isPhotoEdit))
                    } else {
                        // Without location permission, the request goes through PermissionControl.
                        // A grant posts one event code and a denial posts the plain location
                        // event, both carrying the draft id.
                        PermissionControl.with(decorated.activity() as DecoratedActivity)
                            .require("android.permission.ACCESS_FINE_LOCATION")
                            .require("android.permission.ACCESS_COARSE_LOCATION")
                            .eventSuccess(OnTap.Upload(12, null, draft.id, draft.isPhotoEdit))
                            .eventFailure(OnTap.Upload(5, null, draft.id, draft.isPhotoEdit))
                            .arg(UDraft.DRAFT_ID, draft.id)
                            .check()
                    }
                }
                // Clears the venue on the draft. The location row then updates through
                // onDraftChanged.
                R.id.iv_remove_location -> SetVenueTransaction(null, null, true, draft.id!!).executeForUpload()
                // Toggling the switch fires onMarketSwitch, which decides whether to save or to
                // ask for seller details.
                R.id.btn_sell_on_market -> marketSwitch.toggle()
                R.id.iv_info -> showNotSuitableForMarket()
            }
        }
    }

    @OnTextChanged(R.id.et_caption)
    fun onTextChanged(){
        // Typing while the detector reports the keyboard hidden reopens it.
        if (!keyboardDetector!!.isKeyboardShown) showKeyboard()
    }

    fun showKeyboard(){
        val imm = decorated.activity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT asks the input method to show only as an implicit request, not a forced
        // one.
        imm.showSoftInput(etCaption, InputMethodManager.SHOW_IMPLICIT)
    }

    @OnCheckedChanged(R.id.switch_market)
    fun onMarketSwitch(view: Switch) {
        if (hasMarket()){
            saveMarketStatus()
        } else {
            if (marketSwitch.isChecked) {
                showRegisterMarketDialog()
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons must be chosen.
     */
    fun showRegisterMarketDialog() {
        val titleView = decorated.activity().layoutInflater.inflate(R.layout.title_view, null) as TextView
        titleView.text = App.the().resources.getString(R.string.you_need_to_complete_seller_details)
        SubNav.showAndStyleAlert(decorated.activity(),
                DialogUtil.getAlertDialogBuilder(decorated.activity())
                        .setCancelable(false)
                        .setCustomTitle(titleView)
                        .setPositiveButton(R.string.action_continue,
                                DialogInterface.OnClickListener { _, _ ->
                                    bus.post(SubTrack.MarketInterceptor("overlay", "continue"))
                                    // Continue opens the seller form with this draft's id in the
                                    // query, so the flow can return to this draft.
                                    Navigate.from(decorated.activity()).to("market/native/form?finish=true&source=upload&draftId=" + draft?.id).go()
                                })
                        .setNegativeButton(R.string.action_cancel,
                                DialogInterface.OnClickListener { _, _ ->
                                    bus.post(SubTrack.MarketInterceptor("overlay", "cancel"))
                                    // Cancel turns the switch off. The resulting onMarketSwitch
                                    // call does nothing because the switch is now unchecked.
                                    marketSwitch.isChecked = false
                                })
                        .create()
        )
    }

    /**
     * True only when an account exists and its settings mark it as a market seller.
     */
    fun hasMarket(): Boolean {
        return App.the().hasAccount() && AccountUtils.account().settings.account_market_seller
    }

    /**
     * A null or empty location shows the add-location prompt and hides the remove icon. Otherwise
     * the location text is shown, and the remove icon appears only for photo edits.
     */
    fun setLocationText(location: String?) {
        if (location.isNullOrEmpty()){
            tvLocation.text = App.the().resources.getString(R.string.add_location)
            removeLocation.visibility = View.GONE
        } else {
            tvLocation.text = location
            removeLocation.visibility = if(draft!!.isPhotoEdit) View.VISIBLE else View.GONE
            tvLocationDescription.visibility = View.GONE
        }
    }

    /**
     * Refreshes the counter, its bubble colour and the list text from the draft's selected tags.
     * Any exception is logged as a warning and not rethrown.
     */
    fun syncTagsList(){
        try {
            val draft = draft
            val size = draft?.selected?.size
            val app: App = App.the()
            val resources = app.resources
            tvTagsCounter.text = size.toString()
            tvTags.text = resources.getString(R.string.add_tag)
            // Green bubble when any tags are selected, orange when the count is zero.
            tvTagsCounter.setBackgroundResource(if (size != 0) R.drawable.tag_bubble_s_green else R.drawable.tag_bubble_s_orange)
            // Selected tags are joined with a comma and space, so tags a and b show as a, b. With
            // none, sellers get a selling hint and others a discoverability hint.
            tvTagsList.text = if (size!! > 0) draft?.selected?.joinToString(", ") { it.text!! }
                else {
                    if (AccountUtils.account()?.settings?.account_market_seller == true) {
                         resources.getString(R.string.increase_sell_chances)
                    } else resources.getString(R.string.make_your_photo_discoverable)
                }
        } catch (t: Throwable) {
            Log.w("ComposeUIDecorator", "failed syncing tags", t)
        }
    }

    /**
     * When the keyboard closes, focus leaves the caption. A non-empty caption being edited is then
     * shown read-only with the same text. An empty caption stays in edit mode.
     */
    override fun onKeyboardHide(height: Int) {
        etCaption.clearFocus()
        if (etCaption.text.isNotEmpty()) {
            val currentView = viewSwitcher.currentView
            if (currentView == etCaption) {
                viewSwitcher.showNext()
                tvCaption.text = etCaption.text
            }
        }
    }

    override fun onKeyboardShow(height: Int) {}

    override fun onMenuTap(menuItem: MenuItem?): Boolean {
        draft?.shouldAddToMarket()?.let {
            if (it){
                // if share on market check copyright
                (decorators
                    .getFirstDecoratorOfType(CopyrightDialogDecorator::class.java) as CopyrightDialogDecorator)
                    .ensureCopyright {
                        next()
                    }
            } else {
                next()
            }
        }
        return true
    }

    /**
     * Saves the caption, waits 333 ms on the decorator scope and then posts the continue event.
     * Errors are passed to onSafeCalled.
     */
    fun next() {
        saveCaption()

        (decoratorScope as CoroutineScope).launch {
            delay(333)
            try {
                // this might disappear while delaying
                val upload = OnTap.Upload(3, decorated.view(), draft?.id, draft?.isPhotoEdit)
                // Photo edits carry the draft object itself along with its id.
                if (draft?.isPhotoEdit == true) upload.draft = draft
                bus?.post(upload)
            } catch (t: Throwable) { BaseApp.delegate().onSafeCalled(t) }
        }
    }



    /**
     * Realm change callbacks refresh only the location and the tag summary. The caption and switch
     * keep their on-screen state.
     */
    override fun onDraftChanged(draft: UDraft, changeSet: ObjectChangeSet?) {
        setLocationText(draft.locationText())
        syncTagsList()
    }

    override fun onImageChanged(image: UImage, changeSet: ObjectChangeSet?) {
        try {
            // Failures, such as a null draft, go to onSafeCalled so the tag sync below still runs.
            suitableForMarket(draft!!.isValidMarketSize(), !image.rendered)
        } catch (t: Throwable) { BaseApp.delegate().onSafeCalled(t) }
        syncTagsList()
    }

    /**
     * While loading, both the row and the switch are unclickable and the text is greyed.
     * Afterwards, a suitable draft shows the switch, and an unsuitable one hides it and shows the
     * info icon that opens the too-small dialog.
     */
    fun suitableForMarket(isSuitable: Boolean, isLoading: Boolean) {
        btnSellOnMarket.isClickable = isSuitable
        if (isLoading){
            tvSellOnMarket.setAdvanceFont(16f, color = R.color.colorTextDisabled)
            marketSwitch.isClickable = false
            btnSellOnMarket.isClickable = false
        } else {
            btnSellOnMarket.isClickable = isSuitable
            marketSwitch.isClickable = true
            if (isSuitable) {
                tvSellOnMarket.setText(R.string.sell_on_market)
                btnInfo.visibility = View.GONE
                marketSwitch.visibility = View.VISIBLE
                tvSellOnMarket.setAdvanceFont(16f, color = R.color.colorTextPrimary)
            } else {
                tvSellOnMarket.setText(R.string.not_suitable_for_market)
                marketSwitch.visibility = View.GONE
                btnInfo.visibility = View.VISIBLE
                tvSellOnMarket.setAdvanceFont(16f, color = R.color.market_orange)
            }
        }
    }

    /**
     * Once tag progress is absent or no longer loading, the counter fades in and the spinner fades
     * out over 300 ms.
     */
    val progressable = Progress.Progressable {
        try {
            val progress = Progress.getProgress(draft!!.id)
            if (progress !is SemTagProgress || !progress.loading) {
                tvTagsCounter.alpha = 0f
                tagsPB.alpha = 1f
                tvTagsCounter.animate().alpha(1f).setDuration(300).setInterpolator(AccelerateInterpolator()).start()
                tagsPB.animate().alpha(0f).setDuration(300).setInterpolator(AccelerateInterpolator()).start()
            }
        } catch (t: Throwable) { BaseApp.delegate().onSafeCalled(t) }
    }

    /**
     * Informational only. Its single button closes the dialog without changing the draft.
     */
    fun showNotSuitableForMarket() {
        val titleView = decorated.activity().layoutInflater.inflate(R.layout.title_view, null) as TextView
        titleView.text = App.the().resources.getString(R.string.not_suitable_for_market)
        SubNav.showAndStyleAlert(decorated.activity(),
                DialogUtil.getAlertDialogBuilder(decorated.activity())
                        .setCustomTitle(titleView)
                        .setPositiveButton(R.string.got_it,
                                DialogInterface.OnClickListener { _, _ -> })
                        .setMessage(R.string.current_photo_is_too_small)
                        .create()
        )
    }

}
