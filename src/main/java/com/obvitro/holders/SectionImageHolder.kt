/*
 * Shows one blog section image in a list holder: it sizes the view from known or cached
 * dimensions, then shows a vector icon, a GIF or a Picasso bitmap. create() must run before
 * bind(), because it sets up the bus, resources and the lateinit loading and error drawables that
 * bind() and onTap() use. When the item has no width and height, the Picasso load runs through
 * ImgTransformation, which stores the decoded size in a shared map keyed by URL, so later binds of
 * that URL can size the view before loading. A tap on the error drawable rebinds; other taps open
 * a Vimeo link or post the item's link on the bus.
 */
package com.obvitro.holders

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.cybetor.obvitro.plus.drawables.CenteredDrawable
import com.obvitro.base.App
import com.obvitro.base.ConstantsBase
import com.obvitro.blog.SectionImage
import com.obvitro.bus.BusService
import com.obvitro.chips.Linkify
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.asAlphaValue
import com.obvitro.extensions.bindView
import com.obvitro.extensions.isVimeoLink
import com.obvitro.extensions.toVimeoID
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.ui.view.AdvImageView
import com.squareup.otto.Bus
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation
import java.util.concurrent.ConcurrentHashMap

@LibraryHolder
class SectionImageHolder(itemView: View) : GenericHolder<SectionImage>(itemView),
	AdvImageView.OnTapListener {
	val image: AdvImageView by bindView(R.id.contender_image)
	private val videoButton: ImageView by bindView(R.id.video_button)
	private var baseGreyColor = 0
	lateinit var loadingDrawable: CenteredDrawable
	lateinit var errorDrawable: CenteredDrawable
	lateinit var r: Resources
	internal var bus: Bus? = null

	data class ImgInfo(val width: Int, val height: Int) {
		/**
		 * Height over width, e.g. 800x600 gives 0.75; the shown callers build it only from
		 * positive sizes.
		 */
		val ratio: Float = height.toFloat() / width.toFloat()
	}

	private class ImgTransformation(
		internal var url: String,
		internal var hasDimension: Boolean
	) : Transformation {

		/**
		 * Returns the bitmap unchanged; its only effect is to record the decoded size when the
		 * item had no dimensions.
		 */
		override fun transform(source: Bitmap?): Bitmap? {
			if (source != null && source.width > 0 && source.height > 0)
				if (!hasDimension)
					map.put(url, ImgInfo(source.width, source.height))
			return source
		}

		/**
		 * The key includes the URL, so Picasso treats each URL's transform as distinct.
		 */
		override fun key(): String {
			return "ImgTransformation" + url
		}

		companion object {
			/**
			 * Shared by every holder and written from Picasso's worker threads, hence a concurrent
			 * map.
			 */
			internal var map = ConcurrentHashMap<String, ImgInfo>()
		}
	}

	object Vimeo {
		val VIMEO_VIDEO_URI_PREFIX = "/videos/"
		private val VERSION_CODE_DEEP_LINK_VIDEO = 48
		private val VIMEO_APP_PACKAGE = "com.vimeo.android.videoapp"
		private val VIMEO_BASE_URI = "vimeo://app.vimeo.com"

		/**
		 * Returns false unless the path starts with /videos/ and the installed Vimeo app's version
		 * code is at least 48, so the caller can fall back to posting the link.
		 */
		fun showVideoWithUri(context: Context, videoUriPath: String): Boolean {
			if (videoUriPath.startsWith(VIMEO_VIDEO_URI_PREFIX)) {
				if (canHandleVideoDeeplink(context)) {
					context.startActivity(
						Intent(
							Intent.ACTION_VIEW,
							Uri.parse(VIMEO_BASE_URI + videoUriPath)
						)
					)
					return true
				}
			}
			return false
		}

		fun canHandleVideoDeeplink(context: Context): Boolean {
			return vimeoAppVersion(context) >= VERSION_CODE_DEEP_LINK_VIDEO
		}

		fun isVimeoAppInstalled(context: Context): Boolean {
			val pm = context.packageManager
			try {
				pm.getPackageInfo(VIMEO_APP_PACKAGE, PackageManager.GET_ACTIVITIES)
				return true
			} catch (e: PackageManager.NameNotFoundException) {
				return false
			}

		}

		/**
		 * A missing app yields 0, which is always below the deep-link threshold.
		 */
		private fun vimeoAppVersion(context: Context): Int {
			return if (isVimeoAppInstalled(context)) {
				val pm = context.packageManager
				try {
					val info = pm.getPackageInfo(VIMEO_APP_PACKAGE, PackageManager.GET_ACTIVITIES)
					info.versionCode
				} catch (e: PackageManager.NameNotFoundException) {
					// shouldn't happen
					0
				}

			} else {
				0
			}
		}
	}

	override fun create() {
		bus = BusService.get(context)
		r = context.resources
		image.setOnDoubleTapListener(this)
		baseGreyColor = ContextCompat.getColor(context, R.color.txt_greyed)
		loadingDrawable = CenteredDrawable(r.getDrawable(R.drawable.photoview_photo_loading))
		errorDrawable = CenteredDrawable(r.getDrawable(R.drawable.photoview_photo_retry))

		// Alpha 0 until bind() sets a per-URL value.
		loadingDrawable.setBackgroundColor(baseGreyColor, 0)
		image.setImageDrawable(loadingDrawable)
	}

	override fun bind(_rawData: SectionImage?, position: Int) {
		// A null item leaves the view as it is.
		var rawData: SectionImage = _rawData ?: return
		if (rawData.contentWidth > 0) {

			var url: String? = rawData.imageUrl

			// Adds a width query, e.g. contentWidth 720 gives "...?w=720".
			if ("contentful" == rawData.subtype && rawData.contentWidth > 0) {
				val uri = Uri.parse(url)
					.buildUpon()
					.appendQueryParameter("w", rawData.contentWidth.toString())
					.build()
				url = uri.toString()
			}

			var hasDimension: Boolean
			// Reading the dimensions may throw; the error is reported and the item is treated as
			// having no dimensions.
			try {
				hasDimension = rawData.width > 0 && rawData.height > 0
			} catch (t: Throwable) {
				App.delegate().onSafeCalled(t)
				hasDimension = false
			}

			// Explicit dimensions win; otherwise the size recorded by an earlier ImgTransformation
			// for the same URL is used, if any.
			val info: ImgInfo? = when {
				hasDimension -> ImgInfo(rawData.width, rawData.height)
				!TextUtils.isEmpty(url) -> ImgTransformation.map[url]
				else -> null
			}

			val isGif = url != null && (url.endsWith(".gif") || url.contains(".gif?"))

			videoButton.visibility = if (rawData.isVideo()) View.VISIBLE else View.GONE

			// Only items with explicit dimensions qualify, so info holds those sizes: with
			// contentWidth 1000, a 300-wide image is under 400 and is shown doubled at 600.
			var needFitScale = rawData.contentWidth > 0 && hasDimension
			needFitScale =
				needFitScale && info != null && info.width < rawData.contentWidth * 0.4f

			val layoutParams = image.layoutParams
			// Icons keep their own size; small images are doubled; otherwise the width matches the
			// content and the height follows the ratio, or the view wraps its content.
			if (rawData.vcIcon != null) {
				if (info != null) {
					layoutParams.height = info.height
					layoutParams.width = info.width
				}
			} else if (needFitScale) {
				if (info != null) {
					layoutParams.height = info.height * 2
					layoutParams.width = info.width * 2
				}
			} else if (info != null && rawData.contentWidth > 0) {
				// E.g. ratio 0.75 and contentWidth 1000 give 750 x 1000.
				layoutParams.height = Math.round(info.ratio * rawData.contentWidth)
				layoutParams.width = rawData.contentWidth
			} else {
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
			}

			val alphaGreying = rawData.imageUrl.asAlphaValue()
			loadingDrawable.setBackgroundColor(baseGreyColor, alphaGreying)

			// With nothing to load, only the layout and background change.
			if (url.isNullOrBlank() && rawData.vcIcon == null) return

			// Cancels any Picasso or GIF load still pending for this recycled view, so a stale
			// result cannot land here.
			Picasso.get().cancelRequest(image)
			App.delegate().cancelGif(image)

			if (rawData.vcIcon != null) {
				image.setImageDrawable(
					VectorDrawableCompat.create(
						context.resources,
						rawData.vcIcon!!,
						context.theme
					)
				)
			} else {


				// A GIF goes to the GIF loader only when its dimensions are known; otherwise it
				// falls through to Picasso.
				if (isGif && hasDimension && !url.isNullOrBlank()) {
					App.delegate().loadGif(image, url, loadingDrawable)
				} else if (needFitScale && !url.isNullOrBlank()) {
					// Decodes at the exact small size; needFitScale guarantees info is not null
					// here.
					Picasso.get().load(url)
						.tag(ConstantsBase.PICASSO_TAG)
						.config(ConstantsBase.BITMAP_CONFIG)
						.placeholder(loadingDrawable)
						.error(errorDrawable.setBackgroundColor(baseGreyColor, alphaGreying)!!)
						.resize(info!!.width, info.height)
						.into(image)

				} else if (!url.isNullOrBlank()) {

					// A target height of 0 keeps the aspect ratio at the content width, and the
					// transformation records the real size for later binds.
					Picasso.get().load(url)
						.tag(ConstantsBase.PICASSO_TAG)
						.config(ConstantsBase.BITMAP_CONFIG)
						.placeholder(loadingDrawable)
						.error(errorDrawable.setBackgroundColor(baseGreyColor, alphaGreying)!!)
						.resize(rawData.contentWidth, 0)
						.transform(ImgTransformation(url, hasDimension))
						.into(image)
				}
			}
		}
	}

	override fun onTap(v: AdvImageView) {
		val current = image.drawable
		// Identity checks against the holder's own drawables: taps do nothing while the image is
		// loading.
		if (current == loadingDrawable) return
		if (current == errorDrawable) {
			try {
				// Rebinding retries the failed load.
				bind(getData(), dataPosition)
			} catch (t: Throwable) {
				App.delegate().onSafeCalled(t)
			}

			return
		}

		try {
			val cta = getData().cta
			var showedVimeoVideo = false

			if (cta.isVimeoLink()) {
				val id = cta.toVimeoID()
				showedVimeoVideo = Vimeo.showVideoWithUri(
					context,
					Vimeo.VIMEO_VIDEO_URI_PREFIX + id
				)
			}

			// Falls back to posting the link when Vimeo did not open it or it is not a Vimeo link.
			if (!showedVimeoVideo && cta != null && bus != null)
				bus!!.post(Linkify.Entity(0, 0, cta, cta, 2))
		} catch (t: Throwable) {
			App.delegate().onSafeCalled(t)
		}

	}

	override fun onDoubleTap(v: AdvImageView) {

	}

	companion object : HolderLayoutId {
		override val layoutId: Int
			get() = R.layout.view_blog_image
	}
}
