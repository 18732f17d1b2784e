/*
 * Shows a section heading with an optional more button, and carries extra values that callers can
 * read back from the item: a content type, a news category id, an index and a key name. Bind uses
 * only the header and the showAll flag.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone

/**
 * Every parameter after the header has a default, so SectionItem("News") gives empty strings for
 * cType, newsCategoryId and specialKeyName, index 0 and no more button.
 */
class SectionItem(
    val header: String,
    private val showAll: Boolean = false,
    val cType: String = "",
    val newsCategoryId: String = "",
    val index: Int = 0,
    val specialKeyName: String = "") : AbstractItem<SectionItem.SectionViewHolder>() {

    override val layoutRes: Int get() {
        return R.layout.listitem_section
    }

    override fun bindView(holder: SectionViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val itemText = holder.itemView.findViewOrNull<TextView>(R.id.section_text)
        itemText?.text = header
        val button = holder.itemView.findViewOrNull<View>(R.id.more_button)
        // The more button shows only when showAll is true and is gone otherwise, so the default of
        // false hides it.
        button?.setVisibleOrGone(showAll)
    }

    override val type: Int get() {
        return R.id.list_item_section
    }

    override fun getViewHolder(v: View): SectionViewHolder {
        return SectionViewHolder(v)
    }

    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
