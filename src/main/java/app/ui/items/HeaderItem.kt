/*
 * A list row that shows one fixed header string in the header_text view of item_header, set again
 * on every bind.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.R

class HeaderItem(private val header: String) : AbstractItem<RecyclerView.ViewHolder>() {

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(view: View): HeaderHolder {
        return HeaderHolder(view)
    }

    override val layoutRes: Int get() = R.layout.item_header

    override val type: Int get() = R.id.adapter_header

    /**
     * The cast only succeeds for holders made by getViewHolder; any other holder class throws
     * ClassCastException before the typed overload runs.
     */
    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as HeaderHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(holder: HeaderHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val headerTextView = holder.itemView.findViewOrNull<TextView>(R.id.header_text)
        headerTextView?.text = header
    }
}
