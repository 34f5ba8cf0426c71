/*
 * Builds and fills the collapsing header of a lightbox screen. It inflates the header, sizes it
 * for the status bar and device type, keeps the title and photo count in step with stored lightbox
 * data, and picks a backdrop from the coordinated photo list. onTakeView subscribes to storage and
 * posts text updates through a coroutine scope borrowed from a sibling decorator. Updates that
 * arrive before onHeaderCreated change no text, because the view fields are still null. onDropView
 * unsubscribes and clears the view references.
 */
package com.obvitro.ui.decorator

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cybetor.obvitro.plus.storage.LightboxStorage
import com.cybetor.obvitro.plus.utils.FormatUtils
import com.cybetor.obvitro.plus.utils.NSFW
import com.obvitro.base.App
import com.obvitro.base.ConstantsBase
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.extensions.getDp
import com.obvitro.extensions.subscribeAndGet
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericAdapter
import com.obvitro.recyclerviewtools.adapter.WrapAdapter
import com.obvitro.sdk.Photo
import com.obvitro.sdk.Utils
import com.obvitro.storage.Storage
import com.obvitro.ui.view.AdvImageView
import com.google.android.material.appbar.AppBarLayout
import com.squareup.picasso.Picasso

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LightboxHeaderDecorator : Deco(), Deco.DataCoordinatorDecorator, Deco.HeaderInstigator {

    // Data Deco
    val lightboxId: String by routerId()
    /**
     * Kept so onDropView can unsubscribe with the same object; null while there is no
     * subscription.
     */
    var sub: Storage.Subscription? = null

    // Header Deco
    var backdrop: AdvImageView? = null
    /**
     * Set only once, from the last photo of the first non-empty list. onDropView does not reset
     * it, so later lists never replace it.
     */
    var coverPhoto: Photo? = null

    // Page 0
    var txtTitle: TextView? = null
    var txtPhotos: TextView? = null

    // the coroutine scope provided by a sibling decorator
    val decoratorScope: CoroutineScope by lazy {
        // Resolved on first use inside the storage callback; the cast throws if no sibling
        // decorator is a CoroutineScope.
        getDecorators()
            .getFirstDecoratorOfType(CoroutineScope::class.java) as CoroutineScope
    }

    override fun onTakeView(view: View?, savedInstanceState: Bundle?) {
        // Each lightbox update sets the title, passes it on to the other decorators through
        // onNewTitle, and sets the formatted photo count.
        sub = LightboxStorage.instance.subscribeAndGet(lightboxId) { lightbox ->
            decoratorScope.launch {
                txtTitle?.text = lightbox.name
                getDecorators().onNewTitle(lightbox.name)
                // The count and the label are joined with one space, giving the formatted number
                // followed by the photos label.
                txtPhotos?.text = "${FormatUtils.formatLongNumber(lightbox.totalPhotos)} ${App.the().resources.getString(R.string.label_photos)}"
            }
        }
    }

    override fun getHeaderViewLayoutId() : Int = R.layout.view_lightbox;

    override fun onHeaderCreated(root: View, appBarLayout: AppBarLayout?) {
        // The non-null assertions throw if the header layout lacks these ids.
        val stubButtons = root.findViewById<ViewStub>(R.id.header_buttons)!!
        stubButtons.layoutResource = R.layout.view_header_buttons
        stubButtons.inflate()

        val container = root.findViewById<FrameLayout>(R.id.title_subtitle_container)!!
        backdrop = root.findViewById(R.id.backdrop)

        val header0 = root.findViewById<LinearLayout>(R.id.header_page_1)!!
        txtTitle = root.findViewById(R.id.txt_title)
        txtPhotos = root.findViewById(R.id.txt_photos)

        val statusBarHeight = DeviceInfo.get(root).statusBarHeight

        val lpBackdrop = backdrop!!.layoutParams
        // Makes the backdrop taller by the status bar height so it reaches under the bar; for
        // example, 200px plus 24px gives 224px.
        lpBackdrop.height += statusBarHeight

        // On phones page 1 is centred with no top margin; on other devices it is pushed down by
        // 96dp plus the status bar height.
        if (DeviceInfo.get(root).isPhone) {
            (header0.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            header0.gravity = Gravity.CENTER
        } else {
            (header0.layoutParams as ViewGroup.MarginLayoutParams).topMargin = getDp(6 * 16) + statusBarHeight
        }

        (container.layoutParams as FrameLayout.LayoutParams).bottomMargin = 0

        backdrop?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val backdrop = v as AdvImageView
                // Removes itself after the first layout, so the backdrop loads once, once it has a
                // real width and height.
                v.removeOnLayoutChangeListener(this)
                setBackdrop(backdrop, coverPhoto)
            }
        })
    }

    override fun setupRecycler(recycler: RecyclerView?, adapterW: WrapAdapter?, adapterU: GenericAdapter?) {
        if (recycler != null) {
            recycler.setPadding(0, recycler.resources.getDimensionPixelSize(R.dimen.user_album_list_divider_height), 0, 0)
            recycler.clipToPadding = false
        }
    }

    override fun onCoordinatedData(data: Any?) {
        if(data == null)return
        // data must be a List whose last element is a Photo, or the casts throw.
        val photos = data as List<*>
        if(coverPhoto == null && photos.isNotEmpty()) {
            coverPhoto = photos.last() as Photo
            setBackdrop(backdrop, coverPhoto)
        }
    }

    fun setBackdrop(targetView: ImageView?, photo: Photo?) {
        if(targetView == null) return

        val w = targetView.width
        val h = targetView.height

        // Falls back to the primary colour when there is no photo, the photo is not judged safe,
        // or the view has not been measured yet.
        if(photo != null && NSFW.isSafe(photo) && w > 0 && h > 0) {
            // The thumbnail is chosen by view width, then resized and centre-cropped to exactly w
            // by h.
            val pathToSize = Utils.getThumbnailPathByWidth(w, photo.file_id)

            Picasso.get()
                .load(pathToSize)
                .tag(ConstantsBase.PICASSO_TAG)
                .resize(w, h)
                .centerCrop()
                .placeholder(R.color.colorPrimary)
                .error(R.color.colorPrimary)
                .into(targetView)
        } else targetView.setImageResource(R.color.colorPrimary)
    }

    override fun onDropView(view: View?) {
        // Unsubscribes with the same lightbox id used to subscribe.
        sub?.apply { LightboxStorage.instance.unsubscribe(lightboxId, this) }
        sub = null
        backdrop = null
        txtPhotos = null
        txtTitle = null
    }
}
