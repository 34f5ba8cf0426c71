/*
 * Shows a blog section's author header with avatar, full name, handle and a follow toggle, wrapped
 * in a full-width divider layout. create runs once to get the bus, build the placeholder and wire
 * both tap handlers. bind fills the views from each SectionUser. The tap handlers read the
 * currently bound data and post events on the bus.
 */
package com.obvitro.holders

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder
import com.obvitro.base.App
import com.obvitro.blog.SectionUser
import com.obvitro.bus.BusService
import com.obvitro.events.OnTapNativeBlog
import com.obvitro.events.OnTapUser
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.extensions.setOnTap
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.ui.view.CollapsibleButton
import com.obvitro.util.setHeaderAvatar
import com.squareup.otto.Bus

@LibraryHolder
class SectionUserHolder(itemView: View) : GenericHolder<SectionUser>(itemView) {

    companion object : HolderLayoutId {
        override val layoutId: Int = R.layout.card_header_blog
        override val layoutWrapperId = R.layout.recycler_item_divider_full
    }

    val avatar by bindView<ImageView>(R.id.contender_avatar)
    val fullname by bindView<TextView>(R.id.contender_fullname)
    val nickname by bindView<TextView>(R.id.contender_nickname)
    val userFrame by bindView<View>(R.id.contender_user_frame)
    val follow by bindView<CollapsibleButton>(R.id.card_header_follow_button)
    /**
     * Built once in create and reused by every bind, so create must run before bind.
     */
    lateinit var circlePlaceholder: CirclePlaceholder

    internal var bus: Bus? = null

    override fun create() {
        bus = BusService.get(context)
        circlePlaceholder = CirclePlaceholder()
        // The placeholder is shown until bind sets the user's avatar.
        avatar.setImageDrawable(circlePlaceholder.setAlpha("empty"))
        userFrame.setOnTap { onUserTap(it) }
        follow.setOnTap { onTapFollow(it) }
    }

    @SuppressLint("SetTextI18n")
    override fun bind(data: SectionUser?, position: Int) {
        // A null item returns early, so the views keep whatever the previous bind set.
        data ?: return
        setHeaderAvatar(data.user, avatar, circlePlaceholder)
        fullname.text = data.user.fullname
        nickname.text = "@" + data.user.nickname
        follow.setState(data.user.following)
    }

    fun onUserTap(v: View) {
        // Posts the bound user with the tapped view and code 2; nothing is posted while bus is
        // null.
        bus?.post(OnTapNativeBlog(data.user, v, 2))
    }

    fun onTapFollow(view: View) {
        try {
            data.user.run {
                // Flips the user's following flag in place and posts the new value, e.g. a user
                // not yet followed becomes followed and the event carries true.
                val following = !this.following
                this.following = !this.following
                bus?.post(OnTapUser.Follow(this, view, following))
            }
        } catch (e: Throwable) {
            // Any Throwable from the toggle or post goes to the app delegate instead of escaping
            // the tap listener.
            App.delegate().onSafeCalled(e)
        }
    }
}
