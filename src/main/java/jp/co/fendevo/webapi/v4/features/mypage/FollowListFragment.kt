/*
 * Shows the list of followed content that the view model loads, and sends each tapped row to a
 * detail screen or opens the program. onCreate connects the view model's follow-list and failure
 * streams to renderData and handleFailure. onResume and onRefresh each show progress and reload
 * page 1. The result either replaces every row in itemAdapter or leads to the empty-state message.
 * Each row carries a callback to toggleFollow, which removes the row at once, posts the unfollow
 * and then reloads.
 */
package jp.co.fendevo.webapi.v4.features.mypage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import app.ui.items.FollowItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observeData
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.setInvisibleIf
import jp.co.fendevo.webapi.v4.core.extension.showUserStatusDialog
import jp.co.fendevo.webapi.v4.core.model.FollowListEntity
import jp.co.fendevo.webapi.v4.features.TopListActivity
import app.ui.BaseFragment

class FollowListFragment : BaseFragment() {

    private lateinit var viewModel: MyPageViewModel

    /**
     * Holds the rows shown on screen. handleFailure checks whether it is empty to decide between
     * keeping the current rows and showing the empty-state message.
     */
    private val itemAdapter = ItemAdapter<FollowItem>()

    /**
     * The cast runs only on first use, which is the first "program" tap, and throws there if the
     * hosting activity is not a TopListActivity.
     */
    val topListActivity: TopListActivity by lazy {
        activityContext as TopListActivity
    }

    override fun getLayoutResId(): Int = R.layout.fragment_follow_list

    override fun onRefresh() {
        showProgress()
        // Only page 1 is requested, and renderData replaces the whole list with the result.
        viewModel.loadFollowList(1)
        super.onRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectFollowList(this)
        viewModel = ViewModelProvider(this, viewModelFactory)
                .get(MyPageViewModel::class.java).apply {
                    observeData(this@FollowListFragment, this.followList, this@FollowListFragment::renderData)

                    observeFailure(this@FollowListFragment, this.failureEvent, this@FollowListFragment::handleFailure)
                }
        // The view model receives the activity context after its observers are registered.
        viewModel.view = activityContext
    }

    override fun onResume() {
        logEvent("view_my_follow_list")
        showProgress()
        // The list reloads on every resume, so returning from a detail screen shows the latest
        // follow state.
        viewModel.loadFollowList(1)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar(findFragmentView<Toolbar>(R.id.widget_toolbar_top_list), R.string.my_follow_list)
        setUpRecyclerView()
    }

    private fun handleFailure(f: Failure?) {
        // When rows are already visible, a failed reload only stops the spinner, so the existing
        // list stays on screen.
        if (itemAdapter.adapterItems.isNotEmpty()) {
            hideProgress()
            return
        }
        // Otherwise the same empty-list text is shown, with no icon, both for real failures and
        // for empty data, because renderData passes null here.
        findFragmentChildView<View>(R.id.fail_message_container)
                ?.setInvisibleIf(false)

        findFragmentView<ImageView>(R.id.error_icon)?.hide()
        findFragmentView<TextView>(R.id.error_message)?.setText(R.string.empty_follow_list)
        hideProgress()
    }

    private fun setUpRecyclerView() {
        findFragmentView<RecyclerView>(R.id.rl_follow_list)?.apply {
            val fastAdapter = FastAdapter.with(itemAdapter)
            fastAdapter.addEventHook(object : ClickEventHook<FollowItem>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return viewHolder.itemView
                }

                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    // For FollowHolder rows, clicks are hooked on both views in this list. Any
                    // other holder type falls back to the default binding.
                    return when (viewHolder) {
                        is FollowItem.FollowHolder -> mutableListOf(viewHolder.itemView.rootView, viewHolder.itemView.findViewById<View>(R.id.btnLikeFollow))
                        else -> super.onBindMany(viewHolder)
                    }
                }

                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<FollowItem>, item: FollowItem) {
                    val followItem = item

                    // The mode string picks the destination, and a mode not listed here does
                    // nothing. Most branches pass the id converted with toInt(), but "event"
                    // passes the id as is, together with the title.
                    when (followItem.entity.mode) {
                        "caster" -> findFragmentChildView<View>(R.id.rl_follow_list)?.apply {
                            this.findNavController()?.navigate(
                                    R.id.casterDetailFragment,
                                    bundleOf("CASTER_ID_DATA" to (followItem.entity.id?.toInt())))
                        }
                        "program" -> followItem.entity.id?.toInt()?.let {
                            topListActivity.openProgram(
                                    followItem.entity.id?.toInt(),
                                    title = followItem.entity.title
                            )
                        }
                        "special" -> findFragmentChildView<View>(R.id.rl_follow_list)?.apply {
                            this.findNavController()?.navigate(
                                    R.id.specialDetailFragment,
                                    bundleOf("EXTRA_ID" to followItem.entity.id?.toInt()))

                        }

                        "serial" -> findFragmentChildView<View>(R.id.rl_follow_list)?.apply {
                            this.findNavController()?.navigate(
                                    R.id.serialDetailFragment,
                                    bundleOf("SERIAL_ID_DATA" to (followItem.entity.id?.toInt())))

                        }
                        "event" -> findFragmentChildView<View>(R.id.rl_follow_list)?.apply {
                            this.findNavController()?.navigate(
                                    R.id.eventDetailFragment,
                                    bundleOf(
                                            "EVENT_ID_DATA" to followItem.entity.id,
                                            "EVENT_TITLE_DATA" to followItem.entity.title))
                        }
                    }
                }
            })
            // The adapter is attached only after the click hook is registered.
            adapter = fastAdapter
        }
    }

    private fun renderData(followListEntity: FollowListEntity) {
        // Non-empty content replaces every row at once, and each new FollowItem gets a callback
        // that runs toggleFollow for that row.
        if (followListEntity.contentData.isNullOrEmpty().not()) {
            itemAdapter.set(followListEntity
                    .contentData?.map {
                        FollowItem(it) {
                            toggleFollow(it)
                        }
                    }?.toMutableList() ?: mutableListOf())
            findFragmentChildView<View>(R.id.fail_message_container)?.hide()
            hideProgress()
        } else {
            // Null or empty content clears the rows first, so handleFailure finds no items and
            // shows the empty message.
            itemAdapter.clear()
            handleFailure(f = null)
        }
    }

    // Removes the item from the list right away, then unfollows it on the server.
    private fun toggleFollow(item: FollowItem) {
        // The `!!` depends on the FastAdapter built in setUpRecyclerView, which links this
        // ItemAdapter to it before any row can call back here.
        val position = itemAdapter.fastAdapter!!.getPosition(item)
        itemAdapter.remove(position)
        showProgress()
        // The mode and id are sent as strings. On success, onRefresh shows progress again and
        // reloads page 1. If removing this row left no items, the empty message is shown without
        // waiting for that reload.
        viewModel.postUnFollow(
                type = item.entity.mode.toString(),
                id = item.entity.id.toString(),
                done = {
                    hideProgress()
                    onRefresh()
                    if (itemAdapter.adapterItems.isEmpty()) {
                        handleFailure(f = null)
                    }
                }
        ) { error ->
            hideProgress()
            // On error, the dialog is built from the error's status and availability. The row
            // removed earlier is not put back by this branch.
            activityContext.showUserStatusDialog(error.status, error.available, navigator)
        }
    }

}

/** The followed content this row shows. */
private val FollowItem.entity get() = contentDataFollowEntity
