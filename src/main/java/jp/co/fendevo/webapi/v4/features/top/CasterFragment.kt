package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import app.ui.items.CasterItem
import app.ui.items.SpacerItem3
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.model.CasterListEntity

/**
 * The "cast" page of the Home tab: the casters, paged as the list is scrolled to its end. A tap
 * opens the caster's detail page through HomeFragment.openCaster.
 */
class CasterFragment : BaseFragment() {

    override fun getLayoutResId() = R.layout.fragment_home_list

    private val viewModel: TopListViewModel by lazy { (parentFragment as HomeFragment).viewModel }

    private val itemAdapter = ItemAdapter<IItem<*>>()
    private var page = 1
    private var shown = 0
    private var more = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectCaster(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findFragmentView<RecyclerView>(R.id.list)?.setUpPagedList(itemAdapter, { item ->
            if (item is CasterItem) (parentFragment as? HomeFragment)?.openCaster(item.data.casterId)
        }) {
            // Another page is asked for only while the last one added casters.
            if (more) {
                viewModel.forceLoad = true
                load(page + 1)
            }
        }
        observe(viewModel.casterListData, ::render)
        viewModel.casterListData.value?.let { render(it) } ?: load(1)
    }

    override fun onResume() {
        super.onResume()
        logEvent("view_home_cast_list")
    }

    override fun onRefresh() {
        viewModel.forceLoad = true
        load(1)
        super.onRefresh()
    }

    private fun load(page: Int) {
        this.page = page
        if (page == 1) { shown = 0; showProgress() }
        viewModel.refreshCasterList(page)
        viewModel.forceLoad = false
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
