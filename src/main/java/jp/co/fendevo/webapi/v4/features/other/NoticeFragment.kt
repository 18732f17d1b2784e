/*
 * Lists all notices from TopListViewModel in a RecyclerView through a FastAdapter. The observers
 * are registered in onCreate, so renderNotice and handleFailure run whenever the view model
 * publishes a result, while onViewCreated either renders notices already held or shows progress
 * and asks for a refresh. An empty list is shown the same way as a failure, and on detach the IDs
 * of the held notices are stored.
 */
package jp.co.fendevo.webapi.v4.features.other

import com.mikepenz.fastadapter.adapters.ItemAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.core.exception.Failure
import com.mikepenz.fastadapter.FastAdapter
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.observeSuccess
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.setNoticeListIds
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.model.NoticeListEntity
import jp.co.fendevo.webapi.v4.features.top.TopListViewModel
import app.ui.items.NoticeItem
import app.ui.BaseFragment

class NoticeFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_recycler_view

    /**
     * Created with the fragment and kept when the view is recreated; setupList wraps it in a new
     * FastAdapter each time the view is built.
     */
    private val adapter = ItemAdapter<NoticeItem>()

    private lateinit var viewModel: TopListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectNotice(this)

        viewModel = ViewModelProvider(this, viewModelFactory)
            .get(TopListViewModel::class.java)
        observeSuccess(viewModel.notices, ::renderNotice)
        observeFailure(viewModel.failureEvent, ::handleFailure)
    }

    override fun onDetach() {
        super.onDetach()

        // Nothing is stored if no notices were ever loaded.
        viewModel.notices.value?.apply {
            setNoticeListIds(list.map { it.infoId })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar(findFragmentView<Toolbar>(R.id.toolbar), R.string.top_informations_all)

        setupList()

        // A value the view model already holds is rendered directly, and no refresh is requested.
        viewModel.notices.value?.apply {
            renderNotice(this)
        } ?: run {
            showProgress()
            viewModel.refreshNotices(true)
        }

        sendNamedEvent("notice", "お知らせページ")
    }

    private fun setupList() {
        findFragmentView<ImageView>(R.id.iv_order_notice)?.apply {
            setImageResource(R.drawable.ic_order_list)
        }

        findFragmentView<TextView>(R.id.tv_order_notice)?.apply {
            text = getString(R.string.top_informations_all_order)
        }

        findFragmentView<RecyclerView>(R.id.rv_root)?.apply {
            // Inside apply, adapter means the RecyclerView's property, so the fragment's
            // ItemAdapter needs the qualified this.
            adapter = FastAdapter.with(this@NoticeFragment.adapter)
        }
    }

    // w/ Observer
    private fun renderNotice(response: NoticeListEntity) = with(this) {
        adapter.set(response.list.map(::NoticeItem))
        hideProgress()

        // An empty response takes the failure path, so the list is hidden and the empty-notice
        // view is updated in its place.
        if (adapter.itemList.isEmpty) {
            handleFailure(null)
        }
    }

    // w/ Observer
    private fun handleFailure(failure: Failure?) = with(this) {
        // The failure value is not read, so a real failure and an empty list look the same on
        // screen.
        findFragmentView<RecyclerView>(R.id.rv_root)?.apply { hide() }
        findFragmentChildView(R.id.tv_empty_notice)?.setVisibleOrGone()
        hideProgress()
    }

}
