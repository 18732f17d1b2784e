/*
 * Shows the sort options for search results and, when the confirm row is tapped, navigates to the
 * search result screen. onViewCreated hides the bottom and player bars and wires the back button.
 * It then wraps itemAdapter in a FastAdapter and fills it with two headers, three SortItems, a
 * blank spacer and a confirm row. One click hook serves every row: it passes the chosen sort to
 * setSearchSort and setSearchSortType and redraws the list, or confirms when the last row is
 * tapped.
 */
package jp.co.fendevo.webapi.v4.features.search

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import app.ui.items.BlankItem
import app.ui.items.HeaderItem
import app.ui.items.SortItem
import app.ui.items.TitledCountItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setSearchSort
import jp.co.fendevo.webapi.v4.core.extension.setSearchSortType

class SearchSortingFragment : BaseFragment() {
    /**
     * setupRecyclerView wraps this adapter and populateSortItems fills it, so the row order set
     * here decides which position the click hook maps to which sort.
     */
    private val itemAdapter = ItemAdapter<GenericItem>()

    override fun getLayoutResId(): Int = R.layout.fragment_search_sorting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection runs in onCreate, so it is done before onViewCreated builds the view.
        appComponent.injectSearchSorting(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hideBottomBar()
        hidePlayerBar()

        setupBackButton()
        setupRecyclerView()
        populateSortItems()

        // This is sent on every view creation, so coming back to this screen sends it again.
        sendNamedEvent("search_results_sort", "検索の並び替え")
    }

    private fun setupBackButton() {
        // If the nav bar view is not found, no back handler is set.
        findFragmentChildView<View>(R.id.nav_bar)?.let { backButton ->
            backButton.setOnSafeClick { it.findNavController()?.navigateUp() }
        }
    }

    private fun setupRecyclerView() {
        findFragmentView<RecyclerView>(R.id.recycler_view)?.let { recyclerView ->
            val fastAdapter = FastAdapter.with(itemAdapter)

            fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
                // Binding to itemView makes the whole row clickable for every item type, headers
                // and the blank spacer included.
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? = viewHolder.itemView

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<GenericItem>,
                    item: GenericItem
                ) {
                    // Header and blank rows match neither branch, so tapping them does nothing.
                    if (item is SortItem) {
                        // Row 1 is newest first, row 2 oldest first, any other row sorts by relevance
                        when (position) {
                            // Position 0 is the header, so the first SortItem sits at 1. For
                            // example, tapping the third SortItem gives position 3, which falls to
                            // else: sort "" with type "score".
                            1 -> { setSearchSort("desc"); setSearchSortType("date") }
                            2 -> { setSearchSort("asc"); setSearchSortType("date") }
                            else -> { setSearchSort(""); setSearchSortType("score") }
                        }
                        // Every row is rebound after the sort changes; no item is added or
                        // replaced.
                        fastAdapter.notifyAdapterDataSetChanged()
                    } else if (item is TitledCountItem) {
                        // The confirm row at position 6 is the only TitledCountItem.
                        onSortConfirmed()
                    }
                }
            })

            recyclerView.setAdapter(fastAdapter)
        }
    }

    /**
     * Adding a row above the SortItems would move them off positions 1 to 3 and break the position
     * mapping in the click hook.
     */
    private fun populateSortItems() {
        val sortItems = mutableListOf<GenericItem>()
        sortItems.add(HeaderItem(activityContext.getString(R.string.play_range_sort_header_title)))
        sortItems.add(SortItem(activityContext.getString(R.string.sort_desc_title), "desc", true))
        sortItems.add(SortItem(activityContext.getString(R.string.sort_asc_title), "asc", true))
        sortItems.add(SortItem(activityContext.getString(R.string.sort_rand_title), "", false))
        sortItems.add(BlankItem())
        sortItems.add(HeaderItem(activityContext.getString(R.string.search_title_name)))
        sortItems.add(TitledCountItem(activityContext.getString(R.string.search_sort_completion_title_name)))
        itemAdapter.set(sortItems)
    }

    private fun onSortConfirmed() {
        // Navigation goes forward to the search result destination through the list's
        // NavController instead of popping back. If the list is not found, nothing happens.
        findFragmentView<RecyclerView>(R.id.recycler_view)?.let { recyclerView ->
            recyclerView.findNavController()?.navigate(R.id.searchResultFragment)
        }
    }

    companion object
}
