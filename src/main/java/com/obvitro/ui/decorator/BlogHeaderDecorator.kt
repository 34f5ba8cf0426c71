/*
 * Fills a blog header's backdrop image, title, category and subtitle from a SectionHeader that
 * arrives through the decorator data coordination. Data comes in through onCoordinatedData, which
 * stores it and calls onDataUpdate inside the CoroutineScopeDecorator's scope. onHeaderCreated
 * adds a one-time layout listener that calls onDataUpdate again once the backdrop has a size.
 * onDataUpdate does nothing until both the backdrop view and the header data exist, so data and
 * layout may arrive in either order.
 */
package com.obvitro.ui.decorator

import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.obvitro.base.App
import com.obvitro.base.ConstantsBase
import com.obvitro.blog.SectionHeader
import com.obvitro.extensions.bindView
import com.obvitro.features.base.R
import com.obvitro.sdk.Utils
import com.obvitro.ui.util.ArrayListWithData
import com.obvitro.ui.util.BitmapCache
import com.google.android.material.appbar.AppBarLayout
import com.squareup.picasso.Picasso

import kotlinx.coroutines.launch

class BlogHeaderDecorator : BindableDeco(), Deco.HeaderInstigator, Deco.DataCoordinatorDecorator {
    val backdrop by bindView<ImageView?>(this, R.id.backdrop)
    val time by bindView<TextView?>(this, R.id.mission_time)
    val photos by bindView<TextView?>(this, R.id.mission_photos)
    val category by bindView<TextView?>(this, R.id.category)
    val title by bindView<TextView?>(this, R.id.title)
    val subtitle by bindView<TextView?>(this, R.id.subtitle)

    /**
     * Looked up on the first launch; the non-null cast throws if the lookup yields null.
     */
    val decoratorScope by lazy {
        BindableDeco._getDecorators(this).getFirstDecoratorOfType(CoroutineScopeDecorator::class.java) as CoroutineScopeDecorator
    }

    private var headerData: SectionHeader? = null

    override fun getHeaderViewLayoutId(): Int {
        return R.layout.view_blog_header
    }

    override fun onHeaderCreated(root: View, appBarLayout: AppBarLayout) {
        backdrop?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removing the listener first makes it fire only on the first layout pass.
                v.removeOnLayoutChangeListener(this)

                v as ImageView
                // Now that the backdrop is measured, the image branch can size its Picasso
                // request.
                onDataUpdate()
            }
        })
    }

    override fun onTakeView(view: View, savedInstanceState: Bundle?) {
        super.onTakeView(view, savedInstanceState)

        // Drop the app bar elevation on older API levels
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            view.findViewById<View>(R.id.appbar)?.let { it ->
                if (it is AppBarLayout) {
                    // Clearing the state list animator keeps it from putting the elevation back
                    // after it is set to zero.
                    it.stateListAnimator = null
                    ViewCompat.setElevation(it, 0f)
                }
            }
        }
    }

    fun onDataUpdate() {
        val imageView = backdrop
        val headerData = headerData
        // Called from both the layout listener and the data path, so whichever comes first simply
        // returns here.
        if (imageView == null || headerData == null) {
            return
        }

        val blogPost = headerData.blogPost

        // A cached bitmap for the post wins over any network load.
        val bitmap = if (blogPost != null) BitmapCache.ofBlog().get(blogPost) else null

        if (bitmap != null) {
            imageView.setImageDrawable(BitmapDrawable(imageView.resources, bitmap))
        } else if (imageView.width > 0 && imageView.height > 0) {
            val width = imageView.width
            val height = imageView.height
            var url: String? = null
            // A fileId takes precedence over imageUrl; for a 1080-pixel-wide backdrop the
            // thumbnail path is chosen by that width.
            if (!TextUtils.isEmpty(headerData.fileId)) {
                url = Utils.getThumbnailPathByWidth(width, headerData.fileId)
            } else if (!TextUtils.isEmpty(headerData.imageUrl)) {
                url = headerData.imageUrl
            }
            if (!TextUtils.isEmpty(url)) {
                Picasso.get().load(url)
                        .tag(ConstantsBase.PICASSO_TAG)
                        .resize(width, height)
                        .centerCrop()
                        .placeholder(R.color.colorPrimary)
                        .error(R.color.colorPrimary)
                        .into(imageView)
            }
        } else {
            imageView.setImageResource(R.color.colorPrimary)
        }


        // The post's own title and category override the ones stored in the header.
        if (blogPost != null) {
            title?.text = blogPost.title
            category?.text = blogPost.category
        } else {
            title?.text = headerData.title
            category?.text = headerData.category
        }

        // Without an author the subtitle keeps whatever text it had before.
        val author = headerData.author ?: return
        val subtitleSb = StringBuilder().also {
            it.append(App.the().resources.getString(R.string.blog_by, author))

            // The quantity picks the plural form, so a reading time of 1 and one of 5 can use
            // different wordings.
            if (it.isNotEmpty() && headerData.readingTime != null) {
                it.append(" - ")

                val plurals = R.plurals.min_read
                val quantity = headerData.readingTime!!
                val string = App.the().resources.getQuantityString(plurals, quantity, headerData.readingTime)
                it.append(string)
            }
        }

        subtitle?.text = subtitleSb.toString()
    }

    override fun onCoordinatedData(data: Any?) {
        if (data !is ArrayListWithData<*, *>)
            return

        // The field write and the view update both run inside the decorator's coroutine scope.
        decoratorScope.launch {
            // Throws a ClassCastException if the list carries a non-null payload of another type.
            headerData = data.data as SectionHeader?
            onDataUpdate()
        }
    }
}
