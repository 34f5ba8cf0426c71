/*
 * A section header holder that supplies only its own row layout and inherits all binding from
 * SectionHolder.
 */
package com.obvitro.holders

import android.view.View
import com.cybetor.obvitro.plus.R
import com.obvitro.extensions.HolderLayoutId
import com.obvitro.holdem.LibraryHolder

@LibraryHolder
class MissionSectionHolder(itemView: View) : SectionHolder(itemView) {
    companion object : HolderLayoutId {
        override val layoutId = R.layout.mission_section_row
    }
}
