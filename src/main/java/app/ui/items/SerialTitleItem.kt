/*
 * A list row that shows the serializeTitle of one SerialEntity.Serial in the serial_title view of
 * item_serial_title. data is public, so code holding the item can read the whole serial back from
 * it, for example after a click on the row.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.model.SerialEntity
import jp.co.fendevo.webapi.v4.R

class SerialTitleItem(val data: SerialEntity.Serial) : AbstractItem<RecyclerView.ViewHolder>() {

    class SerialTitleHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(view: View): SerialTitleHolder {
        return SerialTitleHolder(view)
    }

    override val layoutRes: Int get() = R.layout.item_serial_title

    override val type: Int get() = R.id.adapter_serial_title

    /**
     * The cast only succeeds for SerialTitleHolder instances from getViewHolder; any other holder
     * class throws ClassCastException.
     */
    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as SerialTitleHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(
        holder: SerialTitleHolder,
        payloads: List<Any>
    ) {
        super.bindView(holder, payloads)

        val serialTitle = holder.itemView.findViewOrNull<TextView>(R.id.serial_title)
        serialTitle?.text = data.serializeTitle
    }
}
