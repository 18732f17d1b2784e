/*
 * Supplies a fixed number of ViewPager2 pages, each a VideoPlayerFragment or a PickupItemFragment
 * for its index, with showVideo deciding the type for every page.
 */
package app.home.pickup

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PickupPagerAdapter(
    fragment: Fragment,
    private val showVideo: Boolean,
    private val itemCount: Int
) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = itemCount

    override fun createFragment(position: Int): Fragment =
        if (showVideo)
            VideoPlayerFragment()
        else
            PickupItemFragment.newInstance(position)
}
