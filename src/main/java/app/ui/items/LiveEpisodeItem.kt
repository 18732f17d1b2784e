/*
 * Binds one live episode into a list row, which EpisodeGridItem also uses as its grid cell. The
 * paid and free badge views are toggled from paidFlag and the item's isLoggedIn and isMemberShip
 * results, a dark overlay follows the badges, and the start-time text gets a left icon chosen from
 * liveStatus. The companion holds the liveStatus values shared with LiveEpisodeCardItem.
 */
package app.ui.items

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.items.AbstractItem

import jp.co.fendevo.webapi.v4.core.extension.dpToPx
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.formatStreamingSince
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import androidx.core.view.isVisible
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.setDrawableLeft
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity
import jp.co.fendevo.webapi.v4.R

class LiveEpisodeItem(val liveProgram: LiveProgramDetailEntity.LiveEpisode) :
    AbstractItem<LiveEpisodeItem.ViewHolder>() {
    override val layoutRes: Int
        get() = R.layout.item_live_episode

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        with(holder.itemView) {
            // New params are built on every bind but applied only on tablets, giving ll_left_0
            // full width, wrapped height and a 16 dp left margin; on other devices the layout's
            // own params stay.
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val leftMarginPx = 16f.dpToPx()
            params.setMargins(leftMarginPx, 0, 0, 0)
            if (context.isTablet()) {
                findViewById<LinearLayout>(R.id.ll_left_0).layoutParams = params
            }
            findViewOrNull<ImageView>(R.id.vImgThumbnail)?.apply {
                loadCasterImage(liveProgram.thumbnailUrl)
            }

            findChildView(R.id.vImgPaid)!!.apply {
                isVisible = !this@LiveEpisodeItem.isLoggedIn() && liveProgram.paidFlag == "1"
            }
            findChildView(R.id.vImgFree)!!.apply {
                isVisible = !this@LiveEpisodeItem.isMemberShip() && liveProgram.paidFlag == "2"
            }
            // The dark area is shown while either badge is visible
            findChildView(R.id.vlBlackArea)?.apply {
                // This reads the badge visibility set just above, so it must stay after the two
                // badge assignments; with paidFlag "2" and isMemberShip() false, the free badge
                // and the overlay both show.
                isVisible = holder.itemView.findChildView(R.id.vImgPaid)!!.isVisible ||
                        holder.itemView.findChildView(R.id.vImgFree)!!.isVisible
            }
            findChildView(R.id.vImgSample)?.apply {
                // Depends only on paidFlag, not on login or membership state.
                isVisible = liveProgram.paidFlag == "2"
            }

            findViewOrNull<TextView>(R.id.vTvTittle)?.apply {
                text = liveProgram.liveProgramName
            }

            findViewOrNull<TextView>(R.id.vTvStartTime)?.apply {
                text = liveProgram.liveTime?.let { formatStreamingSince(it) }
                // Unknown statuses fall back to the same icon as broadcasting; for example,
                // liveStatus 4 maps to ico_caster_album.
                val iconRes = when (liveProgram.liveStatus) {
                    LIVE_STATUS_BROADCASTING -> R.drawable.ico_caster_on
                    LIVE_STATUS_WITH_ARCHIVE -> R.drawable.ico_caster_album
                    LIVE_STATUS_BEFORE_BROADCAST -> R.drawable.ico_caster_clock
                    else -> R.drawable.ico_caster_on
                }
                setDrawableLeft(iconRes)
            }
        }
    }

    override val type: Int
        get() = R.id.list_item_live_episode

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * Compared with liveStatus here and in LiveEpisodeCardItem.
         */
        const val LIVE_STATUS_BEFORE_BROADCAST = 2
        const val LIVE_STATUS_BROADCASTING = 3
        const val LIVE_STATUS_WITH_ARCHIVE = 4
    }
}
