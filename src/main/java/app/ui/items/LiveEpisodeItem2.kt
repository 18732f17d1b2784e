/*
 * Binds up to two live episodes in one row. The first slot is always filled, and the second only
 * when the list holds more than one episode. Each slot gets a thumbnail, a title that may start
 * with an inline icon from paidIcon, a paid badge, and either a streaming-since line or a
 * scheduled-broadcast line chosen by liveStatus. Episodes after the second are not shown.
 */
package app.ui.items

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.formatScheduledBroadcast
import jp.co.fendevo.webapi.v4.core.extension.formatStreamingSince
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity

class LiveEpisodeItem2(data: List<LiveProgramDetailEntity.LiveEpisode>) :
    AbstractItem<LiveEpisodeItem2.LiveEpisodeViewHolder>() {

    /**
     * Must hold at least one episode: bindView reads episodes[0] unconditionally, so an empty list
     * throws IndexOutOfBoundsException.
     */
    val episodes = data

    override val layoutRes: Int get() = R.layout.vh_item_live_series_episode

    override val type: Int get() = R.id.item_type_episode_live

    override fun getViewHolder(v: View) = LiveEpisodeViewHolder(v)

    // Icon drawn in front of the title when the episode needs a login or a membership
    private fun paidIcon(episode: LiveProgramDetailEntity.LiveEpisode) = when {
        // Example: logged out with paidFlag "1" gives ic_free, and logged in with flag "1" falls
        // through to 0. Flag "2" gives ic_membership whenever isMemberShip() is false. Zero means
        // no icon.
        !isLoggedIn() && episode.paidFlag == "1" -> R.drawable.ic_free
        !isMemberShip() && episode.paidFlag == "2" -> R.drawable.ic_membership
        else -> 0
    }

    override fun bindView(holder: LiveEpisodeViewHolder, payloads: List<Any>): Unit = with(holder.itemView) {
        super.bindView(holder, payloads)

        findView<ImageView>(R.id.imgLive1st)?.loadCasterImage(episodes[0].thumbnailUrl)

        // The layout must contain both label views, which are hidden on every bind; the !! throws
        // if either is missing.
        findChildView(R.id.bdStreamingLabel1st)!!.hide()
        findChildView(R.id.bdBroadcastLabel1st)!!.hide()
        // The paid badge follows paidFlag "2" alone and ignores membership, unlike the title icon.
        findChildView(R.id.imgPaid1st)?.setVisibleOrGone(episodes[0].paidFlag == "2")

        val icon = paidIcon(episodes[0])

        findView<TextView>(R.id.txtTitle1st)?.text = if (icon == 0) {
            episodes[0].liveProgramName
        } else {
            // The drawable's bounds are set to its intrinsic size because an ImageSpan draws
            // within those bounds. The leading space in the string is the single character, range
            // [0, 1), that the span replaces.
            ContextCompat.getDrawable(holder.itemView.context, icon)!!.let {
                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                SpannableString(" ${episodes[0].liveProgramName}").apply {
                    setSpan(ImageSpan(it, ImageSpan.ALIGN_CENTER), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }
        findView<TextView>(R.id.bdStreaming1st)?.let {
            it.text = episodes[0].liveTime?.let { liveTime -> it.formatStreamingSince(liveTime) }
            // The text is null when liveTime is null. This line shows only for liveStatus 3 and
            // the broadcast line below only for 2, so any other status, e.g. 1, hides both.
            it.setVisibleOrGone(episodes[0].liveStatus == 3)
        }
        findView<TextView>(R.id.bdBroadcast1st)?.let {
            it.text = episodes[0].liveTime?.let { liveTime ->
                it.formatScheduledBroadcast(episodes[0].liveDate, liveTime)
            }
            it.setVisibleOrGone(episodes[0].liveStatus == 2)
        }
        if (episodes.size <= 1) {
            // INVISIBLE rather than GONE keeps the second slot's space, so the row's layout does
            // not shift between one-episode and two-episode items.
            holder.itemView.findChildView(R.id.epd2nd)?.visibility = View.INVISIBLE
        } else {
            holder.itemView.findChildView(R.id.epd2nd)?.visibility = View.VISIBLE

            findView<ImageView>(R.id.imgLive2nd)?.loadCasterImage(episodes[1].thumbnailUrl)

            findChildView(R.id.bdStreamingLabel2nd)!!.hide()
            findChildView(R.id.bdBroadcastLabel2nd)!!.hide()
            findChildView(R.id.imgPaid2nd)?.setVisibleOrGone(episodes[1].paidFlag == "2")

            val icon2nd = paidIcon(episodes[1])

            findView<TextView>(R.id.txtTitle2nd)?.text = if (icon2nd == 0) {
                episodes[1].liveProgramName
            } else {
                ContextCompat.getDrawable(holder.itemView.context, icon2nd)!!.let {
                    it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                    SpannableString(" ${episodes[1].liveProgramName}").apply {
                        setSpan(ImageSpan(it, ImageSpan.ALIGN_CENTER), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            findView<TextView>(R.id.bdStreaming2nd)?.let {
                it.text = episodes[1].liveTime?.let { liveTime -> it.formatStreamingSince(liveTime) }
                it.setVisibleOrGone(episodes[1].liveStatus == 3)
            }
            findView<TextView>(R.id.bdBroadcast2nd)?.let {
                it.text = episodes[1].liveTime?.let { liveTime ->
                    it.formatScheduledBroadcast(episodes[1].liveDate, liveTime)
                }
                it.setVisibleOrGone(episodes[1].liveStatus == 2)
            }
        }
    }

    class LiveEpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
