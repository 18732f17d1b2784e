/*
 * Pages one PickupFragment per list entry; each page receives the whole list and its position but
 * keeps only the entry at that index.
 */
package app.pickup

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import jp.co.fendevo.webapi.v4.core.model.PickupDetailEntity

class PickupPagerAdapter(
    fragment: Fragment,
    private val pickupList: List<PickupDetailEntity?>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount() = pickupList.size

    override fun createFragment(position: Int): Fragment {
        return PickupFragment.newInstance(position, pickupList)
    }
}
