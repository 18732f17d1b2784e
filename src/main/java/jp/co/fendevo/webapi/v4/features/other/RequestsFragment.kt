package jp.co.fendevo.webapi.v4.features.other

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import app.ui.items.LabeledIconItem
import D3.b_2
import D3.i_2
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController

/**
 * Help screen with two rows. Each row navigates according to its title text.
 */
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
        // Rebuilt on every resume; the new adapter replaces the old one.
        val itemAdapter = E3.a_2<i_2>()
        itemAdapter.l(LabeledIconItem(resources.getString(R.string.help_how_to_transfer_account), resources.getString(R.string.help_how_to_transfer_account_tip), icon = R.drawable.ic_arrow_green))
        itemAdapter.l(LabeledIconItem(resources.getString(R.string.help_i_dont_remember_email), resources.getString(R.string.help_i_dont_remember_email_tip), icon = R.drawable.ic_arrow_green))
        findFragmentView<RecyclerView>(R.id.rv_requests)?.let { recyclerView ->
            val fastAdapter = b_2.f(itemAdapter)
            fastAdapter.d(object : G3.a_2<i_2>() {
                override fun a(viewHolder: RecyclerView.ViewHolder): View {
                    return viewHolder.itemView
                }

                // Matching is done on the title string, so a title change in resources must keep
                // these branches in step. Unmatched rows are ignored.
                override fun c(v: View, position: Int, fastAdapter: b_2<i_2>, item: i_2) {
                    // region ResetActions-RequestsFragment
                    if (item is LabeledIconItem) {
                        when (item.title) {
                            getString(R.string.help_how_to_transfer_account) -> onSendResetLinkClick()
                            getString(R.string.help_i_dont_remember_email) -> onHowToTransferClick()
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
        findFragmentView<RecyclerView>(R.id.rv_requests)?.let { view ->
            view.findNavController()?.O(R.id.sendResetLinkFragment)
        }
    }

    private fun navigateToHowToTransfer() {
        findFragmentView<RecyclerView>(R.id.rv_requests)?.let { view ->
            view.findNavController()?.O(R.id.howToTransferFragment)
        }
    }
    // endregion

    // region RequestsLifeCycle-RequestsFragment
    override val layoutResId: Int
        get() = R.layout.fragment_requests

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injected in onCreate, before the view or list is set up.
        appComponent.inject(this)
    }

    override fun onResume() {
        super.onResume()
        // Built in onResume rather than onViewCreated, so the list is recreated each time the
        // screen returns.
        setupRequestList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar(findFragmentView<Toolbar>(R.id.toolbar), R.string.need_for_problem_report)
    }
    // endregion
}
