package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import app.ui.items.SpacerItem3
import app.ui.items.SpecialItem
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.model.SpecialListEntity

/**
 * The "feature" page of the Home tab: the list of specials, paged as it is scrolled to its end. A
 * tap opens the special through HomeFragment.navigateByKey.
 */
class SpecialFragment : BaseFragment() {

    override fun getLayoutResId() = R.layout.fragment_home_list

    private val viewModel: TopListViewModel by lazy { (parentFragment as HomeFragment).viewModel }

    private val itemAdapter = ItemAdapter<IItem<*>>()
    private var page = 1
    private var lastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectSpecial(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findFragmentView<RecyclerView>(R.id.list)?.setUpPagedList(itemAdapter, { item ->
            if (item is SpecialItem) {
                (parentFragment as? HomeFragment)?.navigateByKey(item.data.specialId, item.data.richFlag, item.data.keyName)
            }
        }) {
            if (!lastPage) {
                viewModel.forceLoad = true
                load(page + 1)
            }
        }
        observe(viewModel.specialListData, ::render)
        viewModel.specialListData.value?.let { render(it) } ?: load(1)
    }

    override fun onResume() {
        super.onResume()
        logEvent("view_home_feature_list")
    }

    override fun onRefresh() {
        viewModel.forceLoad = true
        load(1)
        super.onRefresh()
    }

    private fun load(page: Int) {
        this.page = page
        if (page == 1) showProgress()
        viewModel.refreshSpecials(page)
        viewModel.forceLoad = false
    }

    /** Page 1 replaces the list; later pages are added after it. */
    private fun render(entity: SpecialListEntity) {
        val specials = entity.specials.orEmpty().map { SpecialItem(it) }
        lastPage = entity.page * entity.limit >= entity.totalCount
        if (entity.page <= 1) itemAdapter.set(specials) else itemAdapter.add(specials)
        if (lastPage && itemAdapter.adapterItems.isNotEmpty()) itemAdapter.add(SpacerItem3())
        hideProgress()
    }
}
