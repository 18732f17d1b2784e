/*
 * Shows a list of settings and information rows in a RecyclerView and sends each tap to a
 * navigation destination, an in-app web page or the browser. On every resume it requests notices,
 * rebuilds the list from the current login and membership state, and runs auto-login for logged-in
 * users who are not mobile members; the auto-login result rebuilds the list again. A click is
 * matched to its action by the row's displayed text, compared with string resources, so the list
 * builder and the click handler must use the same resource for each row. One lazily created
 * account row is shared by the list and the notice callback, which updates its checked flag and
 * redraws the list.
 */
package jp.co.fendevo.webapi.v4.features.other

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseFragment
import app.ui.items.AccountPromptItem
import app.ui.items.HeaderItem2
import app.ui.items.NoteItem2
import app.ui.items.ToggleItem
import app.ui.items.ToggleTextItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.handleUserStatus
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMobileMember
import jp.co.fendevo.webapi.v4.core.extension.isPremiumMembership
import jp.co.fendevo.webapi.v4.core.extension.logAppsFlyerEvent
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.openInBrowser
import jp.co.fendevo.webapi.v4.core.extension.openUrl
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.login.AccountViewModel
import jp.co.fendevo.webapi.v4.features.top.TopListViewModel

class OtherFragment : BaseFragment() {
    /**
     * Created on first use and then reused by every rebuild of the list, so a change the notice
     * callback makes to checked reaches whichever adapter is current. First access reads the host
     * activity, which must be a TopListActivity.
     */
    private val loginItem: ToggleTextItem by lazy {
        createLoginItem()
    }

    // region HelperFunctions-OtherFragment
    fun openWebPage(title: String, url: String) {
        // Passes the title and URL in the bundle under EXTRA_TITLE and EXTRA_URL to the in-app web
        // page destination.
        navigateToWebPage(title, url)
    }

    fun onAccountItemClick() {
        navigateToAccountRelated()
    }

    fun onHelpItemClick() {
        navigateToHelp()
    }

    fun onNotificationItemClick() {
        navigateToNotification()
    }

    fun onDownloadItemClick() {
        navigateToSettingsDownload()
    }

    fun onPlaybackItemClick() {
        navigateToPlayback()
    }

    fun onSettingsItemClick() {
        navigateToSettings()
    }

    fun onLogoutItemClick() {
        // The logout row leads to the member service destination; nothing here ends the session
        // itself.
        navigateToMemberService()
    }
    // endregion

    private fun checkAutoLogin() {
        // Auto-login runs only for a logged-in user who is not a mobile member; for anyone else
        // the list built earlier in onResume stays as it is.
        if (isLoggedIn() && !isMobileMember()) {
            val viewModel = ViewModelProvider(this, viewModelFactory).get(AccountViewModel::class.java)
            // The ViewModel is scoped to this fragment and outlives a single resume, so without
            // this check every onResume would add another observer and each result would be
            // handled more than once.
            if (!viewModel.autoLoginResult.hasObservers()) {
                observe(viewModel.autoLoginResult) { entity ->
                    activityContext.handleUserStatus(entity.status, entity.available, navigator)
                    // region DefaultSuccessHandling-OtherFragment
                    viewModel.logAppsFlyerEvent(activityContext, "AutoLogin")
                    // Rebuilds the list after the user status is handled, so rows that depend on
                    // the account, such as logout and the enabled state of playback and download,
                    // follow the refreshed state.
                    buildSettingsItems()
                    // endregion
                }
            }
            // Requested on every qualifying resume, even when the observer is already registered.
            viewModel.autoLogin()
        }
    }

    private fun loadNoticeList() {
        val viewModel = ViewModelProvider(this, viewModelFactory).get(TopListViewModel::class.java)
        if (!viewModel.notices.hasObservers()) {
            // Uses the same one-observer guard as auto-login. The callback passes the notices to
            // the host, which must be a TopListActivity or the cast throws, then takes the account
            // row's checked flag from the host's unread state.
            observe(viewModel.notices) { entity ->
                val activity = activityContext as TopListActivity
                activity.updateNoticeList(entity.list)
                loginItem.checked = activity.hasUnreadNotice()
                // loginItem is changed in place, so the whole adapter is told to redraw. If the
                // RecyclerView is not found, the new flag appears at the next rebuild.
                findFragmentView<RecyclerView>(R.id.rv_view)?.adapter?.notifyDataSetChanged()
            }
        }
        // Requested on every resume; the result arrives through the observer registered above.
        viewModel.refreshNotices(true)
    }

    private fun buildSettingsItems() {
        // A new adapter is built on every call and replaces the previous one, so the rows always
        // match the login state read at build time.
        val itemAdapter = ItemAdapter<GenericItem>()
        itemAdapter.add(AccountPromptItem())
        itemAdapter.add(ToggleItem(true, resources.getString(R.string.other_about_app), resources.getString(R.string.other_mobile_login_tip_label)))
        itemAdapter.add(HeaderItem2(resources.getString(R.string.other_notification)))
        itemAdapter.add(ToggleTextItem(resources.getString(R.string.other_notification_settings)))
        // The logout row appears only for a logged-in user who is neither a mobile member nor a
        // premium member.
        if (isLoggedIn() && !isMobileMember() && !isPremiumMembership()) {
            itemAdapter.add(ToggleTextItem(resources.getString(R.string.other_logout)))
        }
        itemAdapter.add(ToggleTextItem(resources.getString(R.string.other_settings)))
        // Playback and download rows stay in the list when logged out but are created disabled.
        itemAdapter.add(ToggleTextItem(resources.getString(R.string.main_bottom_nav_playback), enabled = isLoggedIn()))
        itemAdapter.add(ToggleTextItem(resources.getString(R.string.main_bottom_nav_download), enabled = isLoggedIn()))
        itemAdapter.add(HeaderItem2(resources.getString(R.string.other_account)))
        itemAdapter.add(loginItem)
        itemAdapter.add(ToggleTextItem(resources.getString(R.string.other_center), resources.getString(R.string.other_membership_center_description)))
        itemAdapter.add(ToggleTextItem(resources.getString(R.string.need_for_problem_report)))
        itemAdapter.add(ToggleTextItem(resources.getString(R.string.other_recommended_environment_page)))
        itemAdapter.add(HeaderItem2(resources.getString(R.string.other_terms)))
        itemAdapter.add(ToggleTextItem(resources.getString(R.string.other_terms_of_policy)))
        itemAdapter.add(ToggleTextItem(resources.getString(R.string.other_personal_data)))
        itemAdapter.add(ToggleTextItem(resources.getString(R.string.other_terminal_access_permissions)))
        itemAdapter.add(NoteItem2("バージョン: 4.8.11"))

        // If the RecyclerView is not present, the items built above are dropped and nothing
        // changes until the next call.
        findFragmentView<RecyclerView>(R.id.rv_view)?.let { recyclerView ->
            val fastAdapter = FastAdapter.with(itemAdapter)
            fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
                // Binding the hook to the whole itemView makes a tap anywhere on a row count as a
                // click on it.
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View {
                    return viewHolder.itemView
                }

                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                    // region TextItemActions-OtherFragment
                    if (item is ToggleTextItem) {
                        // Rows are told apart by their text compared with the same string
                        // resources used when building them. If two resources resolve to the same
                        // text, the first matching branch wins, and text that matches no branch
                        // does nothing.
                        when (item.text) {
                            getString(R.string.main_bottom_nav_playback) -> onPlaybackItemClick()
                            getString(R.string.other_notification_settings) -> onNotificationItemClick()
                            getString(R.string.other_logout) -> onLogoutItemClick()
                            getString(R.string.other_settings) -> onSettingsItemClick()
                            getString(R.string.main_bottom_nav_download) -> onDownloadItemClick()
                            getString(R.string.other_help_center) -> {}
                            getString(R.string.other_account_related) -> onAccountItemClick()
                            // Opens the help center through openUrl, with UTM source, medium and
                            // campaign parameters appended to the query.
                            getString(R.string.other_center) -> activityContext.openUrl(
                                url = "https://help.vendor.example/hc/ja?" +
                                    "utm_source=bodapp" +
                                    "&utm_medium=android" +
                                    "&utm_campaign=helpcenter"
                            )
                            getString(R.string.need_for_problem_report) -> onHelpItemClick()
                            getString(R.string.other_official_notice) -> {}
                            getString(R.string.other_recommended_environment_page) -> {
                                // Each information or legal page opens in-app and then logs a
                                // named event for that page.
                                openWebPage(item.text, "https://www.vendor.example/info/help/android/requirement.html")
                                sendNamedEvent("requirement", name = "推奨動作環境ページ")
                            }
                            getString(R.string.other_terms_of_policy) -> {
                                openWebPage(item.text, "http://www.vendor.example/info/kiyaku/app/kiyaku_a.html")
                                sendNamedEvent("agreement", name = "利用規約ページ")
                            }
                            getString(R.string.other_personal_data) -> {
                                openWebPage(item.text, "http://www.vendor.example/info/help/android/personal.html")
                                sendNamedEvent("personal", name = "個人情報保護ページ")
                            }
                            getString(R.string.other_terminal_access_permissions) -> {
                                // From API 26 the page opens in the in-app web page screen; on
                                // older versions the same URL goes to an external browser.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    openWebPage(item.text, "https://help.vendor.example/hc/ja/articles/19241974892569")
                                } else {
                                    activityContext.openInBrowser(url = "https://help.vendor.example/hc/ja/articles/19241974892569")
                                }
                            }
                        }
                    }
                    // ToggleItem rows are matched by primaryText, and only the about-app row is
                    // handled. The !! relies on primaryText being set, as buildSettingsItems does
                    // for that row.
                    if (item is ToggleItem) {
                        when (item.primaryText) {
                            getString(R.string.other_about_app) -> openWebPage(item.primaryText!!, "https://www.vendor.example/about/app.html")
                        }
                    }
                    // endregion
                }
            })
            recyclerView.adapter = fastAdapter
        }
    }

    private fun createLoginItem(): ToggleTextItem {
        // The account row's checked flag is taken from the host's unread-notice state once, at
        // creation; loadNoticeList keeps it current afterwards.
        return ToggleTextItem(
                resources.getString(R.string.other_account_related),
                checked = (activityContext as TopListActivity).hasUnreadNotice()
        )
    }

    // region OtherNavigations-OtherFragment
    private fun navigateToWebPage(title: String, url: String) {
        // The nav controller is found from the list view. If the view or the controller is
        // missing, the tap is ignored without any error.
        findFragmentView<RecyclerView>(R.id.rv_view)?.let { view ->
            view.findNavController()?.navigate(R.id.webPageFragment,
                bundleOf("EXTRA_TITLE" to title,
                    "EXTRA_URL" to url))
        }
    }

    private fun navigateToAccountRelated() {
        findFragmentView<RecyclerView>(R.id.rv_view)?.let { view ->
            view.findNavController()?.navigate(R.id.accountRelatedFragment)
        }
    }

    private fun navigateToHelp() {
        findFragmentView<RecyclerView>(R.id.rv_view)?.let { view ->
            view.findNavController()?.navigate(R.id.helpFragment)
        }
    }

    private fun navigateToNotification() {
        // Finds the view with findFragmentChildView, unlike the three navigations above; a missing
        // view or controller is likewise ignored.
        findFragmentChildView<View>(R.id.rv_view)?.let { view ->
            view.findNavController()?.navigate(R.id.notificationFragment)
        }
    }

    private fun navigateToSettingsDownload() {
        findFragmentChildView<View>(R.id.rv_view)?.let { view ->
            view.findNavController()?.navigate(R.id.settingsDownloadFragment)
        }
    }

    private fun navigateToPlayback() {
        findFragmentChildView<View>(R.id.rv_view)?.let { view ->
            view.findNavController()?.navigate(R.id.playbackFragment)
        }
    }

    private fun navigateToSettings() {
        findFragmentChildView<View>(R.id.rv_view)?.let { view ->
            view.findNavController()?.navigate(R.id.settingsFragment)
        }
    }

    private fun navigateToMemberService() {
        findFragmentChildView<View>(R.id.rv_view)?.let { view ->
            view.findNavController()?.navigate(R.id.memberServiceFragment)
        }
    }
    // endregion

    /** Redraws the host's action bar menu, which may depend on the login state shown here. */
    private fun refreshActivity() {
        activityContext.invalidateOptionsMenu()
    }

    // region OtherLifeCycle-OtherFragment
    override fun getLayoutResId() = R.layout.fragment_other

    override fun onResume() {
        super.onResume()
        // Order: notices are requested first, the options menu is redrawn, the list is then built
        // with the current state, and auto-login comes last, so its result can rebuild the list
        // once more.
        loadNoticeList()
        refreshActivity()
        buildSettingsItems()
        checkAutoLogin()
        sendNamedEvent("others_menu", name = "その他タブ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection runs here, once the view exists; onResume, which reads viewModelFactory, runs
        // after it.
        appComponent.injectOther(this)
    }
    // endregion
}
