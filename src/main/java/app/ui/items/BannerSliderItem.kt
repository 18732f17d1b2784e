/*
 * A FastAdapter list item that shows a paged banner of pickup entries with a row of dot indicators
 * and a page that advances on a timer. bindView first clears the dots, the page index and any
 * earlier timer. It then gives the ViewPager2 a PickupPagerAdapter, builds one dot per entry and
 * starts a Timer that posts a page step to the main thread. The page-change callback keeps the
 * dots and currentPage in step with both timed and swiped changes. The page index, timer and dots
 * are stored on the item rather than on the holder, and unbindView clears them again.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.pickup.PickupPagerAdapter
import jp.co.fendevo.webapi.v4.core.extension.createMainHandler
import jp.co.fendevo.webapi.v4.core.extension.dpToPx
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.model.PickupDetailEntity
import com.mikepenz.fastadapter.items.AbstractItem
import java.util.Timer
import java.util.TimerTask
import jp.co.fendevo.webapi.v4.R

class BannerSliderItem(private var fragment: Fragment, private var pickupList: List<PickupDetailEntity?>, private var autoSlide: Boolean = false) : AbstractItem<BannerSliderItem.BannerSliderHolder>()
{
    /**
     * autoSlide chooses between the two layouts; the timer below starts in either case.
     */
    override val layoutRes: Int
        get() = if(autoSlide) R.layout.banner_slider_item_layout_2 else R.layout.banner_slider_item_layout_1

    /**
     * Each layout gets its own view type, so the adapter never recycles a holder built from the
     * other layout.
     */
    override val type: Int
        get() = if (autoSlide) R.id.fastadapter_banner_item_auto_id else R.id.fastadapter_banner_item_id

    /**
     * The index the next timer tick will show; the callback overwrites it whenever a page is
     * selected.
     */
    private var currentPage:Int = 0
    private var timer: Timer? = null
    /**
     * Filled in bindView; the page callback reads it, so no page can be selected before the first
     * bind.
     */
    private lateinit var slidingImageDots: Array<ImageView?>
    /**
     * Bounds the callback's dot loop; unbind sets it to zero so a late callback resets no dots.
     */
    private var dotCount = 0

    override fun getViewHolder(v: View): BannerSliderHolder {
        return BannerSliderHolder(
            v
        )
    }

    override fun bindView(holder: BannerSliderHolder, payloads: List<Any>) {

        super.bindView(holder, payloads)
        holder.itemView.findView<LinearLayout>(R.id.layoutDots)?.removeAllViews()
        dotCount = 0
        currentPage = 0
        // Stops the timer from an earlier bind so two timers never step the same pager.
        timer?.cancel()

        val pagerAdapter = PickupPagerAdapter(fragment, pickupList)
        holder.itemView.findView<ViewPager2>(R.id.viewPager)?.let {
            it.adapter = pagerAdapter
            // Unregistering first keeps a rebind from adding the same callback twice.
            it.unregisterOnPageChangeCallback(pageChangeCallback)
            it.registerOnPageChangeCallback(pageChangeCallback)
            it.clipToPadding = false
            // With clipping turned off, neighbouring pages can draw into the pager's padding.
            it.clipChildren = false
            it.offscreenPageLimit = 1
            // Adds a 16dp gap between pages, converted to pixels.
            it.setPageTransformer(MarginPageTransformer(16f.dpToPx()))

        }
        // ViewPager2 keeps its pages in an internal RecyclerView; turning off that view's nested
        // scrolling stops it from sending nested scroll events to scrolling parents.
        holder.itemView.findView<ViewPager2>(R.id.viewPager)?.children?.firstOrNull { view-> view is RecyclerView }?.let {
            (it as RecyclerView).isNestedScrollingEnabled = false
        }


        // One dot per list entry, null entries included.
        dotCount = pickupList.size
        slidingImageDots = arrayOfNulls(dotCount)

        for (i in 0 until dotCount) {
            slidingImageDots[i] = ImageView(fragment.context)
            slidingImageDots[i]?.setImageDrawable(fragment.context?.let {
                ContextCompat.getDrawable(it, R.drawable.nonactive_dot) })

            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            // These margins are raw pixels, not dp.
            params.setMargins(8, 0, 8, 0)
            holder.itemView.findView<LinearLayout>(R.id.layoutDots)?.addView(slidingImageDots[i], params)

        }
        // Paging starts at index 0, so the first dot starts out active.
        slidingImageDots[0]?.setImageDrawable(fragment.context?.let {
            ContextCompat.getDrawable(it, R.drawable.active_dot) })


        val mainHandler = createMainHandler()
        // Moves to the next page, wrapping back to the first after the last one
        val update = Runnable {
            // With three entries the timer shows pages 0, 1 and 2; currentPage then reaches 3,
            // resets to 0, and page 0 comes round again.
            if (currentPage == pickupList.size) {
                currentPage = 0
            }
            holder.itemView.findView<ViewPager2>(R.id.viewPager)?.setCurrentItem(currentPage, true)
            currentPage++
        }

        timer = Timer() // This will create a new Thread
        // TimerTask runs on the timer's own thread, so the view update goes through the main
        // handler; the first run has no delay and later runs follow every 3500 ms.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                mainHandler.post(update)
            }
        }, 0, 3500)

    }
    /**
     * Undoes what bindView set up, so a recycled holder keeps no callback or running timer from
     * this item.
     */
    override fun unbindView(holder: BannerSliderHolder)
    {
        super.unbindView(holder)
        holder.itemView.findView<ViewPager2>(R.id.viewPager)?.unregisterOnPageChangeCallback(pageChangeCallback)
        holder.itemView.findView<LinearLayout>(R.id.layoutDots)?.removeAllViews()
        dotCount = 0
        currentPage = 0
        timer?.cancel()
    }

    /**
     * Resets every dot to inactive, then marks the selected one. It also moves currentPage to that
     * page, so after a swipe to page 2 the next tick stays on page 2 and the tick after that moves
     * on.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback()
    {
        override fun onPageSelected(position: Int)
        {
            for (i in 0 until dotCount)
            {
                slidingImageDots[i]?.setImageDrawable(fragment.context?.let {
                    ContextCompat.getDrawable(it, R.drawable.nonactive_dot) })
            }
            slidingImageDots[position]?.setImageDrawable(fragment.context?.let {
                ContextCompat.getDrawable(it, R.drawable.active_dot) })

            currentPage = position
        }
    }

    class BannerSliderHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object
}
