package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

/**
 * Header row that binds a single string to header_text.
 */
class HeaderItem(private val header: String) : BaseListItem() {

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun createHolder(view: View): HeaderHolder {
        return HeaderHolder(view)
    }

    override fun getLayout(): Int = R.layout.item_header

    override fun getType(): Int = R.id.adapter_header

    override fun bindWithPayloads(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as HeaderHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(holder: HeaderHolder, payloads: List<Any>) {
        // The base binding runs first, then the header text is set. If the text view is missing,
        // it is skipped.
        super.bindWithPayloads(holder, payloads)

        val headerTextView = holder.itemView.findViewOrNull<TextView>(R.id.header_text)
        headerTextView?.text = header
    }
}
