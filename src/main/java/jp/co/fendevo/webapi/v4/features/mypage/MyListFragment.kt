/*
 * Shows the signed-in user's list of saved episodes in a RecyclerView and lets the user remove
 * single entries, clear the whole list, play an episode or start its download. Data comes from
 * MyPageViewModel: loadMyLists(page) results arrive in renderMoviesList, and each delete posted
 * through postMyList comes back to updatePostMyList, which reloads page 1 on success. An
 * endless-scroll listener calls loadPage for further pages. Paging restarts at page 1 on onPause
 * and onResume, and the list reloads from page 1 when the shared DetailStateViewModel data
 * changes. When the user is logged out, or a load yields nothing or fails, handleFailure swaps the
 * list for the not_login_layout panel.
 */
package jp.co.fendevo.webapi.v4.features.mypage

import com.mikepenz.fastadapter.scroll.EndlessRecyclerOnScrollListener
import jp.co.fendevo.webapi.v4.core.exception.Failure
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.ScreenTrackingFragment
import androidx.media3.exoplayer.offline.Download
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.observeEvent
import jp.co.fendevo.webapi.v4.core.extension.sendEvent
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.extension.showStatusDialog
import jp.co.fendevo.webapi.v4.core.interactor.PostMyListParam
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.PostMyListEntity
import jp.co.fendevo.webapi.v4.features.detail.DetailStateViewModel
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

class MyListFragment : ScreenTrackingFragment() {
    /**
     * Never assigned in this class, so it must be set from outside (onCreate first calls
     * appComponent.injectMyList(this)) before setupRecyclerView and onResume use it.
     */
    lateinit var listAdapter: EpisodeListAdapter
    /**
     * Created for each view because it needs the RecyclerView's layout manager, which exists only
     * once the view is inflated. First access must come after onViewCreated.
     */
    private lateinit var scrollListener: PageScrollListener
    /**
     * Scoped to the activity, so the selected index set here and the visible data observed here
     * are shared with other screens of the same activity.
     */
    private val detailViewModel: DetailStateViewModel by activityViewModels()

    /**
     * Bridges the library's endless-scroll callback to the fragment: whenever the listener asks
     * for more rows, its page number goes to loadPage.
     */
    private class PageScrollListener(
        private val fragment: MyListFragment,
        layoutManager: RecyclerView.LayoutManager
    ) : EndlessRecyclerOnScrollListener(layoutManager) {
        override fun onLoadMore(page: Int) {
            fragment.loadPage(page)
        }
    }

    private lateinit var viewModel: MyPageViewModel

    override fun getLayoutResId(): Int {
        return R.layout.fragment_data_list
    }

    /**
     * Redraws every row on any download update so rows show the current download state; nothing
     * happens if the RecyclerView or its adapter is absent.
     */
    override fun onDownloadUpdated(download: Download) {
        findFragmentView<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Paging restarts from page 1 when the screen returns; scrollListener is already set here
     * because onViewCreated runs before any pause.
     */
    override fun onPause() {
        scrollListener.resetPageCount(1)
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectMyList(this)
        // The view model is scoped to this fragment, and its observers are registered before any
        // view exists, so later results of loadMyLists and postMyList reach renderMoviesList and
        // updatePostMyList.
        val vm = ViewModelProvider(this, viewModelFactory)
            .get(MyPageViewModel::class.java)
        observe(vm.myList, this::renderMoviesList)
        observe(vm.postMyListResult, this::updatePostMyList)
        observeEvent(vm.failureEvent, this::handleFailure)
        this.viewModel = vm
        vm.view = this.activityContext
    }

    override fun onResume() {
        super.onResume()
        logEvent("view_mylist")
        sendNamedEvent("mylist", "マイリスト")

        // Logged-out users get an emptied adapter and the not-logged-in panel; only logged-in
        // users restart paging at page 1.
        if (!isLoggedIn()) {
            listAdapter.clearItems()
            handleFailure(null)
        } else {
            scrollListener.resetPageCount(1)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupRecyclerView()

        val visibleData = this.detailViewModel.getVisibleData()
        // Observed with the view lifecycle as owner. Every change to the shared visible data reloads
        // the list from page 1.
        visibleData.observe(viewLifecycleOwner) {
            viewModel.loadMyLists(1)
        }
    }

    private fun renderMoviesList(episodes: List<EpisodeDetail>) {
        hideProgress()
        // An empty list is shown like a logged-out or failed state: the list is hidden and
        // not_login_layout appears, whose texts setupRecyclerView replaced with the empty-list
        // help.
        if (episodes.isNullOrEmpty()) {
            handleFailure(null)
            return
        }

        findFragmentChildView<View>(R.id.my_list_message)?.apply { show() }
        findFragmentChildView<View>(R.id.not_login_layout)?.hide()
        findFragmentView<RecyclerView>(R.id.recyclerView)?.show()
        if (episodes.isNotEmpty()) {
            listAdapter.collection = episodes.map { EpisodeView().bindEpisodeDetail(it) } as MutableList<EpisodeView>
        }
    }

    /**
     * Called by the scroll listener. A logged-out user gets the panel instead of a request; the
     * progress shown here is hidden again by renderMoviesList or handleFailure.
     */
    private fun loadPage(page: Int) {
        if (isLoggedIn()) {
            findFragmentChildView<View>(R.id.not_login_layout)?.hide()
            showProgress()
            viewModel.loadMyLists(page)
        } else {
            handleFailure(null)
        }
    }

    private fun updatePostMyList(postMyListEntity: PostMyListEntity) {
        // Only status 200 with available set counts as success and reloads from page 1; any other
        // pair, e.g. 200 with available false, goes to showStatusDialog with both values.
        if (postMyListEntity.status == 200 && postMyListEntity.available) {
            viewModel.loadMyLists(1)
        } else {
            showStatusDialog(
                activityContext,
                postMyListEntity.status,
                postMyListEntity.available,
                navigator
            )
        }
    }

    /**
     * Edit mode shows the clear-all and done controls and hides the edit button; leaving it
     * reverses that, and the final refresh makes the rows follow the adapter's new mode.
     */
    private fun setEditable(editable: Boolean) {
        listAdapter.setEditMode(editable)
        findFragmentView<TextView>(R.id.edit_mylist)?.apply {
            setVisibleOrGone(!editable)
        }
        findFragmentChildView<View>(R.id.clear_list_view)?.apply {
            setInvisibleIf(!editable)
        }
        findFragmentChildView<View>(R.id.edit_done)?.apply {
            setVisibleOrGone(editable)
        }
        listAdapter.notifyDataSetChanged()
    }

    /**
     * The failure argument is not read: failures, empty results and the logged-out case all end in
     * this same panel, with progress hidden.
     */
    private fun handleFailure(failure: Failure?) {
        findFragmentView<RecyclerView>(R.id.recyclerView)?.hide()
        findFragmentChildView<View>(R.id.my_list_message)?.hide()
        findFragmentChildView<View>(R.id.not_login_layout)?.show()
        hideProgress()
    }

    private fun setupRecyclerView() {
        val layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                .apply {
                    setMargins(
                        0,
                        0,
                        0,
                        0
                    )
                    this.addRule(RelativeLayout.BELOW, R.id.my_list_message)
                }

        val recyclerView = findFragmentView<RecyclerView>(R.id.recyclerView)
        // The scroll listener is created here for the current view, so the layout manager must
        // already be set on the RecyclerView.
        this.scrollListener = createScrollListener()
        recyclerView?.addOnScrollListener(this.scrollListener)
        recyclerView?.layoutParams = layoutParams
        findFragmentChildView<View>(R.id.not_login_layout)?.hide()
        findFragmentChildView<View>(R.id.my_list_message)?.hide()
        findFragmentView<ImageView>(R.id.not_login)?.hide()

        // The not-logged-in panel doubles as the empty-list panel, so its texts are set to the
        // empty-list help here.
        findFragmentView<TextView>(R.id.not_login_description)?.setText(R.string.no_mylist_help)

        findFragmentView<TextView>(R.id.no_mylist_message)?.setText(R.string.no_mylist_message)

        findFragmentView<RecyclerView>(R.id.recyclerView)?.adapter = listAdapter
        listAdapter.setEditMode(false)
        listAdapter.setOnDetailClick { movie ->
            navigator.playEpisode(activityContext, movie)
        }
        // Tapping a row deletes it by episode id; the success reply reloads page 1 through
        // updatePostMyList, and the same id is shared as the selected index.
        listAdapter.setOnItemClick { episode ->
            showProgress()
            this.viewModel.postMyList(
                PostMyListParam(
                    "delete",
                    episode.id
                )
            )
            this.detailViewModel.setSelectedIndex(episode.id)
        }
        // The second argument is ignored; each toggle asks the download helper to start a
        // download, and the callback shows the download_max_message text and hides progress.
        listAdapter.setOnFavoriteToggle { episode, _ ->
            getAndroidApplication().downloadUtil
                .startDownload(this.activityContext, episode) {
                    showMessage(getString(R.string.download_max_message))
                    hideProgress()
                }
        }
        findFragmentView<TextView>(R.id.edit_mylist)?.apply {
            setOnClickListener {
                setEditable(true)
            }
        }
        // Clear-all posts an all request, resets the shared selected index to null and leaves edit
        // mode at once, without waiting for the reply.
        findFragmentChildView<View>(R.id.clear_list_view)?.apply {
            setOnClickListener {
                showProgress()
                sendEvent("delete_all_mylist", "")
                viewModel.postMyList(
                    PostMyListParam(
                        "all"
                    )
                )
                detailViewModel.setSelectedIndex(null)
                setEditable(false)
            }
        }
        findFragmentChildView<View>(R.id.edit_done)?.apply {
            setOnClickListener {
                setEditable(false)
            }
        }
    }

    /**
     * Throws a NullPointerException through the !! assertion if the RecyclerView is missing or has
     * no layout manager yet.
     */
    private fun createScrollListener(): PageScrollListener {
        val mLayoutManager =
            findFragmentView<RecyclerView>(R.id.recyclerView)?.layoutManager!!
        return PageScrollListener(this, mLayoutManager)
    }

}
