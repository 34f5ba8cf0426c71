/*
 * Shows one draft photo in a horizontal strip, with a fade overlay and a remove button. bind sizes
 * the views from the draft and loads the image with Picasso, or shows a flat placeholder while the
 * draft is loading. bind then posts adjustOverlay, which fades the overlay and the remove button
 * by how far this item sits from the center of its parent; this also sets removeEnabled. The tap
 * handlers look up a DraftObserverDecorator through the context's getSystemService, and do nothing
 * when it is absent.
 */
package com.obvitro.holders

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.view.View

import androidx.core.content.ContextCompat

import butterknife.ButterKnife
import butterknife.OnClick

import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.drawables.CenteredDrawable
import com.obvitro.base.App
import com.obvitro.extensions.asAlphaValueWithBounds
import com.obvitro.extensions.bindView
import com.obvitro.extensions.screen
import com.obvitro.extensions.viewCenter
import com.obvitro.extensions.viewRect
import com.obvitro.filters.GeometryUtils
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.Layout
import com.obvitro.sdk.Draft
import com.obvitro.traktor.Traktor
import com.obvitro.ui.decorator.DraftObserverDecorator
import com.obvitro.ui.decorator.goFullscreen
import com.obvitro.ui.view.AdvImageView
import com.obvitro.upload.model.UDraft
import com.squareup.picasso.Picasso

import java.io.File

@Layout(R.layout.draft_photo_holder)
class DraftHolder(itemView: View) : GenericHolder<Draft>(itemView) {

    val imageView by bindView<AdvImageView>(R.id.image_view)
    val imageViewOverlay by bindView<View>(R.id.image_view_overlay)
    val imageViewRemove by bindView<View>(R.id.image_view_remove)
    val loadingLayout by bindView<View>(R.id.loading_layout)

    /**
     * Set in create and reused for every load; onTapImage compares the shown drawable against this
     * instance to detect a failed load.
     */
    lateinit var errorDrawable: CenteredDrawable

    /**
     * Written only by adjustOverlay; it gates onTapImageRemove so that only an item close to the
     * center can be removed.
     */
    var removeEnabled = true

    /**
     * One drawable per holder; loadImage changes its alpha for each draft.
     */
    val loadingDrawable = ColorDrawable(ContextCompat.getColor(App.the(), R.color.txt_greyed))

    override fun create() {
        ButterKnife.bind(this, itemView)
        val resources = itemView.resources
        errorDrawable = CenteredDrawable(resources.getDrawable(R.drawable.photoview_photo_retry))
    }

    override fun bind(f: Draft?, pos: Int) {
        if (f == null) return

        itemView.setPadding(f.paddingLeft, 0, f.paddingRight, 0)
        imageView.layoutParams.width = f.viewWidth
        imageView.layoutParams.height = f.viewHeight
        imageViewOverlay.layoutParams.width = f.viewWidth
        imageViewOverlay.layoutParams.height = f.viewHeight

        loadingLayout.layoutParams.width = f.viewWidth
        loadingLayout.layoutParams.height = f.viewHeight
        loadImage(f)

        // Posted so that the overlay is computed on a later pass of the message queue, after the
        // new sizes can take effect, rather than from stale positions.
        itemView.post { adjustOverlay() }
    }

    private fun loadImage(f: Draft) {
        loadingDrawable.alpha = f.url.asAlphaValueWithBounds()

        if (f.isLoading) {
            loadingLayout.visibility = View.VISIBLE
            // Cancels any pending load for this view, so that an earlier request cannot replace
            // the loading placeholder when it finishes.
            Picasso.get().cancelRequest(imageView)
            imageView.setImageDrawable(loadingDrawable)
        } else {
            loadingLayout.visibility = View.GONE
            val req = Picasso.get()
                    .load(File(f.url))
                    .placeholder(loadingDrawable)

            // Resizes to the view's exact size and center-crops, so the decoded bitmap matches the
            // sizes set in bind.
            req
                    .error(errorDrawable)
                    .resize(f.viewWidth, f.viewHeight)
                    .centerCrop()
                    .into(imageView)
        }
    }

    @OnClick(R.id.image_view)
    @SuppressLint("WrongConstant")
    fun onTapImage(v: View) {
        val context = context
        val decorator = context.getSystemService("DraftObserverDecorator") as? DraftObserverDecorator
            ?: return
        // selectDraft runs on every tap, before the retry check below, so a tap on a failed image
        // still reports a selection.
        val flag = decorator.selectDraft(data.draftId)
        when {
            // A failed load leaves errorDrawable in the view, so this tap retries the load instead
            // of opening the photo; a throw is passed to onSafeCalled, not raised.
            errorDrawable == imageView.drawable -> {
                try {
                    loadImage(data)
                } catch (ex: Throwable) {
                    App.delegate().onSafeCalled(ex)
                }
            }
            flag -> {
                // draft was selected
            }
            else -> {
                // Opens fullscreen only when the decorator holds a draft; with null, the tap has
                // no effect.
                val draft: UDraft? = decorator.draft
                if (draft != null) draft.goFullscreen(imageView)
            }
        }
    }

    @OnClick(R.id.image_view_remove)
    @SuppressLint("WrongConstant")
    fun onTapImageRemove(v: View) {
        // Blocks removal when the item is off center (see adjustOverlay) or is the only draft.
        if (!removeEnabled || data.singleDraft) return;

        val context = context
        val decorator = context.getSystemService("DraftObserverDecorator") as? DraftObserverDecorator
            ?: return
        // The event's index is one less than the position, floored at zero: position 3 gives 2,
        // and positions 0 and 1 both give 0.
        Traktor.upload_selection_remove_photo
                .with()
                .screen_index(Math.max(position - 1, 0))
                .screen(decorator).dispatch()

        decorator.removeDraft(data.draftId)
    }

    /**
     * Example: parent width 1000 gives minMidX 400 and maxMidX 500; an item centered at 700 gives
     * diff 200/400 = 0.5, so the overlay alpha is 0.5 and burstDiff is 1 - clamp(1.0) = 0, which
     * hides and disables remove.
     */
    fun adjustOverlay() {
        // Returns without change while the view has no parent View, such as before it is attached.
        val parent = itemView.parent as? View ?: return

        val boundsRect = parent.viewRect()
        val minMidX = boundsRect.width() * 0.8f / 2f
        val maxMidX = boundsRect.centerX()
        // The distance is capped at 1, so an item 40% of the parent's width or more from the
        // center gets a fully opaque overlay.
        val diff = Math.min(Math.abs(maxMidX - itemView.viewCenter().x) / minMidX, 1f)

        imageViewOverlay.alpha = diff

        if (data.singleDraft) {
            imageViewRemove.alpha = 0f
        } else {
            val burstDiff = (1f - GeometryUtils.clamp(diff * 2f, 0f, 1f))
            // The remove button is enabled only when burstDiff is above 0.8, that is, diff below
            // 0.1; with width 1000 that means the item's center is less than 40 pixels from the
            // parent's center.
            removeEnabled = burstDiff > 0.8f
            imageViewRemove.alpha = burstDiff
        }
    }
}
