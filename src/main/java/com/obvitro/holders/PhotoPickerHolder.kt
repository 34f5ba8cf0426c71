/*
 * Draws one cell of a photo-picker grid and toggles that photo's membership in a shared selection
 * list. create() must run first: it fetches the selection list and span-size lookup from the
 * context's services, reads the profile flag and wires the tap handler. bind() sizes the square
 * cell, sets column-dependent padding, loads the image file and applies the static selected look.
 * A tap adds or removes the photo, refreshes the whole adapter and toolbar, then animates the
 * cell. isAnimating and lastId let the rebind triggered by that refresh leave the animating cell
 * alone.
 */
package com.obvitro.holders

import android.animation.Animator
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import butterknife.ButterKnife

import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment
import com.cybetor.obvitro.plus.utils.Track
import com.obvitro.bus.BusService
import com.obvitro.extensions.bindView
import com.obvitro.extensions.dp
import com.obvitro.extensions.presenter
import com.obvitro.extensions.scope
import com.obvitro.extensions.setOnTap
import com.obvitro.holdem.GenericContextFactory
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.Layout
import com.obvitro.router.GridTypePlugin
import com.obvitro.traktor.Traktor
import com.obvitro.ui.decorator.MultiPhotoPickerDecorator
import com.obvitro.ui.decorator.MultiPhotoPickerToolbar
import com.obvitro.ui.decorator.Presenter
import com.obvitro.ui.decorator.RollDataCoordinator.RGrid
import com.obvitro.ui.decorator.RollGridDecorator
import com.obvitro.ui.decorator.parent
import com.obvitro.ui.decorator.presenter
import com.obvitro.ui.util.AcidSnack
import com.obvitro.ui.util.ExistanceDrawable
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso

import java.io.File

@Layout(R.layout.photo_picker_grid) class PhotoPickerHolder(itemView: View): GenericHolder<RGrid>(itemView) {
    val img: ImageView by bindView(R.id.root)
    val indexTxt: TextView by bindView(R.id.index)
    val radio: View by bindView(com.obvitro.addon.R.id.radio)
    val background: View by bindView(R.id.background)

    /**
     * Resolved lazily on first use in onTap, from the current presenter's decorators; its
     * wrapAdapter is what gets refreshed after a selection change.
     */
    val mppd by lazy { context.presenter.decorators.getFirstDecoratorOfType(MultiPhotoPickerDecorator::class.java) as MultiPhotoPickerDecorator }
    /**
     * Looked up in the parent scope's presenter; when there is no parent or presenter this stays
     * null and the toolbar sync is skipped.
     */
    val mppt: MultiPhotoPickerToolbar? by lazy {
        context.scope.parent?.presenter?.decorators?.let { it.getFirstDecoratorOfType(MultiPhotoPickerToolbar::class.java) as MultiPhotoPickerToolbar }
    }

    // decorator service fields
    var bus: Bus? = null
    /**
     * Shared selection list obtained from the MultiPhotoPickerDecorator service; a photo's
     * position in it gives the 1-based index shown in indexTxt.
     */
    var selectedPhotos: MutableList<RGrid>? = null
    /**
     * Its getSpanSize result is used below as the cell's side length in pixels, for the layout
     * params and for the Picasso resize.
     */
    var ssl: GridLayoutManager.SpanSizeLookup? = null

    /**
     * Column count, used to detect the first row and the first and last column.
     */
    val ITEMS_IN_ROW = App.the().resources.getInteger(R.integer.multi_smartpicker_num_of_photos)

    companion object {
        const val ANIMATION_DURATION = 75L
    }

    var placeholder: Drawable? = null
    var existanceDrawable: ExistanceDrawable? = null
    var isProfile = false
    var isAnimating = false
    /**
     * Id of the last bound photo; together with isAnimating it identifies the cell whose tap
     * animation is still running.
     */
    var lastId: Long = 0

    override fun create() {
        ButterKnife.bind(this, itemView)

        selectedPhotos = GenericContextFactory.getService(context, MultiPhotoPickerDecorator.SELECTED) as MutableList<RGrid>?
        ssl = GenericContextFactory.getService(context, RollGridDecorator.GRID_LOOKUP_SERVICE) as GridLayoutManager.SpanSizeLookup?

        placeholder = ColorDrawable(App.the().resources.getColor(R.color.txt_greyed))
        // When true, taps open a photo popup instead of changing the selection.
        isProfile = (context.getSystemService(Presenter.PRESENTER_SERVICE) as Presenter).arguments.getBoolean("Navigate.KEY_IS_PROFILE", false)

        // A bus that is already set is kept; otherwise it is fetched from the context.
        if (bus == null) bus = BusService.get(context)
        img.setOnTap { onTap(it) }
        existanceDrawable = ExistanceDrawable()
    }

    override fun bind(rGrid: RGrid?, position: Int) {
        // A null item leaves whatever the cell showed before.
        if (rGrid == null) return

        // The index is refreshed even while animating, so numbering stays correct after another
        // photo is removed; e.g. with [A, B, C] selected, C shows "3" and after B is removed C
        // shows "2".
        if (containsPhoto(selectedPhotos, rGrid.id)) {
            indexTxt.text = ((selectedPhotos?.indexOfFirst { it.id == data.id })!! + 1).toString()
        }

        // The tap handler's notifyDataSetChanged rebinds this cell mid-animation; returning here
        // stops setSelected from snapping the scale and cutting the animation short.
        if (isAnimating && (rGrid.id == lastId)) {
            return
        }

        // set data
        itemView.tag = rGrid.gridData

        val margin = context.resources.getDimensionPixelSize(R.dimen.grid_padding)
        val lp = itemView.layoutParams as ViewGroup.MarginLayoutParams
        lp.width = ssl!!.getSpanSize(position)
        lp.height = lp.width

        // No top margin in the first row; with 3 per row, positions 0–2 get 0 and position 3 gets
        // the full margin.
        val marginTop = if (position > ITEMS_IN_ROW - 1) margin else 0

        val imgLP = img.layoutParams as ViewGroup.MarginLayoutParams
        imgLP.width = ssl!!.getSpanSize(position)

        val args = context.presenter.arguments
        // For grid type "ab" the app-wide multipicker setting decides, otherwise the grid type
        // argument itself does; any value other than "square" hands layout to GridSpanSizeLookup.
        val isFromEditorial = args.containsKey(GridTypePlugin.KEY_GRID_TYPE) && "ab" == args.getString(GridTypePlugin.KEY_GRID_TYPE)
        val needsDifferentEditoriallayout = args.containsKey(GridTypePlugin.KEY_GRID_TYPE) && if (isFromEditorial) {
            com.obvitro.base.App.delegate().multipicker != "square"
        } else {
            args.getString(GridTypePlugin.KEY_GRID_TYPE) != "square"
        }

        if (needsDifferentEditoriallayout) {
            GridSpanSizeLookup.setLayoutParams(itemView, img, background, rGrid.gridData)
        } else {
            // Outer edges get no side padding and neighbours get half the margin each, so gaps add
            // up to one margin; with margin 8, a first cell has 0 left and 4 right, and the next
            // cell starts with 4 more.
            if(position % ITEMS_IN_ROW == 0) {//first item in row
                img.setPadding(0, marginTop /2, margin / 2, margin / 2)
                (background.layoutParams as FrameLayout.LayoutParams).setMargins(0, marginTop /2, margin / 2, margin / 2)
            } else if(position % ITEMS_IN_ROW == (ITEMS_IN_ROW - 1)) {//last item in row
                img.setPadding(margin / 2, marginTop /2, 0, margin / 2)
                (background.layoutParams as FrameLayout.LayoutParams).setMargins(margin / 2, marginTop /2, 0, margin / 2)
            } else {//middle items
                img.setPadding(margin / 2, marginTop /2, margin / 2, margin / 2)
                (background.layoutParams as FrameLayout.LayoutParams).setMargins(margin / 2, marginTop /2, margin / 2, margin / 2)
            }
        }

        // load the photo file only when the cell has a size and the user agreement allows it
        if(ssl!!.getSpanSize(position) > 0 && UserAgreementFragment.canIntoInternetz()) {
            // Decodes the file resized to the span-size square and center-cropped; the HIGH
            // priority and shared tag apply to this request.
            Picasso.get().load(File(rGrid.filepath)).tag(App.PICASSO_TAG).priority(Picasso.Priority.HIGH)
                    .resize(ssl!!.getSpanSize(position), ssl!!.getSpanSize(position)).centerCrop().into(img)
        } else {
            img.setImageDrawable(null)
        }

        // Uses the width just written into imgLP, since img.width may not be laid out yet.
        setSelected(containsPhoto(selectedPhotos, rGrid.id), imgLP.width)

        // Recorded only after a full bind, so the early return above compares against the last
        // fully bound photo.
        lastId = rGrid.id
    }


    fun onTap(v: View) {
        if (isProfile) {
            // The popup receives the file path and adapter position; no selection state changes in
            // this branch.
            bus?.post(OnTap.PhotoPopup(6, data.filepath, position, isProfile, true, v.context))
        } else {
            val data = this.data

            if (data != null) {
                val photoId = data.id // current data.id
                // Local copy lets the compiler treat the list as non-null below.
                val selectedPhotos = selectedPhotos

                if (selectedPhotos != null) {
                    // select and deselect photo
                    if (!containsPhoto(selectedPhotos, photoId)) {
                        // block multiselect
                        if (selectedPhotos.size >= 50) {
                            // With 50 already selected, adding another is refused: a tracking
                            // event is sent and a snack is shown.
                            Traktor.photos_selection_limit_info.with().screen().value(Track.currentPage).dispatch()
                            AcidSnack.showDefaultSnack(v, App.the().getString(R.string.maximum_photos_selected))

                            // exit and do nothing
                            return
                        }

                        // item was not in selection - append
                        selectedPhotos.add(data)
                    } else {
                        // item was in selection - remove
                        selectedPhotos.removeAll { it.id == photoId }
                    }

                    // refresh the grid so every selection index is redrawn
                    mppd.wrapAdapter?.notifyDataSetChanged()

                    // update top UI
                    mppt?.syncUI()

                    // Receives the state after the add or remove. The listener holds isAnimating
                    // true for the duration, hides the radio when deselecting and fades it back in
                    // at the end only if the photo is still selected.
                    animateSelection(containsPhoto(selectedPhotos, photoId), object:Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            isAnimating = false
                            if(containsPhoto(selectedPhotos, photoId)) radio.animate().alpha(1f).setDuration(ANIMATION_DURATION).start()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            isAnimating = false
                        }

                        override fun onAnimationStart(animation: Animator) {
                            isAnimating = true
                            if(!containsPhoto(selectedPhotos, photoId)) radio.alpha = 0f
                        }

                    })
                }
            }
        }
    }

    /**
     * Static counterpart of animateSelection; e.g. viewWidth 300 and 16.dp = 48 px gives a scale
     * of 252/300 = 0.84.
     */
    fun setSelected(isSelected: Boolean, viewWidth: Int) {
        if (isSelected) {
            // shrink the image by a 16dp frame
            val scaledFrameWidth = 16.dp

            val scaleFactor = (viewWidth - scaledFrameWidth).toFloat() / viewWidth

            img.scaleX = scaleFactor
            img.scaleY = scaleFactor
            radio.alpha = 1f
        } else {
            img.scaleX = 1f
            img.scaleY = 1f
            radio.alpha = 0f
        }
    }

    fun animateSelection(isSelected: Boolean, listener: Animator.AnimatorListener) {
        if (isSelected) {
            // amount to shrink by so that a 16dp frame remains
            val scaledFrameWidth = 16.dp

            // Simplifies to frame/width, a relative amount; with width 300 and frame 48 it is
            // 0.16, so from scale 1 the animation ends at 0.84, the same value setSelected uses.
            val scaleFactor = 1f - (img.width - scaledFrameWidth).toFloat() / img.width

            // scaleXBy is relative to the current scale, while the deselect branch animates to the
            // absolute value 1.
            img.animate().setListener(listener).scaleXBy(-scaleFactor).scaleYBy(-scaleFactor).setDuration(ANIMATION_DURATION)
        } else {
            radio.animate().alpha(0f).setDuration(ANIMATION_DURATION).start()
            img.animate().setListener(listener).scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION)
        }
    }

    /**
     * A null list counts as not containing the id.
     */
    private fun containsPhoto(list: List<RGrid>?, id: Long): Boolean {
        return list?.any { it.id == id } ?: false
    }
}
