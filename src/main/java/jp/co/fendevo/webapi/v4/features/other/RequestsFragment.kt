/*
 * Lists two account-help entries in a RecyclerView and sends a tap on either entry to its
 * navigation destination. The list is rebuilt on every resume, and clicks are matched by each
 * item's title against the same string resources used to create it. Injection runs in onCreate,
 * and the toolbar is set once the view exists.
 */
package jp.co.fendevo.webapi.v4.features.other

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import app.ui.items.LabeledIconItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController

class RequestsFragment : BaseFragment() {
    companion object
    // region HelperFunctions-RequestsFragment
    fun onSendResetLinkClick() {
        navigateToSendResetLink()
    }

    fun onHowToTransferClick() {
        navigateToHowToTransfer()
    }
    // endregion

    private fun setupRequestList() {
        // Rebuilt on each onResume, replacing the previous adapter. If rv_requests is not found,
        // the items are dropped.
        val itemAdapter = ItemAdapter<GenericItem>()
        itemAdapter.add(LabeledIconItem(resources.getString(R.string.help_how_to_transfer_account), resources.getString(R.string.help_how_to_transfer_account_tip), icon = R.drawable.ic_arrow_green))
        itemAdapter.add(LabeledIconItem(resources.getString(R.string.help_i_dont_remember_email), resources.getString(R.string.help_i_dont_remember_email_tip), icon = R.drawable.ic_arrow_green))
        findFragmentView<RecyclerView>(R.id.rv_requests)?.let { recyclerView ->
            val fastAdapter = FastAdapter.with(itemAdapter)
            fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View {
                    // Returning the whole itemView lets a tap anywhere on the row trigger onClick.
                    return viewHolder.itemView
                }

                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                    // region ResetActions-RequestsFragment
                    if (item is LabeledIconItem) {
                        // Titles are compared with the string resources used above; a title that
                        // matches neither does nothing.
                        when (item.title) {
                            getString(R.string.help_how_to_transfer_account) -> onHowToTransferClick()
                            getString(R.string.help_i_dont_remember_email) -> onSendResetLinkClick()
                        }
                    }
                    // endregion
                }
            })
            recyclerView.adapter = fastAdapter
        }
    }

    // region RequestsNavigations-RequestsFragment
    private fun navigateToSendResetLink() {
        // Both navigations find the nav controller from the list view and do nothing if the view
        // or the controller is missing.
        findFragmentView<RecyclerView>(R.id.rv_requests)?.let { view ->
            view.findNavController()?.navigate(R.id.sendResetLinkFragment)
        }
    }

    private fun navigateToHowToTransfer() {
        findFragmentView<RecyclerView>(R.id.rv_requests)?.let { view ->
            view.findNavController()?.navigate(R.id.howToTransferFragment)
        }
    }
    // endregion

    // region RequestsLifeCycle-RequestsFragment
    override fun getLayoutResId() = R.layout.fragment_requests

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectRequests(this)
    }

    override fun onResume() {
        super.onResume()
        setupRequestList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar(findFragmentView<Toolbar>(R.id.toolbar), R.string.need_for_problem_report)
    }
    // endregion
}
