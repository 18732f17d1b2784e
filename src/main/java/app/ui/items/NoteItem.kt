/*
 * A single-label row whose header_title TextView shows text and is gone whenever text is null or
 * empty.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.R

/**
 * Note label row. text can be replaced after construction, and the new text shows on the
 * next bind.
 */
class NoteItem(var text: String? = "") : AbstractItem<RecyclerView.ViewHolder>() {

    class NoteHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(view: View): NoteHolder {
        return NoteHolder(view)
    }

    override val layoutRes: Int get() = R.layout.item_note_label

    override val type: Int get() = R.id.adapter_note_label

    /**
     * The cast only succeeds for NoteHolder instances from getViewHolder; any other holder class
     * throws here.
     */
    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as NoteHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(
        holder: NoteHolder,
        payloads: List<Any>
    ) {
        super.bindView(holder, payloads)

        val noteTextView = holder.itemView.findViewOrNull<TextView>(R.id.header_title)
        noteTextView?.text = text

        // This looks up the same header_title view as above, so the view that received the text is
        // the one whose visibility is set. Null or empty text hides it, and any other text shows
        // it.
        val noteView = holder.itemView.findViewOrNull<TextView>(R.id.header_title)
        noteView?.setVisibleOrGone(!text.isNullOrEmpty())
    }
}
