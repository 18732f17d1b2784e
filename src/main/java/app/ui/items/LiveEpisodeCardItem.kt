/*
 * Binds one live episode into a card row with a thumbnail, a title and a start-time or before-live
 * label. Unlike LiveEpisodeItem, it always hides the paid and free badge views and draws the
 * badge, when one applies, inline at the start of the title. The badge and the visible time label
 * are chosen from paidFlag, liveStatus and the item's isLoggedIn and isMemberShip results, using
 * the status constants of LiveEpisodeItem.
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

import app.ui.items.LiveEpisodeItem.Companion.LIVE_STATUS_BEFORE_BROADCAST
import app.ui.items.LiveEpisodeItem.Companion.LIVE_STATUS_BROADCASTING

import com.mikepenz.fastadapter.items.AbstractItem

import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.formatScheduledBroadcast
import jp.co.fendevo.webapi.v4.core.extension.formatStreamingSince
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import androidx.core.view.isVisible
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity
import jp.co.fendevo.webapi.v4.R

class LiveEpisodeCardItem(val liveProgram: LiveProgramDetailEntity.LiveEpisode) :
    AbstractItem<LiveEpisodeCardItem.ViewHolder>() {
    override val layoutRes: Int
        get() = R.layout.item_live_episode_card

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        with(holder.itemView) {
            findViewOrNull<ImageView>(R.id.vImgThumbnail)?.apply {
                loadCasterImage(liveProgram.thumbnailUrl)
            }
            holder.itemView.findChildView(R.id.vImgPaid)!!.hide()
            holder.itemView.findChildView(R.id.vImgFree)!!.hide()
            holder.itemView.findChildView(R.id.vlBlackAreaTrail)?.apply {
                isVisible = liveProgram.paidFlag == "2"
            }
            // 0 means no badge. The two branches test different paidFlag values, so at most one
            // can match; for example, paidFlag "1" with isLoggedIn() true falls through to 0 and
            // the title stays plain.
            val resId = if (!this@LiveEpisodeCardItem.isLoggedIn() && liveProgram.paidFlag == "1") {
                R.drawable.ico_caster_paid
            } else if (!this@LiveEpisodeCardItem.isMemberShip() && liveProgram.paidFlag == "2") {
                R.drawable.ico_caster_free
            } else {
                0
            }
            findViewOrNull<TextView>(R.id.vTvTittle)?.apply {
                if (resId == 0) {
                    text = liveProgram.liveProgramName
                } else {
                    // Prefix the title with the badge icon
                    val drawable = ContextCompat.getDrawable(holder.itemView.context, resId)!!
                    // An ImageSpan takes its size from the drawable's bounds, so these bounds draw
                    // the icon at its natural size.
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    // The leading space is a placeholder for the image span: for a name "Show" the
                    // text is " Show", and index 0 to 1 is replaced by the icon.
                    val spannableString = SpannableString(" ${liveProgram.liveProgramName}")
                    val imageSpan =
                        ImageSpan(drawable, ImageSpan.ALIGN_CENTER)
                    spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    text = spannableString
                }
            }
            findViewOrNull<TextView>(R.id.vTvStartTime)?.apply {
                // If liveTime is null, the text is cleared to null.
                text = liveProgram.liveTime?.let { formatStreamingSince(it) }
                // This label shows only for LIVE_STATUS_BROADCASTING and vTvBeforeLive only for
                // LIVE_STATUS_BEFORE_BROADCAST, so at most one label shows; for any other status,
                // such as LIVE_STATUS_WITH_ARCHIVE, both are hidden.
                isVisible = liveProgram.liveStatus == LIVE_STATUS_BROADCASTING
            }
            findViewOrNull<TextView>(R.id.vTvBeforeLive)?.apply {
                text = liveProgram.liveTime?.let {
                    formatScheduledBroadcast(liveProgram.liveDate, it)
                }
                isVisible = liveProgram.liveStatus == LIVE_STATUS_BEFORE_BROADCAST
            }
        }
    }

    override val type: Int
        get() = R.id.list_item_live_episode_card

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
