/*
 * Shows one notice: its posted date with a status icon and an info icon, its title, and a body
 * whose links can be tapped. The date row's icons come from the two private helpers. The body gets
 * a link movement method before its text is set, and is then linkified with a custom pattern.
 */
package app.ui.items

import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import java.util.regex.Pattern
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.isNotNoticeListed
import jp.co.fendevo.webapi.v4.core.extension.openExternalUrl
import jp.co.fendevo.webapi.v4.core.extension.openInCustomTab
import jp.co.fendevo.webapi.v4.core.model.NoticeListEntity
import jp.co.fendevo.webapi.v4.R

class NoticeItem(
    private val data: NoticeListEntity.Notice
) : AbstractItem<NoticeItem.NoticeHolder>() {

    override val layoutRes: Int get() {
        return R.layout.list_item_notice
    }

    override val type: Int get() = R.id.list_type_notice

    override fun bindView(holder: NoticeHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.itemView.findViewOrNull<TextView?>(R.id.txt_date)?.apply {
            text = data.postedDate
            // The left drawable is the status icon and the right one is the info icon; a resource
            // of 0 leaves that side empty.
            setCompoundDrawablesWithIntrinsicBounds(
                getStatusIcon(data),
                0,
                getInfoIcon(data),
                0
            )
        }
        holder.itemView.findViewOrNull<TextView?>(R.id.txt_title)?.apply {
            text = data.title
        }
        holder.itemView.findViewOrNull<TextView?>(R.id.txt_contents)?.apply {
            val regex = me.saket.bettermovementmethod.BetterLinkMovementMethod.newInstance()

            // A tapped link is passed to openInCustomTab, with openExternalUrl given as the
            // lambda. Returning true marks the click as handled.
            regex.setOnLinkClickListener { _, url ->
                context.openInCustomTab(url!!) {
                    context.openExternalUrl(url!!)
                }
                true
            }

            movementMethod = regex

            setText(data.text)

            // The pattern matches http, https, bod-app and android-app links. A match must end on
            // a letter, a digit or one of the listed symbols, so a trailing full stop or comma
            // stays outside the link.
            Linkify.addLinks(
                this,
                Pattern.compile("(https?|bod-app|android-app)://[-a-zA-Z0-9]+[-a-zA-Z0-9+&*@#$/%?=~_|!:',.;()\\[\\]]*[-a-zA-Z0-9+&*@#$/%?=~_|]"),
                null
            )
        }
    }

    private fun getInfoIcon(notice: NoticeListEntity.Notice): Int {
        // An infoDiv of 0 gives no right icon; any other value shows the notice button.
        return if (notice.infoDiv == 0) {
            0
        } else {
            R.drawable.to_btn_notice
        }
    }

    private fun getStatusIcon(notice: NoticeListEntity.Notice): Int {
        // The box is checked when isNotNoticeListed returns true for infoId.
        return if (isNotNoticeListed(notice.infoId)) {
            R.drawable.to_chk_on
        } else {
            R.drawable.to_chk_off
        }
    }

    override fun getViewHolder(v: View): NoticeHolder {
        return NoticeHolder(v)
    }

    class NoticeHolder(view: View): RecyclerView.ViewHolder(view)

}
