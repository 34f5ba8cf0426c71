/*
 * Shows the signed-in account's avatar as a circular image, with a profile icon as placeholder.
 * onion builds a two-layer LayerDrawable and links it back to the avatar. loadSelf picks the
 * thumbnail URL and either hands it to Picasso, which answers through the Target callbacks, or
 * shows the placeholder. An AccountCallback registered at construction reruns loadSelf on account
 * changes until tearDown unregisters it.
 */
package com.obvitro.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.core.content.ContextCompat
import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.App
import com.cybetor.obvitro.plus.R
import com.obvitro.extensions.dp
import com.obvitro.extensions.safe
import com.obvitro.mjolnir.Account
import com.obvitro.ui.util.lollipopDrawableConstantState
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlinx.coroutines.CoroutineScope

class AvatarDrawable(size: Int, val scope: CoroutineScope) : CircleCoordsDrawable(size), Target {

    /**
     * Last URL requested, so a reload with an unchanged URL is skipped.
     */
    private var url: String? = null
    private var layerDrawable : LayerDrawable? = null
    private var callback: AccountCallback

    companion object {
        /**
         * Must match the placeholder's position in the layers array below.
         */
        private var PLACEHOLDER_INDEX = 1
        fun onion(context: Context, scope: CoroutineScope): Pair<Drawable, AvatarDrawable> {
            val size = 32.dp
            val upper = AvatarDrawable(size, scope)
            val bottom = ContextCompat.getDrawable(context, R.drawable.xml_ic_profile)!!
            // LayerDrawable draws index 0 first, so the placeholder at index 1 paints over the
            // avatar. That is why it is hidden once a bitmap loads.
            val layers = arrayOf(upper, DrawItDrawable(bottom))
            return LayerDrawable(layers).also { drawable ->
                drawable.setLayerInset(PLACEHOLDER_INDEX, 4.dp, 4.dp, 4.dp, 4.dp)
                upper.layerDrawable = drawable
            } to upper
        }
    }

    init { // style
        circleStyle(CircleCoordsDrawable.STYLE_CIRCUMSCRIBED)
        callback = AccountCallback(this)
        Account.registerListener(App.the(), callback)
    }

    /**
     * Must be called to stop preference changes from reaching this drawable.
     */
    fun tearDown() = safe {
        layerDrawable = null // release rev
        Account.unregisterListener(App.the(), callback)
    }

    fun loadSelf() {
        val newUrl = AccountUtils.account()
            ?.user
            ?.thumbUrl(size)

        // Also returns when both are null, so a missing account keeps the current state.
        if (url == newUrl) {
            // No change
            return
        }

        this.url = newUrl
        resetBitmapAndCoords()

        // load avatar
        val isPlaceholder =
            newUrl.isNullOrBlank()
                    || newUrl!!.startsWith("http://cdn.photoapp.example/thumb/placeholder.jpg/")

        // Picasso delivers the result to onBitmapLoaded or onBitmapFailed on this Target.
        if (!isPlaceholder) {
            Picasso.get().load(newUrl).into(this)
            return
        }

        placeholder()?.drawIt() // keep placeholder
    }

    private fun placeholder() : DrawItDrawable? {
        // Null before onion links the layer drawable and after tearDown clears it.
        return layerDrawable?.getDrawable(PLACEHOLDER_INDEX) as DrawItDrawable?
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
        // A null bitmap leaves the placeholder as it is.
        bitmap ?: return
        placeholder()?.dontDrawIt()
        bitmapAndCoords(bitmap, RectF(0f, 0f, 1f, 1f))
        invalidateSelf()
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        placeholder()?.drawIt()
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        placeholder()?.drawIt()
    }

    override fun getConstantState(): ConstantState? {
        return lollipopDrawableConstantState() ?: super.getConstantState()
    }
}
