/*
 * Loads an event page through a fragment-scoped TopListViewModel, whose event, follow-status and
 * failure streams are observed from onCreate. onViewCreated reads the arguments, wires the follow
 * button and the paged list, and loads page 1. load stores the requested page, so the end-of-list
 * callback can ask for the next one until render marks the last page. render replaces or extends
 * the list based on the page number in the response, not the stored one.
 */
package jp.co.fendevo.webapi.v4.features.top

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.params.EventDetailParam
import app.ui.BaseFragment
import app.ui.items.EpisodeItem2
import app.ui.items.SpacerItem3
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.model.EventDetailEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

/**
 * An event page: its header, a follow button and its episodes, paged as the list is scrolled to
 * its end. Opened with EVENT_ID_DATA (the event id) and EVENT_TITLE_DATA.
 */
class EventDetailFragment : BaseFragment() {

    override fun getLayoutResId() = R.layout.fragment_event_detail

    private lateinit var viewModel: TopListViewModel

    private val itemAdapter = ItemAdapter<IItem<*>>()
    private var eventId = ""
    private var eventTitle: String? = null
    private var page = 1
    private var lastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectEventDetail(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[TopListViewModel::class.java]
        observe(viewModel.eventDetailData, ::render)
        observe(viewModel.followStatusData, ::renderFollow)
        observe(viewModel.failureEvent, ::handleFailure)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventId = arguments?.getString("EVENT_ID_DATA").orEmpty()
        eventTitle = arguments?.getString("EVENT_TITLE_DATA")
        setToolbarTitle(findFragmentView<Toolbar>(R.id.toolbar), eventTitle.orEmpty())

        findFragmentView<View>(R.id.follow_button)?.setOnSafeClick {
            // Shows the server's reply message, or the generic server error text when there is
            // none.
            viewModel.toggleFollow("event", eventId, eventTitle) { result ->
                showMessage(result.responseMsg ?: getString(R.string.server_error))
            }
        }

        findFragmentView<RecyclerView>(R.id.list)?.setUpPagedList(itemAdapter, { item ->
            if (item is EpisodeItem2) {
                navigator.playEpisode(activityContext, EpisodeView().bindEpisodeDetail(item.episode))
            }
        }) { if (!lastPage) load(page + 1) }
        load(1)
    }

    override fun onRefresh() {
        // Reloading page 1 makes render replace the whole list.
        load(1)
        super.onRefresh()
    }

    private fun load(page: Int) {
        this.page = page
        // Only the first page shows the progress indicator; later pages load behind the list.
        if (page == 1) showProgress()
        viewModel.refreshEventDetail(EventDetailParam(evenId = eventId, page = page, sort = "desc"))
    }

    /** Page 1 replaces the list; later pages are added after it. */
    private fun render(entity: EventDetailEntity) {
        // With no title argument, the toolbar falls back to the event's header.
        if (eventTitle.isNullOrEmpty()) {
            setToolbarTitle(findFragmentView<Toolbar>(R.id.toolbar), entity.contentData.header.orEmpty())
        }
        findFragmentView<TextView>(R.id.event_header)?.text = entity.contentData.header
        val episodes = entity.episodes.orEmpty().map { EpisodeItem2(it) }
        // For example, page 2 with limit 20 and totalCount 35 gives 40 >= 35, so no further page
        // is requested.
        lastPage = entity.page * entity.limit >= entity.totalCount
        if (entity.page <= 1) itemAdapter.set(episodes) else itemAdapter.add(episodes)
        // Runs only for the final page, so the spacer follows that page's items and is never added
        // to an empty list.
        if (lastPage && itemAdapter.adapterItems.isNotEmpty()) itemAdapter.add(SpacerItem3())
        hideProgress()
    }

    /** 1 means followed. */
    private fun renderFollow(status: Int) {
        findFragmentView<TextView>(R.id.follow_button)?.setText(
            if (status == 1) R.string.home_unfollow else R.string.home_follow
        )
    }

    private fun handleFailure(failure: Failure) {
        failure.showErrorDialog(this)
        hideProgress()
    }
}
