package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

/**
 * Title row; the constructor parameter is called header but fills title_text in listitem_title.
 */
class TitleItem(private val header: String) : AbstractItem<TitleItem.TitleViewHolder>() {

    override val layoutRes: Int get() {
        return R.layout.listitem_title
    }

    override val type: Int get() {
        return R.id.list_item_title
    }

    override fun bindView(holder: TitleViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // A layout lacking title_text leaves the row unchanged rather than throwing.
        val textView = holder.itemView.findViewOrNull<TextView>(R.id.title_text)
        textView?.text = header
    }

    override fun getViewHolder(v: View): TitleViewHolder {
        return TitleViewHolder(v)
    }

    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
