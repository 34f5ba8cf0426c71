/*
 * Shows a suggested topic row with its name, where the current search query is highlighted, and a
 * formatted photo count. A click on the row posts an upload tap event that carries the bound
 * topic.
 */
package com.obvitro.holders

import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.cybetor.obvitro.plus.R
import com.cybetor.obvitro.plus.bus.OnTap
import com.cybetor.obvitro.plus.utils.FormatUtils
import com.obvitro.bus.BusService
import com.obvitro.extensions.lightWith
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.Layout
import com.obvitro.sdk.Topic
import com.obvitro.ui.decorator.TagsSuggestedDecorator
import com.squareup.otto.Bus
import java.io.Serializable

@Layout(R.layout.topic_row)
class TopicHolder(itemView: View) : GenericHolder<Topic>(itemView) {

    @BindView(R.id.tag_name)
    lateinit var tagName: TextView

    @BindView(R.id.tag_count)
    lateinit var tagCount: TextView

    internal var bus: Bus? = null

    override fun create() {
        // ButterKnife binds tagName and tagCount here, so they can't be used until create has run.
        ButterKnife.bind(this, itemView)
        bus = BusService.get(context)

        itemView.setOnClickListener {
            // data is read at click time, so the event carries the topic bound then; the cast
            // needs the Topic to be Serializable.
            bus?.post(OnTap.Upload(4, itemView, null, null).setData(data as Serializable))
        }
    }

    override fun bind(topic: Topic, position: Int) {
        // The query is looked up through getSystemService with the decorator's key, and the cast
        // throws if that lookup returns null or a non-String.
        val query = context.getSystemService(TagsSuggestedDecorator.CURRENT_QUERY) as String
        val name = topic.name

        tagName.text = name.lightWith(query)
        tagCount.text = FormatUtils.formatLongNumber(topic.totalPhotos)
    }
}
