/*
 * A FastAdapter row that hosts a ViewPager2 of pickup pages, a row of indicator dots, and a Timer
 * that advances the pager every 3.5 seconds. bindView resets the counters, cancels any earlier
 * timer, installs the adapter and page callback, builds one dot per page and starts a new timer.
 * unbindView removes the callback, the dots and the timer. The page field is shared by the timer's
 * runnable and the page callback, so manual swipes change where the next automatic step lands.
 */
package app.ui.items

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.home.pickup.PickupPagerAdapter
import java.util.Timer
import java.util.TimerTask
import jp.co.fendevo.webapi.v4.core.extension.createMainHandler
import jp.co.fendevo.webapi.v4.core.extension.dpToPx
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.R
import com.mikepenz.fastadapter.items.AbstractItem

class SlideshowItem (
    private val fragment: Fragment,
    private val autoScroll: Boolean,
    private val itemCount: Int,
) : AbstractItem<SlideshowItem.SlideshowHolder>() {

    /**
     * This is kept so that bind and unbind can cancel the running timer, because a cancelled Timer
     * cannot be scheduled again.
     */
    private var timer: Timer? = null
    /**
     * This is the index the next automatic step will show; it wraps to 0 when it reaches
     * itemCount.
     */
    private var page = 0
    private lateinit var slidingImageDots: Array<ImageView?>
    private var dotsCount = 0

    override val type: Int
        get() = R.id.item_slideshow

    override val layoutRes: Int get() {
        return R.layout.item_slideshow
    }

    override fun bindView(holder: SlideshowHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.itemView.findView<LinearLayout>(R.id.ll34)?.removeAllViews()

        dotsCount = 0
        page = 0

        timer?.cancel()

        holder.itemView.findView<ViewPager2>(R.id.vp33)?.run {
            adapter = PickupPagerAdapter(fragment, autoScroll, itemCount)

            // Unregistering first keeps the same callback from being added twice when the item is
            // bound again to a view that still holds it.
            unregisterOnPageChangeCallback(pageListener)
            registerOnPageChangeCallback(pageListener)
            clipToPadding = false
            clipChildren = false
            offscreenPageLimit = 1
            setPageTransformer(
                MarginPageTransformer(
                    16f.dpToPx()
                )
            )
        }

        // The dots are visible only when auto-scroll is off, but they are built and updated in
        // either case.
        holder.itemView.findView<LinearLayout>(R.id.ll34)?.setVisibleOrGone(autoScroll.not())
        dotsCount = itemCount
        slidingImageDots = arrayOfNulls(itemCount)

        for (i in 0 until itemCount) {
            slidingImageDots[i] = ImageView(fragment.context)
            slidingImageDots[i]?.setImageResource(R.drawable.ic_slideshow_dot_off)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // These margins are raw pixels, not dp.
            params.setMargins(8, 0, 8, 0)
            holder.itemView.findView<LinearLayout>(R.id.ll34)?.addView(slidingImageDots[i], params)
        }

        // The first dot starts lit because page was reset to 0. This index requires an itemCount
        // of at least 1.
        slidingImageDots[0]?.setImageResource(R.drawable.ic_slideshow_dot_on)

        val mainHandler = createMainHandler()
        val update = Runnable {
            // With an itemCount of 3, the ticks show pages 0, 1 and 2; on the fourth tick page
            // equals 3 and wraps back to 0.
            if (page == itemCount) {
                page = 0
            }
            holder.itemView.findView<ViewPager2>(R.id.vp33)?.setCurrentItem(page, true)
            page++
        }
        timer = Timer()
        // A zero delay makes the first tick fire immediately and select page 0.
        timer!!.schedule(AutoScrollTask(mainHandler, update), 0, 3500L)
    }

    override fun unbindView(holder: SlideshowHolder) {
        super.unbindView(holder)

        holder.itemView.findView<LinearLayout>(R.id.ll34)?.removeAllViews()
        holder.itemView.findView<ViewPager2>(R.id.vp33)?.unregisterOnPageChangeCallback(pageListener)

        dotsCount = 0
        page = 0

        timer?.cancel()
    }

    override fun getViewHolder(v: View): SlideshowHolder {
        return SlideshowHolder(v)
    }

    private val pageListener: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(i: Int) {
            // Positions past the end of the dot array are ignored.
            i.takeIf { it < slidingImageDots.size } ?: return
            for (it in 0 until dotsCount) {
                slidingImageDots[it]?.setImageResource(R.drawable.ic_slideshow_dot_off)
            }
            slidingImageDots[i]?.setImageResource(R.drawable.ic_slideshow_dot_on)
            // Syncing page here means the next tick reselects the current page before moving on.
            // For example, after a swipe to page 2, the next tick shows 2 again and the tick after
            // that shows 3.
            page = i
        }
    }

    /**
     * This runs on the Timer's background thread, so it only posts the runnable to the main-thread
     * handler and never touches views itself.
     */
    private class AutoScrollTask(private val handler: Handler, private val runnable: Runnable) : TimerTask() {
        override fun run() {
            handler.post(runnable)
        }
    }

    class SlideshowHolder(view: View) : RecyclerView.ViewHolder(view)
}
