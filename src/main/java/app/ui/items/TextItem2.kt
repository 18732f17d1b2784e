package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.core.extension.bitrateSelection
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone

/**
 *  ボタンがタップで画像が見えているやつ。
 */
class TextItem2(
    private val textCaption: Int,
    private val textDescription: Int,
    private val index: Int
) : F3.a_2<TextItem2.TextHolder>() {


    override val type: Int
        get() = R.id.item_text

    override fun a(): Int {
        return R.layout.item_text
    }

    /**
     * textCaption and textDescription are string resource ids passed to setText(Int), not literal
     * text.
     */
    override fun g(holder: TextHolder, payloads: List<Any?>) {
        super.g(holder, payloads)

        holder.itemView.findView<TextView>(R.id.tv25)?.setText(textCaption)
        holder.itemView.findView<TextView>(R.id.tv27)?.setText(textDescription)

        // The check mark shows only on the row whose index equals the shared bitrateSelection.
        holder.itemView.findView<View>(R.id.iv_bitrate_check)?.setVisibleOrGone(index == bitrateSelection)
    }

    override fun k(v: View): TextHolder {
        return TextHolder(v)
    }

    class TextHolder(view: View) : RecyclerView.ViewHolder(view)

    class TextItemClickHook : G3.a_2<TextItem2>() {
        override fun c(
            v: View,
            position: Int,
            fastAdapter: D3.b_2<TextItem2>,
            item: TextItem2
        ) {
            // Stores the tapped adapter position as the selection, so each row's index must match
            // its adapter position for the check mark to land on the tapped row.
            bitrateSelection = position
            fastAdapter.z()
        }

        override fun a(viewHolder: RecyclerView.ViewHolder): View {
            return viewHolder.itemView
        }
    }
}
