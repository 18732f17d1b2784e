/*
 * A list row that shows one caption: the caster image loaded from imageUrl, the caption text with
 * tab characters stripped, and count formatted as seconds. Each view lookup is null-safe, so the
 * row skips any view its layout lacks.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.formatSeconds
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R

class CaptionItem(val text: String?, val imageUrl: String?, val count: Int) : AbstractItem<CaptionItem.CaptionItemHolder>()
{
    override val layoutRes: Int
        get() = R.layout.caption_item_layout

    override val type: Int
        get() = R.id.fastadapter_cc_item_id

    override fun bindView(holder: CaptionItemHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.findView<ImageView>(R.id.ccImage)?.loadCasterImage(imageUrl)
        // Captions may contain tab characters that should not be shown
        holder.itemView.findView<TextView>(R.id.ccText)?.text = text?.replace(Regex("\t"), "")
        // count goes to formatSeconds, so it is read as a number of seconds.
        holder.itemView.findView<TextView>(R.id.ccTime)?.text = formatSeconds(count)
    }

    override fun getViewHolder(v: View): CaptionItemHolder {
        return CaptionItemHolder(
            v
        )
    }

    class CaptionItemHolder(view: View) : RecyclerView.ViewHolder(view)

}
