/*
 * Builds a home screen of tabs over a ViewPager2, with the tab list read from a remote-config JSON
 * string and filtered against a fixed app version. setupMenuTabs parses the menu and builds a
 * pager adapter that maps each menu type to a page fragment. It links the tabs through a
 * TabLayoutMediator and tints the tab icons to show which one is selected. selectedPosition
 * records the last selected tab so a rebuilt view can restore it. The other methods select tabs by
 * menu type, matching on tab title, or navigate to detail screens through a nav controller; menus
 * must be filled by setupMenuTabs before getMenuAt runs, since it dereferences with !!.
 */
package jp.co.fendevo.webapi.v4.features.top

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.logErrorMessage
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.setDrawableLeft
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.model.ArticleDetailEntity
import jp.co.fendevo.webapi.v4.core.model.ArticleListEntity
import jp.co.fendevo.webapi.v4.core.model.TopMenu
import jp.co.fendevo.webapi.v4.features.TopListActivity
import app.home.pickup.EmptyFragment
import app.home.pickup.TopClickViewModel
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import app.ui.BaseFragment

class HomeFragment : BaseFragment() {

    override fun getLayoutResId(): Int =
        R.layout.fragment_home

    private lateinit var tabs: TabLayout

    private lateinit var topClickViewModel: TopClickViewModel

    /**
     * Stays null until setupMenuTabs finds a non-empty list, so the tab-selecting methods return
     * early when remote config gave nothing.
     */
    private var menus: ArrayList<TopMenu.Menu>? = null

    lateinit var viewModel: TopListViewModel

    /**
     * Written by the tab listener and read back by the next setupMenuTabs to reselect the same
     * page.
     */
    private var selectedPosition: Int? = null

    /**
     * Wraps the index with modulo: with 5 menus, position 7 gives index 2.
     */
    fun getMenuAt(position: Int): TopMenu.Menu {
        // 無限スクロールというか、範囲外は先頭に戻る
        return menus!![position % menus!!.size]
    }


    /**
     * Only MessageError shows the host activity's error, and only when the host is a
     * TopListActivity; every failure hides the progress indicator.
     */
    private fun handleFailure(failure: Failure) {
        when (failure) {
            is Failure.MessageError -> {
                (activityContext as? TopListActivity)?.showError()
            }
            else -> {}
        }

        hideProgress()
    }

    private fun setupMenuTabs() {
        // Setup stops here when parsing yields no list or an empty one, so no adapter is built and
        // the progress indicator is not hidden by this method.
        val menu = Gson().fromJson(Firebase.remoteConfig.getString("global_menu_carousel"), TopMenu::class.java)

        val list = menu?.list
        if (list.isNullOrEmpty()) return
        logInfoMessage(Firebase.remoteConfig.getString("global_menu_carousel"))

        // Keeps the remote-config order and drops entries outside their version window.
        menus = arrayListOf<TopMenu.Menu>().also { menuArray ->
            list.forEach {
                if (isMenuVisibleForVersion(it)) {
                    menuArray.add(it)
                }
            }
        }

        // Swiping is off, so pages change only through tab selection or setCurrentItem.
        findFragmentView<ViewPager2>(R.id.viewPager)?.isUserInputEnabled = false
        findFragmentView<ViewPager2>(R.id.viewPager)?.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = menus?.size ?: 0
            // Ids from the menu entries, so a rebuilt pager whose menu changed takes back no page of another entry
            override fun getItemId(position: Int): Long = getMenuAt(position).toString().hashCode().toLong()
            // Must agree with getItemId, hashing the same toString, so FragmentStateAdapter keeps
            // saved pages only for entries still in menus.
            override fun containsItem(itemId: Long): Boolean = menus?.any { it.toString().hashCode().toLong() == itemId } == true
            // Unknown types fall back to EmptyFragment, so a new type in remote config shows a
            // blank page.
            override fun createFragment(position: Int): Fragment {
                return when (getMenuAt(position).type) {
                    "feature" -> SpecialFragment()
                    "cast" -> CasterFragment()
                    "news" -> NewsFragment()
                    "top" -> TopFragment()
                    "live" -> LiveFragment()
                    "plus_news" -> ArticleFragment()
                    else -> EmptyFragment()
                }
            }
        }

        // The layout must contain the tabs view; a missing one throws here.
        tabs = findFragmentView<TabLayout>(R.id.tabs)!!
        findFragmentView<ViewPager2>(R.id.viewPager)?.let { pager ->
            // Pages change without the pager's smooth scroll: a page attached while it scrolls past loses its list's layout
            TabLayoutMediator(tabs, pager, true, false) { tab, position ->

                tab.setCustomView(R.layout.item_home_tab)
                // Menus with no icon key, or an unmapped one, get no icon, and tintTabIcon then
                // does nothing.
                getTabIconRes(position)?.let { tab.setIcon(it) }
                // At creation only tab 0 is tinted as selected; the loop and restore below correct
                // this.
                tintTabIcon(tab.icon, position == 0)

                tab.text = getMenuAt(position).title
            }.attach()
        }

        // Not selected, except the currently selected tab
        for (i in 0..tabs.tabCount) {
            // The range runs to tabCount inclusive; getTabAt returns null for that last index,
            // which tintTabIcon ignores.
            val tabIcon = tabs.getTabAt(i)?.icon
            tintTabIcon(tabIcon, i == tabs.selectedTabPosition)
        }

        // last selected
        selectedPosition?.let { position ->
            findFragmentView<ViewPager2>(R.id.viewPager)?.let { pager ->
                pager.setCurrentItem(position, false)
                tintTabIcon(tabs.getTabAt(0)?.icon, false) // top is default tag. need to de-select
                tintTabIcon(tabs.getTabAt(position)?.icon, true)
            }
        }

        // Registered only after the restore above, so the selection change from setCurrentItem is
        // not tinted by this listener; the two manual tint calls above do it instead.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tintTabIcon(tab.icon, true)
                // Recorded here so a later setupMenuTabs call, from a recreated view, can return
                // to this tab.
                selectedPosition = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tintTabIcon(tab.icon, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // Reached only when a non-empty menu list was found.
        hideProgress()
    }

    /**
     * Maps the menu's icon key to a drawable; unknown keys give null and the tab has no icon.
     */
    private fun getTabIconRes(position: Int): Int? {
        val icon = getMenuAt(position).icon ?: return null

        return when (icon) {
            "top" -> R.drawable.nav_ico_top
            "live" -> R.drawable.nav_ico_live
            "news" -> R.drawable.nav_ico_news
            "feature" -> R.drawable.nav_ico_feature
            "cast" -> R.drawable.nav_ico_person
            "plus_news" -> R.drawable.ic_tabmenu_plus_news
            else -> null
        }
    }

    /**
     * Tints the drawable in place with SRC_IN, so the icon's shape is filled entirely with the
     * chosen color.
     */
    private fun tintTabIcon(d: Drawable?, select: Boolean) {
        val color = if (select) {
            ContextCompat.getColor(activityContext, R.color.light_blue) //(selected)
        } else {
            ContextCompat.getColor(activityContext, R.color.black_dark) // (weak)
        }
        d?.let {
            DrawableCompat.setTint(it, color)
            DrawableCompat.setTintMode(it, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Both bounds are inclusive: with the current "4.8.11" (4008011), a max of "4.8.11" keeps the
     * menu and a min of "4.9.0" (4009000) hides it.
     */
    private fun isMenuVisibleForVersion(menu: TopMenu.Menu): Boolean {
        val nowVersion = parseVersion("4.8.11")
        val minVersion = menu.dispMinVersion
        val maxVersion = menu.dispMaxVersion
        if (!maxVersion.isNullOrEmpty() && nowVersion > parseVersion(maxVersion)) {
            return false
        }
        if (!minVersion.isNullOrEmpty() && nowVersion < parseVersion(minVersion)) {
            return false
        }
        return true
    }

    /**
     * Packs major.minor.patch into one comparable number, for example "4.8.11" gives 4*1000000 +
     * 8*1000 + 11 = 4008011. It needs at least three numeric parts, or it throws.
     */
    private fun parseVersion(version: String): Int {
        val partVersion = version.split(".")

        return partVersion[0].toInt() * 1000000 + partVersion[1].toInt() * 1000 + partVersion[2].toInt()
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come first, because the next line reads viewModelFactory.
        appComponent.injectHome(this)

        viewModel = ViewModelProvider(this, viewModelFactory).get(TopListViewModel::class.java)
        observe(viewModel.failureEvent, ::handleFailure)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findFragmentView<TextView>(R.id.txt_global_title)?.setDrawableLeft(R.drawable.top_logo)
        // The title click selects the top tab and sets a flag on the activity-scoped
        // TopClickViewModel, which is shared with anything else that gets it from the same
        // activity.
        findFragmentView<TextView>(R.id.txt_global_title)?.setOnSafeClick {
            selectTopTab()
            topClickViewModel = activity?.let { owner -> ViewModelProvider(owner).get(TopClickViewModel::class.java) }!!
            topClickViewModel.setTopClicked(true)
        }

        findFragmentView<View>(R.id.imgMenu)?.setOnSafeClick {
            findFragmentView<View>(R.id.imgMenu)?.findNavController()?.navigate(R.id.action_menu_top)
        }

        delegateToActivity()

        // Runs last, once the click handlers and bottom bar are set up; calling it again on each
        // view creation rebuilds the adapter and mediator for the new views.
        setupMenuTabs()
    }

    /** The Home tab is a top-level page: the host shows its bottom bar again. */
    private fun delegateToActivity() {
        showBottomBar()
    }

    /**
     * Finds the first menu of the given type, then the first tab whose text equals that menu's
     * title. If two menus share a title, the earlier tab wins. It also moves the pager directly,
     * then scrolls the tab strip to the tab.
     */
    private fun selectTabByType(type: String) {
        val menuList = menus ?: return
        // タイトルで照合する
        val title = menuList.firstOrNull { it.type == type }?.title
        for (i in 0..tabs.tabCount) {
            val tab = tabs.getTabAt(i) ?: continue
            if (tab.text == title) {
                tab.select()
                findFragmentView<ViewPager2>(R.id.viewPager)?.setCurrentItem(tab.position)
                tabs.setScrollPosition(tab.position, 0f, true)
                break
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Navigation
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun openArticle(data: ArticleListEntity.Article) {
        // The article id travels under the "EXTRA_URL" key.
        val navigator =
            findFragmentView<ViewPager2>(R.id.viewPager)?.findNavController() ?: return

        navigator.navigate(
            R.id.action_article_detail, bundleOf(
                "EXTRA_TITLE" to data.title,
                "EXTRA_URL" to data.id
            )
        )
    }

    fun loadArticle(articleId: String?) {
        articleId ?: return

        // Navigates only when the first detail item has both a date and a body; the progress
        // indicator is hidden either way.
        viewModel.refreshArticleDetail(articleId) { result ->
            val list = result.list
            val item = list[0] as ArticleDetailEntity.ArticleDetail
            if (item.date != null && item.body != null) {
                val navigator = findFragmentView<ViewPager2>(R.id.viewPager)?.findNavController()

                navigator?.navigate(
                    R.id.action_article_detail, bundleOf(
                        "EXTRA_TITLE" to "",
                        "EXTRA_URL" to articleId
                    )
                )
            }

            hideProgress()
        }
    }

    fun openCaster(id: Int) {
        val navigator = findFragmentView<ViewPager2>(R.id.viewPager)?.findNavController() ?: return

        navigator.navigate(
            R.id.action_caster_detail, bundleOf("CASTER_ID_DATA" to id)
        )
    }

    fun openSerial(id: Int) {
        val navigator = findFragmentView<ViewPager2>(R.id.viewPager)?.findNavController() ?: return

        navigator.navigate(
            R.id.action_serial_item_detail, bundleOf("SERIAL_ID_DATA" to id)
        )
    }

    private fun openEventPage(eventId: String, eventTitle: String) {
        // Unlike the other open methods, this uses the nav controller found from the child holder
        // view, not the pager.
        val navigator = findFragmentChildView<View>(R.id.holder)?.findNavController() ?: return

        navigator.navigate(
            R.id.action_event_page, bundleOf(
                "EVENT_ID_DATA" to eventId,
                "EVENT_TITLE_DATA" to eventTitle,
            )
        )
    }

    fun openNews() {
        val navigator = findFragmentView<ViewPager2>(R.id.viewPager)?.findNavController() ?: return

        navigator.navigate(R.id.action_news_list)
    }

    fun openTitledList(header: String) {
        // Finds the nav controller from a RecyclerView with the holder id.
        val navigator = findFragmentView<RecyclerView>(R.id.holder)?.findNavController() ?: return

        navigator.navigate(
            R.id.action_titled_list, bundleOf(
                "TITLE" to header
            )
        )
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun showLiveTab() {
        selectLiveTab()
    }

    /**
     * Same title matching as selectTabByType, but it does not call setCurrentItem; the page change
     * comes from the mediator reacting to tab.select().
     */
    private fun selectLiveTab() {
        val menuList = menus ?: return
        // タイトルで照合する
        val title = menuList.firstOrNull { it.type == "live" }?.title
        for (i in 0..tabs.tabCount) {
            val tab = tabs.getTabAt(i) ?: continue
            if (tab.text == title) {
                tab.select()
                tabs.setScrollPosition(tab.position, 0f, true)
                break
            }
        }
    }

    /**
     * Key checks run in order: an empty key or one containing "special" wins first, and richFlag 1
     * picks the native detail screen over the HTML one. For "serialization--12", the text after
     * "--" gives serial 12. A key without "--" or with a non-number id throws a RuntimeException,
     * which is logged rather than passed on.
     */
    fun navigateByKey(id: Int, richFlag: Int, specialKeyName: String = "") {
        try {
            if (specialKeyName.isEmpty() || specialKeyName.contains("special")) {
                if (richFlag == 1) {
                    findFragmentView<ViewPager2>(R.id.viewPager)?.findNavController()?.navigate(
                        R.id.action_special_item_detail, bundleOf(
                            "EXTRA_ID" to id
                        )
                    )
                } else {
                    findFragmentView<ViewPager2>(R.id.viewPager)?.findNavController()?.navigate(
                        R.id.action_special_item_detail_html, bundleOf(
                            "EXTRA_ID" to id
                        )
                    )
                }
            } else if (specialKeyName.contains("serialization")) {
                val serialId = specialKeyName.split("--")[1].toInt()
                openSerial(serialId)
            } else if (specialKeyName.contains("event")) {
                val eventId = specialKeyName.split("--")[1]
                openEventPage(eventId, "")
            } else {
                showMessageResId(R.string.unknown_error)
            }

        } catch (e: RuntimeException) {
            logErrorMessage(e)
        }
    }

    fun selectPlusNewsTab() {
        selectTabByType("plus_news")
    }

    fun selectFeatureTab() {
        selectTabByType("feature")
    }

    fun selectTopTab() {
        selectTabByType("top")
    }

    /**
     * Unknown types are ignored. The serialize and program lists open only when the host is a
     * TopListActivity.
     */
    fun onCategorySelected(cType: String) {
        when (cType) {
            "feature" -> selectTabByType("feature")
            "serialize" -> (activityContext as? TopListActivity)?.openSerializeList()
            "program" -> (activityContext as? TopListActivity)?.openProgramList()
            "news" -> {
                selectTabByType("news")
            }
            "event" -> {
                selectTabByType("event")
            }
        }
    }

    companion object
}
