package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.model.SerialEntity

/**
 * Row showing only the serial's title, taken from data.serializeTitle.
 */
class SerialTitleItem(val data: SerialEntity.Serial) : BaseListItem() {

    class SerialTitleHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun createHolder(view: View): SerialTitleHolder {
        return SerialTitleHolder(view)
    }

    override fun getLayout(): Int = R.layout.item_serial_title

    override fun getType(): Int = R.id.adapter_serial_title

    override fun bindWithPayloads(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as SerialTitleHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(
        holder: SerialTitleHolder,
        payloads: List<Any>
    ) {
        // The base binding runs before the title is set. If the title view is missing, it is
        // skipped.
        super.bindWithPayloads(holder, payloads)

        val serialTitle = holder.itemView.findViewOrNull<TextView>(R.id.serial_title)
        serialTitle?.text = data.serializeTitle
    }
}
