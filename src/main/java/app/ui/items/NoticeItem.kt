package app.ui.items

import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.BaseListItem
import java.util.regex.Pattern
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.isNotNoticeListed
import jp.co.fendevo.webapi.v4.core.extension.openExternalUrl
import jp.co.fendevo.webapi.v4.core.extension.openInCustomTab
import jp.co.fendevo.webapi.v4.core.model.NoticeListEntity

class NoticeItem(
    private val data: NoticeListEntity.Notice
) : BaseListItem<NoticeItem.NoticeHolder>() {

    override fun getLayoutId(): Int {
        return R.layout.list_item_notice
    }

    override fun getType(): Int = R.id.list_type_notice

    override fun bind(holder: NoticeHolder, payloads: List<Any>) {
        super.bind(holder, payloads)

        holder.itemView.findViewOrNull<TextView?>(R.id.txt_date)?.apply {
            text = data.postedDate
            // Resource id 0 means no drawable: status icon on the left, info icon on the right,
            // nothing above or below.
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
            val regex = j6.a_2.e()

            // The callback passes openExternalUrl as the lambda for openInCustomTab and returns
            // true; url!! throws if url is null.
            regex.h { _, url ->
                context.openInCustomTab(url!!) {
                    context.openExternalUrl(url!!)
                }
                true
            }

            movementMethod = regex

            // Linkify scans the text already on the view, so setText must come before addLinks.
            setText(data.text)

            // Only http, https, bod-app and android-app links match; the last character cannot be
            // . , ; : ! or a bracket, so a sentence's closing full stop stays outside the link.
            Linkify.addLinks(
                this,
                Pattern.compile("(https?|bod-app|android-app)://[-a-zA-Z0-9]+[-a-zA-Z0-9+&*@#$/%?=~_|!:',.;()\\[\\]]*[-a-zA-Z0-9+&*@#$/%?=~_|]"),
                null
            )
        }
    }

    private fun getInfoIcon(notice: NoticeListEntity.Notice): Int {
        return if (notice.infoDiv == 0) {
            0
        } else {
            R.drawable.to_btn_notice
        }
    }

    private fun getStatusIcon(notice: NoticeListEntity.Notice): Int {
        return if (isNotNoticeListed(notice.infoId)) {
            R.drawable.to_chk_on
        } else {
            R.drawable.to_chk_off
        }
    }

    override fun createViewHolder(v: View): NoticeHolder {
        return NoticeHolder(v)
    }

    class NoticeHolder(view: View): RecyclerView.ViewHolder(view)

}
