package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.view.View
import app.ui.items.SpacerItem3
import app.ui.items.SpecialItem
import com.mikepenz.fastadapter.IItem
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.model.SpecialListEntity

/**
 * The "feature" page of the Home tab: the list of specials, paged as it is scrolled to its end. A
 * tap opens the special through HomeFragment.navigateByKey.
 */
class SpecialFragment : HomeListPageFragment() {

    private var lastPage = false

    override val hasMore get() = !lastPage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectSpecial(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe(viewModel.specialListData, ::render)
        if (itemAdapter.adapterItemCount == 0) load(1)
    }

    override fun onItemClick(item: IItem<*>) {
        if (item is SpecialItem) {
            (parentFragment as? HomeFragment)?.navigateByKey(item.data.specialId, item.data.richFlag, item.data.keyName)
        }
    }

    override fun onResume() {
        super.onResume()
        logEvent("view_home_feature_list")
    }

    override fun request(page: Int) = viewModel.refreshSpecials(page)

    /** Page 1 replaces the list; later pages are added after it. */
    private fun render(entity: SpecialListEntity) {
        val specials = entity.specials.orEmpty().map { SpecialItem(it) }
        lastPage = entity.page * entity.limit >= entity.totalCount
        if (entity.page <= 1) itemAdapter.set(specials) else itemAdapter.add(specials)
        if (lastPage && itemAdapter.adapterItems.isNotEmpty()) itemAdapter.add(SpacerItem3())
        hideProgress()
    }
}
