package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

/**
 * Row with a title and a label built from the number of casters.
 */
class SummaryItem(
    private val primaryText: String,
    private val casters: List<*>?
) : BaseListItem() {

    class SummaryHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun createHolder(view: View): SummaryHolder {
        return SummaryHolder(view)
    }

    override fun getLayout(): Int = R.layout.item_top_page_caster_feed

    override fun getType(): Int = R.id.adapter_top_caster_feed

    override fun bindWithPayloads(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as SummaryHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(holder: SummaryHolder, payloads: List<Any>) {
        super.bindWithPayloads(holder, payloads)

        val primaryTextView = holder.itemView.findViewOrNull<TextView>(R.id.top_page_index_caster_title)
        primaryTextView?.text = primaryText

        val context = holder.itemView.context
        val bindText = holder.itemView.findViewOrNull<TextView>(R.id.top_page_index_caster_text)
        // The caster count is the label's format argument. For example, five casters give 5. A
        // null list passes null.
        bindText?.text = context.getString(R.string.top_page_subscribe_current_label, casters?.size)
    }
}
