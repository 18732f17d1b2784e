/*
 * A FastAdapter row that shows a caption and a description from string resources, with a check
 * mark visible only on the row whose index equals the shared bitrateSelection. TextItemClickHook
 * stores the tapped position in bitrateSelection and redraws the whole list, so every row rebinds
 * and the mark moves to the tapped row. This keeps working only while each row's index equals its
 * adapter position.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.core.extension.bitrateSelection
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.R
import com.mikepenz.fastadapter.items.AbstractItem

/**
 *  ボタンがタップで画像が見えているやつ。
 */
class TextItem2(
    private val textCaption: Int,
    private val textDescription: Int,
    private val index: Int
) : AbstractItem<TextItem2.TextHolder>() {


    override val type: Int
        get() = R.id.item_text

    override val layoutRes: Int get() {
        return R.layout.item_text
    }

    override fun bindView(holder: TextHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.itemView.findView<TextView>(R.id.tv25)?.setText(textCaption)
        holder.itemView.findView<TextView>(R.id.tv27)?.setText(textDescription)

        // bitrateSelection is a top-level value imported from the core extension package, shared
        // by all rows rather than stored per item.
        holder.itemView.findView<View>(R.id.iv_bitrate_check)?.setVisibleOrGone(index == bitrateSelection)
    }

    override fun getViewHolder(v: View): TextHolder {
        return TextHolder(v)
    }

    class TextHolder(view: View) : RecyclerView.ViewHolder(view)

    class TextItemClickHook : com.mikepenz.fastadapter.listeners.ClickEventHook<TextItem2>() {
        override fun onClick(
            v: View,
            position: Int,
            fastAdapter: com.mikepenz.fastadapter.FastAdapter<TextItem2>,
            item: TextItem2
        ) {
            bitrateSelection = position
            // A full data-set change is used because both the previously selected row and the
            // newly selected row must rebind.
            fastAdapter.notifyAdapterDataSetChanged()
        }

        override fun onBind(viewHolder: RecyclerView.ViewHolder): View {
            // Returning the whole item view makes a tap anywhere on the row count as a selection.
            return viewHolder.itemView
        }
    }
}
