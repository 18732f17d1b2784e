/*
 * A caster feed summary row: it shows primaryText as the title and, below it, a count line built
 * from the number of entries in casters. The generic bindView casts the holder to SummaryHolder
 * and forwards to the typed overload.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.R

class SummaryItem(
    private val primaryText: String,
    private val casters: List<*>?
) : AbstractItem<RecyclerView.ViewHolder>() {

    class SummaryHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(view: View): SummaryHolder {
        return SummaryHolder(view)
    }

    override val layoutRes: Int get() = R.layout.item_top_page_caster_feed

    override val type: Int get() = R.id.adapter_top_caster_feed

    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as SummaryHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(holder: SummaryHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val primaryTextView = holder.itemView.findViewOrNull<TextView>(R.id.top_page_index_caster_title)
        primaryTextView?.text = primaryText

        val context = holder.itemView.context
        val bindText = holder.itemView.findViewOrNull<TextView>(R.id.top_page_index_caster_text)
        // The list size fills the format argument of top_page_subscribe_current_label, so three
        // casters give 3. Elements are untyped, so every entry counts, and a null list passes null
        // in place of a number.
        bindText?.text = context.getString(R.string.top_page_subscribe_current_label, casters?.size)
    }
}
