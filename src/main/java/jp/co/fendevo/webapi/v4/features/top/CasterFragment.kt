package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.view.View
import app.ui.items.CasterItem
import app.ui.items.SpacerItem3
import com.mikepenz.fastadapter.IItem
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.model.CasterListEntity

/**
 * The "cast" page of the Home tab: the casters, paged as the list is scrolled to its end. A tap
 * opens the caster's detail page through HomeFragment.openCaster.
 */
class CasterFragment : HomeListPageFragment() {

    private var shown = 0
    private var more = true

    // Another page is asked for only while the last one added casters.
    override val hasMore get() = more

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectCaster(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe(viewModel.casterListData, ::render)
        if (itemAdapter.adapterItemCount == 0) load(1)
    }

    override fun onItemClick(item: IItem<*>) {
        if (item is CasterItem) (parentFragment as? HomeFragment)?.openCaster(item.data.casterId)
    }

    override fun onResume() {
        super.onResume()
        logEvent("view_home_cast_list")
    }

    override fun request(page: Int) {
        if (page == 1) shown = 0
        viewModel.refreshCasterList(page)
    }

    /** The view model holds every page loaded so far, so the list is replaced whole. */
    private fun render(casters: ArrayList<CasterListEntity.Caster>) {
        val items = mutableListOf<IItem<*>>()
        more = casters.size > shown
        shown = casters.size
        casters.forEach { items += CasterItem(it) }
        if (items.isNotEmpty()) items += SpacerItem3()
        itemAdapter.set(items)
        hideProgress()
    }
}
