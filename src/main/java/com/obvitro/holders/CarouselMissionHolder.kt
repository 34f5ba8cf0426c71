/*
 * Binds a carousel card for a mission block by taking a Mission2 out of a BlockContentWrapper,
 * filling the text views and loading the logo and backdrop with Picasso. create() must run before
 * bind(), because bind() reads the lateinit r and errorDrawable and the cardWidth that create()
 * sets. A tap on the backdrop turns the Mission2 into a legacy Mission with asMission. It stores
 * that Mission in MissionsStorage if its id is absent, then posts the tap and home events on the
 * bus. Impression checks go to the block impression helpers.
 */
package com.obvitro.holders

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cybetor.obvitro.plus.drawables.CenteredDrawable
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder
import com.cybetor.obvitro.plus.storage.MissionsStorage
import com.cybetor.obvitro.plus.utils.CircleTransform
import com.obvitro.base.App
import com.obvitro.base.ConstantsBase
import com.obvitro.base.materialTap
import com.obvitro.bus.BusService
import com.obvitro.events.HomeElement
import com.obvitro.events.OnTapMission
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.asAlphaValueWithBounds
import com.obvitro.extensions.bindView
import com.obvitro.extensions.dp
import com.obvitro.extensions.setOnTap
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.holdem.SubType
import com.obvitro.sdk.BlockContentWrapper
import com.obvitro.sdk.Mission
import com.obvitro.sdk.Mission2
import com.obvitro.sdk.Album
import com.obvitro.sdk.Utils
import com.obvitro.ui.decorator.hasBlockImpression
import com.obvitro.ui.decorator.markBlockImpression
import com.obvitro.ui.util.MissionPrettyTime
import com.obvitro.ui.view.AdvImageView
import com.obvitro.util.Impressionist
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference
import java.util.Date

@LibraryHolder
@SubType("MISSION")
class CarouselMissionHolder(itemView: View) : GenericHolder<BlockContentWrapper>(itemView), Impressionist {

    companion object : HolderLayoutId {
        override val layoutId = R.layout.card_mission_carousel
        val HEIGHT = 336.dp
    }

    val logo: ImageView by bindView(R.id.mission_logo)
    val backdrop: AdvImageView by bindView(R.id.backdrop)
    val backdropOverlay: View by bindView(R.id.backdrop_overlay)
    val title: TextView by bindView(R.id.mission_title)
    val host: TextView by bindView(R.id.mission_host)
    val status: TextView by bindView(R.id.mission_status)
    val time: TextView by bindView(R.id.mission_time)
    val space: View by bindView(R.id.space)

    /**
     * One drawable is reused on every bind; its grey is reset from each backdrop url before
     * loading.
     */
    val placeholderDrawable = ColorDrawable()
    lateinit var errorDrawable: CenteredDrawable
    val avatarPlaceholderDrawable = CirclePlaceholder()

    var baseGreyColor: Int = 0
    var cardWidth: Int = 0
    lateinit var r: Resources

    /**
     * Runs once per holder, before any bind, and caches resources, the card width and the tap
     * listener.
     */
    override fun create() {
        errorDrawable =
            CenteredDrawable(App.the().resources.getDrawable(R.drawable.photoview_photo_retry))
        baseGreyColor = ContextCompat.getColor(App.the(), R.color.txt_greyed)
        r = context.resources
        cardWidth = r.getDimensionPixelSize(R.dimen.mission_card_width)
        backdrop.setOnTap { onBackdropTap(it) }
    }

    override fun bind(item: BlockContentWrapper?, position: Int) {
        if (item == null) return
        // Null items and content of any other type return here without touching the views.
        val mission = (item.content.data as? Mission2) ?: return

        avatarPlaceholderDrawable.setAlphaWithBounds(mission.brandLogoUrl)
        Picasso.get()
            .load(mission.brandLogoUrl)
            .tag(ConstantsBase.PICASSO_TAG)
            .placeholder(avatarPlaceholderDrawable)
            .config(ConstantsBase.BITMAP_CONFIG)
            .transform(CircleTransform.get())
            .fit()
            .centerCrop()
            .into(logo)

        title.text = mission.missionTitle
        host.text = mission.partnerName

        // COMPLETED and SELECTING_WINNERS show fixed strings. The three running states show the
        // trimmed prizeTitle, or an empty string when it is null. Any other status shows an empty
        // string.
        status.text = if (mission.status == "COMPLETED") {
            r.getText(R.string.check_out_the_winners)
        } else if (mission.status == "SELECTING_WINNERS") {
            r.getText(R.string.winners_comming_soon)
        } else if (mission.status in listOf("RUNNING", "IN_PREPARATION", "READY_TO_LAUNCH")) {
            mission.prizeTitle?.trim() ?: ""
        } else {
            ""
        }

        val now = System.currentTimeMillis()
        // endDate is in milliseconds, as DateParser gives it. A mission whose end equals the
        // current time counts as expired.
        val isExpired = mission.endDate - now <= 0
        time.text = if (isExpired) {
            r.getString(R.string.expired)
        } else {
            // A new formatter is built on each bind that reaches this branch.
            val dateFormat = MissionPrettyTime()
            dateFormat.format(Date(mission.endDate))
        }

        // The dimming overlay appears only for the two states in which the mission has ended.
        backdropOverlay.visibility =
            if (mission.status in listOf("COMPLETED", "SELECTING_WINNERS")) View.VISIBLE else View.GONE
        // Only the last card in the carousel drops its trailing spacer.
        if (item.isLast) {
            space.visibility = View.GONE
        } else if (!item.isLast) {
            space.visibility = View.VISIBLE
        }

        // Reading file_id can throw. The throwable is reported through onSafeCalled and bind
        // returns before loading the backdrop, which also happens when file_id is null.
        val bgImage = try {
            mission.backgroundImage.file_id
        } catch (e: Throwable) {
            App.delegate().onSafeCalled(e)
            null
        } ?: return
        // The url is derived from cardWidth, so the card width fixes which thumbnail is requested.
        val url = Utils.getThumbnailPathByWidth(cardWidth, bgImage)
        // The same url always gives the same alpha, so a card gets a steady grey placeholder, and
        // the error drawable is tinted from baseGreyColor with that alpha.
        val alpha = url.asAlphaValueWithBounds()
        placeholderDrawable.color = Color.rgb(alpha, alpha, alpha)
        Picasso.get()
            .load(url)
            .tag(ConstantsBase.PICASSO_TAG)
            .config(ConstantsBase.BITMAP_CONFIG)
            .placeholder(placeholderDrawable)
            .error(errorDrawable.setBackgroundColor(baseGreyColor, alpha))
            .fit()
            .centerCrop()
            .into(backdrop)

    }

    fun onBackdropTap(view: View) {
        // Reads the item that bind last received. If it is not a Mission2, the tap is ignored.
        val mm = data?.content?.data as? Mission2 ?: return
        val mission = mm.asMission()

        val missionDataStorage = MissionsStorage.getInstance()
        // A Mission already stored under this id is kept and not replaced.
        if (missionDataStorage.get(mission.id) == null) {
            missionDataStorage.retain(mission)
        }

        // the tap callback runs later, so don't hold the holder strongly
        val weakThis = WeakReference(this)

        materialTap {
            val holder = weakThis.get() ?: return@materialTap
            // If no bus is found for the context, nothing is posted.
            BusService.get(holder.context)?.apply {
                post(
                    OnTapMission(mission, holder.backdrop, 1)
                        .addTransition(holder.backdrop)
                )
                post(HomeElement.from(data!!, context))
            }
        }
    }

    override fun wasImpressed() = hasBlockImpression()
    override fun onImpressed() = markBlockImpression()
}

/**
 * Copies Mission2 fields into a new legacy Mission. The Mission id and its album id both come from
 * albumId. Brief and recap both take description. For example, status IN_PREPARATION becomes OPEN
 * and SELECTING_WINNERS becomes EXPIRED.
 */
fun Mission2.asMission(): Mission {
    val mission = Mission()
    mission.id = albumId
    mission.title = missionTitle
    mission.partnerName = partnerName
    mission.startdate = startDate
    mission.deadline = endDate
    mission.prize = prizeDescription
    mission.prizeCaption = prizeTitle
    mission.terms = tosLink
    mission.brief = description
    mission.recap = description
    // The url is built from the Mission2 id, not from albumId.
    mission.url = "https://www.photo-site.example/m/" + id
    mission.thumbUrl = brandLogoUrl
    mission.headerPhoto = backgroundImage
    mission.album = Album().apply {
        id = albumId
    }
    // map the new mission states onto the legacy status values
    mission.status = when (status) {
        "RUNNING", "READY_TO_LAUNCH", "IN_PREPARATION" -> "OPEN"
        "COMPLETED" -> "COMPLETED"
        else -> "EXPIRED"
    }
    mission.marketPhotos = marketOnly
    return mission
}
