/*
 * Installs a FooterFactory on the wrap adapter during recycler setup and toggles the footer's
 * spinner from progress callbacks.
 */
package com.obvitro.ui.decorator

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obvitro.holdem.GenericAdapter
import com.obvitro.recyclerviewtools.adapter.WrapAdapter

class FooterInstigator : Deco(), Deco.FooterInstigator, Deco.ProgressBackDecorator {
    private var footerFactory: WrapAdapter.ViewFactory? = null

    /**
     * Clearing the factory makes getFooter return null and onProgressBack do nothing until
     * setupRecycler runs again.
     */
    override fun onDropView(view: View?) {
        footerFactory = null
    }

    /**
     * A new factory is created on each setup, so getFooter follows the latest adapter.
     */
    override fun setupRecycler(recyclerView: RecyclerView?, wrapAdapter: WrapAdapter?, potatoAdapter: GenericAdapter?) {
        footerFactory = FooterFactory()
        wrapAdapter?.addFooterFactory(footerFactory)
    }

    override fun getFooter(): View? {
        return footerFactory?.last
    }

    override fun onProgressBack(source: Any, ongoing: Boolean) {
        footerFactory?.last?.visibility = if (ongoing) View.VISIBLE else View.GONE
    }
}
