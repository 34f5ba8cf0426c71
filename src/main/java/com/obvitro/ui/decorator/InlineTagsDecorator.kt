/*
 * Manages the tag chips for the current draft in a horizontal RecyclerView. The list always ends
 * with one editable input item, and confirmed tags sit before it as tappable output items. Holders
 * do not keep a reference to the decorator: they look it up by INLINE_TAGS_DECORATOR through their
 * context, which works only after onTakeView registers it in the GenericContextFactory. The shared
 * items list and the committingTags flag connect the holders, the scroll listener and onMenuTap.
 * The menu tap turns the non-blank items into UConcepts, submits them with ModifyTagsTransaction,
 * and then either resets the list or finishes the activity.
 */
package com.obvitro.ui.decorator

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnTextChanged
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.adapter.Fixed
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.utils.Tools
import com.obvitro.bus.BusService
import com.obvitro.extensions.executeForUpload
import com.obvitro.holdem.GenericContextFactory
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.GenericListAdapter
import com.obvitro.holdem.GenericResolver
import com.obvitro.holdem.Layout
import com.obvitro.sdk.Topic
import com.obvitro.ui.view.SelectionListenerEditText
import com.obvitro.upload.UploadRealm
import com.obvitro.upload.model.UConcept
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.transaction.ModifyTagsTransaction
import com.obvitro.utils.Threading
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import java.util.UUID
import mortar.MortarScope

class InlineTagsDecorator() : DraftBindableDeco(), Deco.OnMenuTapDecorator {

    companion object {
        /**
         * Service key under which onTakeView registers this decorator, so holders can find it with
         * context.getSystemService.
         */
        val INLINE_TAGS_DECORATOR = "inline_tags_decorator"
    }

    /**
     * One chip: the editable input when inputMode is true, otherwise a confirmed tag. id is the
     * adapter's stable id, concept is set only for topic tags, and currentSelection lets a rebind
     * restore the caret.
     */
    class TagIO(
            val id: Int = Math.abs(UUID.randomUUID().toString().hashCode()),
            var value: String?,
            var inputMode: Boolean = false,
            var concept: UConcept? = null,
            var currentSelection: Pair<Int, Int>? = null
    )

    @Layout(R.layout.tag_io_layout)
    class TagIOHolder(itemView: View?) : GenericHolder<TagIO>(itemView), TextView.OnEditorActionListener {

        @BindView(R.id.tags_input_container) lateinit var tagsInputContainer: View
        @BindView(R.id.tags_input) lateinit var tagsInput: SelectionListenerEditText
        @BindView(R.id.tags_output) lateinit var tagsOutput: TextView
        @BindView(R.id.tags_output_container) lateinit var tagsOutputContainer: View

        var bus: Bus? = null

        /**
         * Stores the caret range only while the item is an input, so a later bind can restore it;
         * any failure here is ignored.
         */
        private val selectionListener: ((Int, Int) -> Unit) = { start, end ->
            try {
                if (data.inputMode)
                    data.currentSelection = Pair(start, end)
            }catch (t: Throwable){}
        }

        /**
         * Runs once per holder, before any bind, so the selection listener is added only once.
         */
        override fun create() {
            ButterKnife.bind(this, itemView)

            bus = BusService.get(context)

            tagsInput.selectionChangedCallbacks.add(selectionListener)
        }

        override fun bind(data: TagIO?, position: Int) {
            if (data == null) return

            tagsInputContainer.visibility = if (data.inputMode) View.VISIBLE else View.GONE
            tagsOutputContainer.visibility = if (!data.inputMode) View.VISIBLE else View.GONE

            if (data.inputMode) {

                // The selection is copied before setText because setText can fire
                // onAfterTextChanged, which overwrites currentSelection with the caret position
                // after the reset.
                var allowTagInsertion = canAddTags()
                var currentSelection = data.currentSelection

                tagsInput.setText(data.value)

                try {
                    // A null saved selection (the !! throws) or an out-of-range one is ignored,
                    // and the EditText keeps its default caret.
                    tagsInput.setSelection(currentSelection!!.first, currentSelection!!.second)
                }catch (t: Throwable){}

                tagsInput.isEnabled = allowTagInsertion
                tagsInput.setOnEditorActionListener(this)
                // INVISIBLE rather than GONE keeps the input's space in the row when no more tags
                // may be added.
                tagsInputContainer.visibility = if (!allowTagInsertion) View.INVISIBLE else View.VISIBLE

                // Focus and the keyboard are skipped during a commit; post delays showSoftInput
                // until the view is attached.
                if (allowTagInsertion && !isCommittingTags()) {
                    tagsInput.requestFocus()
                    tagsInput.post {
                        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        imm?.showSoftInput(tagsInput, InputMethodManager.SHOW_FORCED)
                    }
                }

            } else {
                // Cleared so a recycled output holder no longer reacts to IME actions.
                tagsInput.setOnEditorActionListener(null)
                tagsOutput.text = data.value
            }
        }

        fun isCommittingTags(): Boolean {
            // Returns false when no decorator is registered for this context.
            return (context.getSystemService(INLINE_TAGS_DECORATOR) as InlineTagsDecorator?)?.committingTags ?: false
        }

        fun canAddTags(): Boolean {
            return (context.getSystemService(INLINE_TAGS_DECORATOR) as InlineTagsDecorator?)?.let {
                // The count passed in includes the trailing input item.
                it.checkTagCount(it.items.size)
            } ?: false
        }

        /**
         * Tapping a confirmed tag removes that item from the list.
         */
        @OnClick(R.id.tags_output_container)
        fun onTapRemove() {
            (context.getSystemService(INLINE_TAGS_DECORATOR) as InlineTagsDecorator?)?.removeTag(data)
        }

        @OnTextChanged(R.id.tags_input)
        fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            val text = tagsInput.text
            if (text == null || text.isEmpty())
                tagsInput.setHint(R.string.add_new_tag)
            else
                tagsInput.hint = ""
        }

        @OnTextChanged(
                value = [R.id.tags_input],
                callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED
        )
        fun onAfterTextChanged(editable: Editable) { // saves the input state and queries suggestions
            // Output items are skipped, which protects a confirmed value when its text is cleared
            // in onEditorAction.
            if (!data.inputMode) return

            data.value = editable.toString()
            val start = tagsInput.selectionStart
            val end = tagsInput.selectionEnd
            data.currentSelection = Pair(start, end)

            // Suggestions receive the trimmed text, for example "ab" for " ab ".
            data.value?.let {
                (context.getSystemService(INLINE_TAGS_DECORATOR) as InlineTagsDecorator).suggestedTags.onQuery(it.trim())
            }
        }

        override fun onEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // A blank tag still returns true, so the Done action is consumed and nothing is added.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val tag = tv?.text.toString()
                if(tag.isBlank()) return true

                data.inputMode = false
                data.value = tv?.text.toString()

                // Tag created, add another field to input
                (context.getSystemService(INLINE_TAGS_DECORATOR) as InlineTagsDecorator).addTag()
                // Clearing runs after inputMode became false, so onAfterTextChanged returns early
                // and the confirmed value is kept.
                tv?.editableText?.clear()
                return true
            }
            // Other IME actions fall through to default handling.
            return false
        }

    }

    class ItemIdentifier : GenericListAdapter.Identifier {
        override fun getItemId(item: Any?): Long {
            // Only TagIO items have ids; any other item throws.
            when (item) {
                is TagIO -> {
                    return item.id.toLong()
                }
            }
            throw IllegalStateException("unimplemented id for $item")
        }

    }

    val hideShowKeyboard: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        var lastPosition: Int = -1
        // Acts only when the last visible position changes. With three items, settling on position
        // 2 (the input) shows the keyboard, and position 1 hides it.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val manager = recyclerView.layoutManager as LinearLayoutManager
            val pos = manager.findLastVisibleItemPosition()
            if (pos == lastPosition) return
            lastPosition = pos

            if (lastPosition == items.size - 1) {
                // No keyboard is shown during a commit.
                if (!committingTags)
                    Tools.showKeyboard(manager.findViewByPosition(lastPosition)?.findViewById<View>(R.id.tags_input))
            } else {
                Tools.hideKeyboard(manager.findViewByPosition(lastPosition)?.findViewById<View>(R.id.tags_input))
            }
        }
    }

    @BindView(R.id.tags_recycler) lateinit var tagsRecyclerView: RecyclerView

    var resolver: GenericResolver? = null
    var contextFactory: GenericContextFactory? = null
    var adapter: GenericListAdapter? = null
    /**
     * The same list is passed to the adapter; addTag(concept) relies on its last element being the
     * input item.
     */
    val items: ArrayList<TagIO> = ArrayList()
    lateinit var draftId: String

    /**
     * True while onMenuTap is committing; holders and the scroll listener then skip focus and the
     * keyboard.
     */
    var committingTags = false

    override fun onEnterScope(scope: MortarScope?) {
        super.onEnterScope(scope)
        // Creates the first input item before any view is bound.
        addTag()
        UploadRealm.get().use {
            val draft = UDraft.from(decorated.arguments, it!!)
            // The id is kept as a String because `use` closes the realm when the block ends.
            draftId = draft!!.id!! // copy id
        }
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        contextFactory = GenericContextFactory()
        // Must come before the resolver and adapter are built so holders can look up this
        // decorator.
        contextFactory?.registerService(INLINE_TAGS_DECORATOR, this)

        resolver = GenericResolver(contextFactory).registerHolder(TagIOHolder::class.java).setBundle(decorated.arguments)
        adapter = GenericListAdapter(resolver, items, ItemIdentifier())
        tagsRecyclerView.adapter = adapter
        tagsRecyclerView.layoutManager = Fixed.LinearLayoutManager(tagsRecyclerView.context, RecyclerView.HORIZONTAL, false)

        tagsRecyclerView.addOnScrollListener(hideShowKeyboard)
    }

    /**
     * Precondition: items is not empty when a concept is given. For example, [A, input "ab"] plus
     * topic X becomes [A, X, input ""].
     */
    fun addTag(concept: UConcept?=null) {
        if(concept != null) {
            // For topics
            items.last().value = "" // clear the last item which is a dangling input
            items.add(items.size - 1, TagIO(value = concept.text, concept = concept))
        } else {
            items.add(TagIO(value = "", inputMode = true))
        }

        // After updating, the list scrolls to its end so the input stays visible.
        adapter?.replace(items)

        recentTags.populate()

        if (items.size > 0) try {
            (tagsRecyclerView.layoutManager as LinearLayoutManager).scrollToPosition(items.size-1)
        }catch (t: Throwable){}
    }

    /**
     * A tapped Topic becomes a manual concept that carries the topic's JSON; it is dropped when
     * checkTagCount returns false.
     */
    @Subscribe
    fun addTopic(upload: OnTap.Upload) {
        if (upload.action == 4) {
            if (upload.data is Topic) {
                if (checkTagCount(items.size)) {
                    val topic = upload.data as Topic
                    addTag(UConcept.create(draft!!.id!!).also {
                        it.text = topic.name
                        it.type = UConcept.TYPE_MANUAL
                        it.dataJSON = topic.toJSON().toString()
                    })
                }
            }
        }
    }

    fun removeTag(tag: TagIO) {
        // Removes the item by identity; the result of checkTagCount below is not used.
        items.remove(tag)
        adapter?.replace(items)

        recentTags.populate()
        checkTagCount(items.size)
    }

    override fun onMenuTap(menuItem: MenuItem?): Boolean {

        // copy now
        val draftId = this.draftId
        // Typed text still in the input is included, because only trimmed-empty values are
        // filtered out.
        val newTags = items.filter {
            !TextUtils.isEmpty(it.value?.trim())
        }.map { item ->
            UConcept.create(draft!!.id!!).also {
                // Topic and recent tags keep their concept's type, falling back to TYPE_RECENT;
                // typed text is TYPE_MANUAL.
                if (item.concept != null) it.type = item.concept?.type ?: UConcept.TYPE_RECENT
                else it.type = UConcept.TYPE_MANUAL
                it.text = item.value?.trim() }
        }
        // The page holds only the tags added on it: they join the ones the draft already has.
        ModifyTagsTransaction(newTags, draftId = draftId).executeForUpload()

        // Set before the list resets, so the rebinds it causes do not grab focus or show the
        // keyboard.
        committingTags = true
        Tools.hideKeyboard(tagsRecyclerView)

        if (StackDecorator.isStack(decorated.arguments)) {
            Tools.findPresenter(decorated.activity() as Context).let {
                (it.decorators.getFirstDecoratorOfType(TagStackDecorator::class.java) as TagStackDecorator).let {
                    it.showTagsList()
                    // Leaves a single empty input item for the next entry.
                    items.clear()
                    addTag()
                    // The flag clears 300 ms later, after the rebinding has settled.
                    Threading.UI.postDelayed({ committingTags = false }, 300)
                }
            }
        } else {
            // Outside a stack the screen closes once the transaction has started.
            decorated.activity().finish()
        }
        return true
    }

    val recentTags: TagsRecentDecorator by lazy {
        // The cast throws if no TagsRecentDecorator is attached, on first use.
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(TagsRecentDecorator::class.java) as TagsRecentDecorator
    }

    val suggestedTags: TagsSuggestedDecorator by lazy {
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(TagsSuggestedDecorator::class.java) as TagsSuggestedDecorator
    }

    override fun onDropView(view: View?) {
        try {
            // Removal failures, such as an unbound view, are ignored.
            tagsRecyclerView.removeOnScrollListener(hideShowKeyboard)
        }catch (t: Throwable) {
        }

        if (contextFactory != null) {
            contextFactory?.tearDown()
            // Reset to null so the next onTakeView builds a new factory and registers again.
            contextFactory = null
        }
        super.onDropView(view)
    }
}
