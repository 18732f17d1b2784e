/*
 * Shows the member-information screen as a list of labeled icon rows whose set depends on the
 * user's membership state, plus logout and help controls for non-mobile members. onCreate runs
 * injection, and onViewCreated sends analytics, gets the AccountViewModel, subscribes to its
 * logout-result and failure streams, and then builds the list. Every click goes through one
 * FastAdapter event hook: the logout button opens a confirmation dialog that calls
 * viewModel.logout(), and a successful result comes back through notifyLogoutSuccess. That method
 * refreshes widgets, pops this screen and notifies the host activity.
 */
package jp.co.fendevo.webapi.v4.features.member

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import io.karte.android.core.AppContainer
import app.ui.BaseFragment
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import app.ui.items.EmptyItem
import app.ui.items.LabeledIconItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.getUserId
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.isMobileMember
import jp.co.fendevo.webapi.v4.core.extension.isPremiumMembership
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observeFailureEvent
import jp.co.fendevo.webapi.v4.core.extension.observeLogoutResult
import jp.co.fendevo.webapi.v4.core.extension.openInCustomTab
import jp.co.fendevo.webapi.v4.core.extension.openUrl
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.sendOptionalEvent
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.extension.updateFollowWidgets
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.login.AccountViewModel

class MemberFragment : BaseFragment() {

    override fun getLayoutResId() = R.layout.fragment_member

    /**
     * Assigned in onViewCreated, so reading it before then throws
     * UninitializedPropertyAccessException; the logout dialog depends on it.
     */
    lateinit var viewModel: AccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens here, before onViewCreated builds the view model from
        // viewModelFactory.
        appComponent.injectMember(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logEvent("view_member_information")
        sendNamedEvent("member_information", "会員情報ページ")

        // The view model is scoped to this fragment. Both observers are registered before the menu
        // exists, so the logout result and failures are already watched before a logout can start.
        viewModel = ViewModelProvider(this, viewModelFactory).get(AccountViewModel::class.java).apply {
            observeLogoutResult(logoutResult, ::notifyLogoutSuccess)
            observeFailureEvent(failureEvent, ::handleFailure)
        }

        setToolbar(findFragmentView<Toolbar>(R.id.toolbar), R.string.top_title_my)
        buildMenuItems()
    }

    private fun openLogoutDialog() {
        // The negative button has no listener, so it only closes the dialog. The positive button
        // starts the logout and then logs the event twice.
        AlertDialog.Builder(activityContext, R.style.AlertDialogTheme)
            .setMessage(getString(R.string.logout_alert_confirm_text))
            .setNegativeButton(R.string.logout_alert_refuse, null)
            .setPositiveButton(R.string.logout_alert_confirm) { _, _ ->
                viewModel.logout()
                logEvent("logout")
                sendOptionalEvent("logout")
                // Called right after starting the logout, without waiting for its result; the
                // result arrives later through the observer registered in onViewCreated.
                AppContainer.instance.reset()
            }
            .show()
    }

    private fun openSubscriptions() {
        // The query uses this app's package name; for the package com.foo the URL ends in
        // ?package=com.foo.
        val url = "https://play.google.com/store/account/subscriptions?package=${activityContext.packageName}"
        activityContext.openUrl(url)
    }

    /**
     * Every Failure gets the same session error message. Progress is hidden so an indicator shown
     * for the failed call does not stay on screen.
     */
    private fun handleFailure(failure: Failure) {
        val message = getString(R.string.error_session_dialog_message)
        failure.showErrorDialog(this, message)
        hideProgress()
    }

    private fun buildMenuItems() {
        val iconItemAdapter = ItemAdapter<GenericItem>()

        // Mobile members get exactly four rows and no account row or EmptyItem, so they have no
        // logout or help buttons. Other users get three membership rows, an account row and a
        // trailing EmptyItem.
        if (isMobileMember()) {
            // MobileMemberの場合
            val membershipModule = LabeledIconItem(
                title = resources.getString(R.string.member_membership_module),
                description = resources.getString(R.string.premium_score_description),
                icon = R.drawable.ic_menu_play,
                helpIcon = R.drawable.ic_help,
                helpItem = true
            )
            iconItemAdapter.add(membershipModule)

            val subscriptions = LabeledIconItem(
                title = resources.getString(R.string.member_membership_subscription),
                description = resources.getString(R.string.premium_subscription_description),
                icon = R.drawable.ic_menu_arch,
                helpIcon = null,
                helpItem = false
            )
            iconItemAdapter.add(subscriptions)

            val loginIdModule = LabeledIconItem(
                title = resources.getString(R.string.member_login_id_module),
                description = resources.getString(R.string.premium_social_login_description),
                icon = R.drawable.ic_menu_person,
                helpIcon = null,
                helpItem = false
            )
            iconItemAdapter.add(loginIdModule)

            // Only this row reacts to a tap; onClick finds it by comparing its title string.
            val manageSubscription = LabeledIconItem(
                title = resources.getString(R.string.member_manage_subscription),
                description = resources.getString(R.string.member_manage_subscription_description)
            )
            iconItemAdapter.add(manageSubscription)
        } else {
            val membershipModule = LabeledIconItem(
                title = resources.getString(R.string.member_membership_module),
                description = resources.getString(R.string.premium_score_description),
                icon = R.drawable.ic_menu_free,
                helpIcon = null,
                helpItem = false
            )
            iconItemAdapter.add(membershipModule)

            // Chooses which of the subscription and login-id rows gets the active icon and help
            // marker: members see the login-id row highlighted, and non-members see the
            // subscription row highlighted.
            if (isMemberShip()) {
                val subscriptions = LabeledIconItem(
                    title = resources.getString(R.string.member_membership_subscription),
                    description = resources.getString(R.string.premium_subscription_description),
                    icon = R.drawable.ic_menu_arch,
                    helpIcon = null,
                    helpItem = false
                )
                iconItemAdapter.add(subscriptions)

                val loginIdModule = LabeledIconItem(
                    title = resources.getString(R.string.member_login_id_module),
                    description = resources.getString(R.string.premium_social_login_description),
                    icon = R.drawable.ic_menu_person_active,
                    helpIcon = R.drawable.ic_help,
                    helpItem = true
                )
                iconItemAdapter.add(loginIdModule)
            } else {
                val subscriptions = LabeledIconItem(
                    title = resources.getString(R.string.member_membership_subscription),
                    description = resources.getString(R.string.premium_subscription_description),
                    icon = R.drawable.ic_menu_arch_active,
                    helpIcon = R.drawable.ic_help,
                    helpItem = true
                )
                iconItemAdapter.add(subscriptions)

                val loginIdModule = LabeledIconItem(
                    title = resources.getString(R.string.member_login_id_module),
                    description = resources.getString(R.string.premium_social_login_description),
                    icon = R.drawable.ic_menu_person,
                    helpIcon = null,
                    helpItem = false
                )
                iconItemAdapter.add(loginIdModule)
            }

            // Appended after the three membership rows so the account row comes fourth.
            addAccountSection(iconItemAdapter)

            // Added last; its view holder carries the logout and help buttons that onBindMany
            // exposes.
            val emptyItem = EmptyItem()
            iconItemAdapter.add(emptyItem)
        }

        val recyclerView = findFragmentView<RecyclerView>(R.id.recyclerView)
        // If the RecyclerView is not found, no adapter is attached and the built items are
        // discarded.
        recyclerView?.apply {
            val fastAdapter: FastAdapter<GenericItem> = FastAdapter.with(iconItemAdapter)
            fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
                // Returning the row's root view lets a tap anywhere on an ordinary row reach
                // onClick.
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return viewHolder.itemView
                }

                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    // For the EmptyItem row, the two buttons are bound instead of the root, so
                    // onClick tells them apart by v.id.
                    if (viewHolder is EmptyItem.EmptyViewHolder) {
                        return listOf(
                            viewHolder.itemView.findViewById<View>(R.id.logoutButton),
                            viewHolder.itemView.findViewById<View>(R.id.helpButton)
                        )
                    }
                    // Falls back to the default binding for all other rows, leaving the onBind
                    // root binding as their only click target.
                    return super.onBindMany(viewHolder)
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<GenericItem>,
                    item: GenericItem
                ) {
                    when (item) {
                        is EmptyItem -> {
                            // Two separate ids are checked because both buttons of the same
                            // EmptyItem route to this single handler.
                            if (R.id.logoutButton == v.id) {
                                openLogoutDialog()
                            }
                            if (R.id.helpButton == v.id) {
                                // The trailing lambda opens the same help URL through openUrl.
                                activityContext.openInCustomTab("https://help.example/hc/ja/articles/5322096318745") {
                                    activityContext.openUrl("https://help.example/hc/ja/articles/5322096318745")
                                }
                            }
                        }
                        is LabeledIconItem -> {
                            // Matching by title means a LabeledIconItem with any other title does
                            // nothing. Changing this string resource changes both the label and
                            // the match together.
                            if (item.title == getString(R.string.member_manage_subscription)) {
                                openSubscriptions()
                            }
                        }
                    }
                }
            })
            // The adapter is set only after the event hook is added, so the first bound rows
            // already respond to clicks.
            adapter = fastAdapter
        }
    }

    /**
     * The Boolean result is ignored; reaching this method is treated as a successful logout.
     */
    private fun notifyLogoutSuccess(param: Boolean?) {
        activityContext.updateFollowWidgets()
        hideProgress()
        // Pops this screen before telling the host. The cast fails with an exception if the
        // fragment is hosted by any activity other than TopListActivity.
        findNavController().popBackStack()
        (activity as TopListActivity).onLoggedOut()
    }

    private fun addAccountSection(iconItemAdapter: ItemAdapter<GenericItem>) {
        // Premium members see a fixed description on the account row, and other users see their
        // user id as the description.
        if (isPremiumMembership()) {
            val account = LabeledIconItem(
                title = resources.getString(R.string.member_account),
                description = resources.getString(R.string.premium_account_description)
            )
            iconItemAdapter.add(account)
        } else {
            val account = LabeledIconItem(
                title = resources.getString(R.string.member_account),
                description = getUserId()
            )
            iconItemAdapter.add(account)
        }
    }
}
