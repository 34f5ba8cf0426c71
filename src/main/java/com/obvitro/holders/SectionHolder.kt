/*
 * Shows a section header row. bind sets its text from the section's string resource id and does
 * nothing for null data, and create has no setup to do.
 */
package com.obvitro.holders

import android.view.View
import android.widget.TextView
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.extensions.bindView
import com.obvitro.features.base.R
import com.obvitro.holdem.GenericHolder
import com.obvitro.holdem.LibraryHolder
import com.obvitro.sdk.Section

@LibraryHolder
open class SectionHolder : GenericHolder<Section> {

	/**
	 * Bound through bindView to R.id.section_text in the section_row layout.
	 */
	val sectionText: TextView by bindView(R.id.section_text)

	constructor(itemView: View) : super(itemView)

	companion object : HolderLayoutId {
		override val layoutId: Int = R.layout.section_row
	}

	override fun create() {}

	override fun bind(data: Section?, position: Int) {
		data ?: return

		sectionText.setText(data.resID)
	}
}
