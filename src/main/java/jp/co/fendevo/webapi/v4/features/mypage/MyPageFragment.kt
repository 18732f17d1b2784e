/*
 * Builds the My Page screen: a title bar with a settings button, and a ViewPager2 of four pages
 * (follows, downloads, my list, watch history) linked to a TabLayout. Setup runs only when the
 * layout contains the pager, and resetToFirstPage likewise does nothing without it. When the
 * device is offline or in maintenance mode, the screen switches to the downloads page.
 */
package jp.co.fendevo.webapi.v4.features.mypage

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ui.BaseFragment
import jp.co.fendevo.webapi.v4.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.getMaintainMessage
import jp.co.fendevo.webapi.v4.core.extension.isMaintainMode
import jp.co.fendevo.webapi.v4.core.extension.isOffline
import jp.co.fendevo.webapi.v4.core.extension.postDelayed2
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick

class MyPageFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_my_page

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (findFragmentView<View?>(R.id.view_pager) != null) {
            setupViews()
        }
    }

    private fun setupViews() {
        findFragmentView<TextView>(R.id.title)?.text = getString(R.string.mypage)
        // In maintenance mode the settings page is not opened; the maintenance message is shown
        // instead.
        findFragmentView<View>(R.id.navigate_setting_page)?.setOnSafeClick {
            if (isMaintainMode()) {
                showMessage(getMaintainMessage().toString())
            } else {
                findFragmentView<View>(R.id.title)?.findNavController()?.navigate(R.id.action_global_setting)
            }
        }

        delegateToActivity()

        val tabTitles = listOf(
            R.string.follow_title,
            R.string.download_list_title,
            R.string.my_list_title,
            R.string.watch_history_title
        )
        findFragmentView<ViewPager2>(R.id.view_pager)?.setAdapter(object : FragmentStateAdapter(this) {

            override fun getItemCount(): Int {
                return tabTitles.size
            }

            // Positions follow the order of tabTitles; any position past 2, which with four titles
            // is only 3, yields the watch history page.
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> FollowListFragment()
                    1 -> DownloadListFragment()
                    2 -> MyListFragment()
                    else -> WatchHistoryFragment()
                }
            }
        })

        findFragmentView<TabLayout>(R.id.tab_layout)?.apply {
            findFragmentView<ViewPager2>(R.id.view_pager)?.let { pager ->
                TabLayoutMediator(this, pager) { tab, position ->
                    tab.setText(tabTitles[position])
                    // The mediator runs this callback once per tab, so when offline or in
                    // maintenance a delayed jump to index 1, the downloads page, is scheduled for
                    // each tab, without smooth scrolling.
                    if (isOffline(this@MyPageFragment.activityContext) || this@MyPageFragment.isMaintainMode()) {
                        postDelayed2({
                            findFragmentView<ViewPager2>(R.id.view_pager)?.setCurrentItem(
                                1,
                                false
                            )
                        })
                    }
                }.attach()
            }
        }
    }

    /** My Page is a top-level page: the host shows its bottom bar again. */
    private fun delegateToActivity() {
        showBottomBar()
    }

    fun resetToFirstPage() {
        if (findFragmentView<View?>(R.id.view_pager) != null) {
            // Selects the first tab, the follows page, with setCurrentItem's default smooth
            // scroll.
            findFragmentView<ViewPager2>(R.id.view_pager)?.setCurrentItem(0)
        }
    }

    companion object
}
