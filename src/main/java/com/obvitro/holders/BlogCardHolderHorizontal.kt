/*
 * Binds a blog entry into a horizontal card with category, draft label, title, a size-capped
 * image, reading time and authors. Before filling the fields it sets the right margin, so only the
 * card judged last gets no spacing. Whether a card is last comes from an item count fetched
 * through the context's getSystemService call and compared with the adapter position.
 */
package com.obvitro.holders

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvitro.base.App
import com.obvitro.deviceinfo.DeviceInfo
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.extensions.titlePretty
import com.obvitro.features.base.R
import com.obvitro.holdem.LibraryHolder
import com.obvitro.sdk.NativeBlog
import com.obvitro.sdk.Utils

@LibraryHolder
class BlogCardHolderHorizontal(itemView: View) : BlogCardHolder(itemView) {

    /**
     * add spacing between items except last one
     */
    fun setLast(isLast: Boolean) {
        // Only RecyclerView layout params are changed; other or missing params leave the margin
        // untouched.
        itemView.layoutParams?.let {
            when (it) {
                is RecyclerView.LayoutParams -> {
                    it.rightMargin = if (isLast) 0 else App.the().resources.getDimensionPixelSize(R.dimen.blog_card_spacing)
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    override fun bind(item: NativeBlog?, position: Int) {
        if (item == null) return

        // Elvis binds tighter than ==, so the count, or -1 if none, is compared with position + 1.
        // A count of 5 at position 4 marks the card as last. With no count, no card is ever last.
        setLast(context.getSystemService("itemCount") as Int? ?: -1 == (adapterPosition + 1))

        category.text = item.category
        draftLabel.visibility = if (item.draft) View.VISIBLE else View.GONE
        subtitle.text = item.titlePretty()

        val widthPixels = DeviceInfo.get(context).widthPixels
        val heightPixels = App.the().resources.getDimensionPixelSize(R.dimen.blog_card_height)

        // cap the requested image size
        val picassoMaxSize = 4096
        val width = if (widthPixels > picassoMaxSize) picassoMaxSize else widthPixels
        val height = if (heightPixels > picassoMaxSize) picassoMaxSize else heightPixels

        // Without a fileId the raw image URL is used; otherwise a thumbnail path sized to the
        // capped width is used.
        val image = if (TextUtils.isEmpty(item.fileId)) item.imageUrl else Utils.getThumbnailPathByWidth(width, item.fileId)
        picassoLoad(image, width, height)

        val resources = itemView.resources
        readingTime.visibility = if (item.readingTime > 0) View.VISIBLE else View.GONE
        // The plural text is set even when the view is hidden for a zero reading time.
        readingTime.text = resources.getQuantityString(R.plurals.min_read, item.readingTime, item.readingTime)

        // The author text is cleared first, so a recycled holder shows no stale authors when the
        // list is null.
        author.text = ""
        item.authors?.let {
            author.text = resources.getString(R.string.blog_by, it.joinToString(", "))
        }
    }

    val author: TextView by bindView(R.id.card_header_author)

    val readingTime: TextView by bindView(R.id.card_header_reading_time)

    companion object : HolderLayoutId {
        override val layoutId: Int = R.layout.card_blog_horizontal
    }
}
