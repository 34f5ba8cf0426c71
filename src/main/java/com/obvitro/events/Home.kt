/*
 * Describes one interaction with a home block (a tap, a tap without dismiss, a dismiss or an
 * impression) built from a list holder. Each companion factory reads the holder's data, position
 * and context, and gets the screen, page name and scope name through the app delegate and context
 * helpers. The block's cta is parsed into a Uri once, when the object is built. Failures are
 * reported to App.delegate().onSafeCalled and replaced with null, false or an empty path.
 */
package com.obvitro.events

import android.net.Uri
import com.obvitro.base.App
import com.obvitro.extensions.getScopeName
import com.obvitro.extensions.param
import com.obvitro.extensions.uriAsPath
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.sdk.BlockWrapper

data class Home(
    val blockWrapper: BlockWrapper,
    val action: Int,
    val position: Int,
    val screen: String,
    val pageId: String,
    val viewId: Int? = null,
    val scopeName: String
) {

    companion object {

        /**
         * Action codes stored in action. The dismiss and impression factories leave viewId null.
         */
        const val ACTION_CTA = 0
        const val ACTION_DISMISS = 1
        const val ACTION_IMPRESS = 2
        const val ACTION_CTA_NO_DISMISS = 3

        fun cta(holder: GenericHolder<BlockWrapper>, viewId: Int?): Home = Home(
            blockWrapper = holder.data,
            action = ACTION_CTA,
            position = holder.dataPosition,
            screen = App.delegate().currentPageFromContext(holder.context),
            pageId = holder.context.pageName(),
            viewId = viewId,
            scopeName = holder.context.getScopeName()
        )

        fun ctaNoDismiss(holder: GenericHolder<BlockWrapper>, viewId: Int?): Home = Home(
            blockWrapper = holder.data,
            action = ACTION_CTA_NO_DISMISS,
            position = holder.dataPosition,
            screen = App.delegate().currentPageFromContext(holder.context),
            pageId = holder.context.pageName(),
            viewId = viewId,
            scopeName = holder.context.getScopeName()
        )

        fun dismiss(holder: GenericHolder<BlockWrapper>): Home = Home(
            blockWrapper = holder.data,
            action = ACTION_DISMISS,
            position = holder.dataPosition,
            screen = App.delegate().currentPageFromContext(holder.context),
            pageId = holder.context.pageName(),
            scopeName = holder.context.getScopeName()
        )

        fun impression(holder: GenericHolder<BlockWrapper>): Home = Home(
            blockWrapper = holder.data,
            action = ACTION_IMPRESS,
            position = holder.dataPosition,
            screen = App.delegate().currentPageFromContext(holder.context),
            pageId = holder.context.pageName(),
            scopeName = holder.context.getScopeName()
        )
    }

    val path: String?
        get() = uri?.path

    val cardId: String
        get() = blockWrapper.blockItem.id

    /**
     * Turns the cta into a path, using an empty string when the conversion throws or returns null,
     * then adds cardId as a parameter through param.
     */
    fun pathWithCard() = (try {
        blockWrapper.blockItem.cta.uriAsPath()
    } catch (ignore: Throwable) {
        App.delegate().onSafeCalled(ignore)
        null
    } ?: "").param("cardId", cardId)

    /**
     * Only checks the host suffix, so any host ending in "obvitro.com" counts; a missing host gives
     * false.
     */
    fun isInternalLink(): Boolean = try {
        uri?.host?.endsWith("obvitro.com") ?: false
    } catch (ignore: Throwable) {
        App.delegate().onSafeCalled(ignore)
        false
    }

    /**
     * Parsed once at construction from the cta. path and isInternalLink read it, so a parse
     * failure gives a null path and false.
     */
    val uri: Uri? = try {
        Uri.parse(blockWrapper.blockItem.cta)
    } catch (ignore: Throwable) {
        App.delegate().onSafeCalled(ignore)
        null
    }

    val isHideOnTap: Boolean = blockWrapper.blockItem.hideOnTap

    /**
     * True only when viewId matches one of the three cta view ids. A null viewId, as from dismiss
     * and impression, gives false.
     */
    val isButtonTap: Boolean = try {
        listOf(R.id.btn_cta, R.id.txt_cta, R.id.txt_cta_arrow)
            .contains(viewId)
    } catch (ignore: Throwable) {
        App.delegate().onSafeCalled(ignore)
        false
    }
}
