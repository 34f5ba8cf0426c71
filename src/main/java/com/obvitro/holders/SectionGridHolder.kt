/*
 * Binds a SectionGrid item to one image cell of a grid: it sizes the cell from the grid data,
 * loads a thumbnail into the image with Picasso, and turns taps into bus events. create runs
 * before bind and fills the lateinit fields that bind and the tap listener use. The listener reads
 * the holder's data when a tap happens, so it acts on the item bound last.
 */
package com.obvitro.holders

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.cybetor.obvitro.plus.adapter.GridSpanSizeLookup
import com.obvitro.base.App
import com.obvitro.base.ConstantsBase
import com.obvitro.blog.SectionGrid
import com.obvitro.events.OnTapNativeBlog
import com.obvitro.events.OnTapPhoto
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.asAlphaValue
import com.obvitro.extensions.debounce
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericContextFactory
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.sdk.Utils
import com.obvitro.ui.util.BitmapCache
import com.obvitro.ui.view.AdvImageView
import com.obvitro.ui.view.AnimationRunner
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso

@LibraryHolder
class SectionGridHolder: GenericHolder<SectionGrid> {

	constructor(itemView: View): super(itemView)

	lateinit var r: Resources

	lateinit var img: AdvImageView

	internal var bus: Bus? = null

	lateinit var placeholder: Drawable

	override fun create() {
		r = context.resources
		// The cast is to a nullable type, so when no service is found the bus stays null and every
		// post below is skipped.
		bus = GenericContextFactory.getService(context, "com.cybetor.obvitro.plus.bus.BUS_SERVICE") as Bus?

		img = itemView.findViewById<View>(R.id.root) as AdvImageView

		// One placeholder serves every bind of this holder, and bind resets its alpha each time.
		placeholder = ColorDrawable(ContextCompat.getColor(context, R.color.txt_greyed))

		// A single tap posts OnTapNativeBlog with the image as its transition view. A double tap
		// posts a Like event and plays a heart pop animation over the cell.
		img.setOnDoubleTapListener(object : AdvImageView.OnTapListener {
			override fun onTap(v: AdvImageView) {
				bus?.post(OnTapNativeBlog(data.photo, img, 1).addTransition(img))
			}

			override fun onDoubleTap(v: AdvImageView) {
				// The like runs through debounce under the key "click".
				debounce("click") {
					val photo = data.photo
					val runner = AnimationRunner.get(itemView.context)
					bus?.post(OnTapPhoto.Like(photo, img, 11, true, true, dataPosition))
					runner?.animatePop(R.drawable.discover_like_heart, itemView)
				}
			}
		})
	}

	override fun bind(data: SectionGrid?, position: Int) {
		// With null data the cell keeps whatever it showed last.
		data ?: return

		setLayoutParams(data.gridData)

		itemView.tag = data.gridData

		// The transition name comes from the photo cache id, so each photo gets its own name.
		ViewCompat.setTransitionName(itemView, BitmapCache.ofPhotos().id(data.photo))

		var thumb: String? = null
		// If the path lookup throws, the error goes to onSafeCalled and thumb stays null, so no
		// image load starts.
		try {
			thumb = Utils.getThumbnailPathByHeight(data.gridData.height, data.photo.file_id)
		} catch (e: Throwable) {
			App.delegate().onSafeCalled(e)
		}

		if (thumb != null) {
			placeholder.alpha = thumb.asAlphaValue()

			// When canIntoInternetz is false, nothing is requested and the image keeps its
			// previous content.
			if (App.delegate().canIntoInternetz) {
				val creator = Picasso.get()
					.load(thumb)
					.tag(ConstantsBase.PICASSO_TAG)
					.config(ConstantsBase.BITMAP_CONFIG)

				val bitmap = BitmapCache.ofPhotos().get(data.photo)
				// A recycled bitmap can no longer be drawn, so the plain colour placeholder is
				// used in its place.
				if (bitmap != null && !bitmap.isRecycled) {
					creator.placeholder(BitmapDrawable(img.resources, bitmap))
				} else {
					creator.placeholder(placeholder)
				}

				creator.into(img)
			}
		}
	}

	private fun setLayoutParams(pd: GridSpanSizeLookup.GridData) {
		// The grid data is kept under its own tag id as well as in itemView.tag.
		itemView.setTag(R.id.grid_span_size_lookup_tag_id, pd)
		val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
		// Margins are added to the size, so a width of 100 with left and right margins of 4 gives
		// a width of 108.
		params.width = pd.width + pd.margins.left + pd.margins.right
		params.height = pd.height + pd.margins.top + pd.margins.bottom
	}

	companion object : HolderLayoutId {
		override val layoutId: Int = R.layout.photo_grid
	}
}
