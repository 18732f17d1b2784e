/*
 * Renders a note string in a list row: FastAdapter inflates the note layout, wraps it in a plain
 * holder, and bind copies the string into the note text view.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull

class NoteItem2(private val text: String) : AbstractItem<NoteItem2.NoteViewHolder>() {

    override val layoutRes: Int get() {
        return R.layout.listitem_note2
    }

    override fun bindView(holder: NoteViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val itemText = holder.itemView.findViewOrNull<TextView>(R.id.note_text)
        itemText?.text = text
    }

    /**
     * Rows reporting the same id as this share recycled holders, so they must use the same note
     * layout.
     */
    override val type: Int get() {
        return R.id.list_item_note
    }

    override fun getViewHolder(v: View): NoteViewHolder {
        return NoteViewHolder(v)
    }

    class NoteViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
