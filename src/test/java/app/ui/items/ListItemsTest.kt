/*
 * Binds each of the simple list items into a real RecyclerView under Robolectric and checks the
 * view type id and holder class each one produces. The bind helper measures and lays out the list
 * at a fixed 1080 by 1920 size, so every row becomes a child view.
 */
package app.ui.items

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import jp.co.fendevo.webapi.v4.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListItemsTest {

    private fun bind(vararg items: GenericItem): RecyclerView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val itemAdapter = ItemAdapter<GenericItem>()
        val fastAdapter = FastAdapter.with(itemAdapter)
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = fastAdapter
        // The activity gives the list a window to attach to before items are set.
        activity.setContentView(list, FrameLayout.LayoutParams(1080, 1920))
        itemAdapter.set(items.toList())
        // Measuring and laying out by hand makes the RecyclerView create and bind its rows at
        // once, inside the test.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    @Test
    fun itemsOfEveryBaseShapeBindWithTheirOwnTypeAndHolder() {
        val list = bind(BlankItem(), PlaceholderItem(), EmptyItem(), SpacerItem2(), SpacerItem3(), SpacerItem())
        // All six rows fit in the 1920-pixel height, so each has a child view and a holder that
        // can be found by position.
        assertEquals(6, list.childCount)
        val holders = (0 until 6).map { list.findViewHolderForAdapterPosition(it)!! }
        // Each item's view type is a resource id, listed in the same order as the items passed in.
        assertEquals(
            listOf(R.id.adapter_space, R.id.fastadapter_item_placeholder, R.id.item_empty_item,
                R.id.list_item_spacer2, R.id.item_spacer, R.id.adapter_divider),
            holders.map { it.itemViewType })
        assertTrue(holders[0] is BlankItem.BlankHolder)
        assertTrue(holders[1] is PlaceholderItem.PlaceholderViewHolder)
        assertTrue(holders[2] is EmptyItem.EmptyViewHolder)
        assertTrue(holders[3] is SpacerItem2.ViewHolder)
        assertTrue(holders[4] is SpacerItem3.SpacerHolder)
        assertTrue(holders[5] is SpacerItem.SpacerHolder)
    }
}
