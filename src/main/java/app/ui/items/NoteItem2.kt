package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

/**
 * Note row bound to note_text in listitem_note2; its type id is list_item_note, without the 2.
 */
class NoteItem2(private val text: String) : BaseListItem<NoteItem2.NoteViewHolder>() {

    override fun getLayoutId(): Int {
        return R.layout.listitem_note2
    }

    override fun bindViewHolder(holder: NoteViewHolder, payloads: List<Any?>) {
        super.bindViewHolder(holder, payloads)
        // A missing note_text view skips the text update instead of throwing.
        val itemText = holder.itemView.findViewOrNull<TextView>(R.id.note_text)
        itemText?.text = text
    }

    override fun getType(): Int {
        return R.id.list_item_note
    }

    override fun createViewHolder(v: View): NoteViewHolder {
        return NoteViewHolder(v)
    }

    class NoteViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
