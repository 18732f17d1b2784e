/*
 * A FastAdapter list row that shows a title and calls a caller-supplied function with the item
 * itself when its clickable container is tapped.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.R
import com.mikepenz.fastadapter.items.AbstractItem

class ButtonItem(
    private var title: String,
    private val function: (ButtonItem) -> Unit
) : AbstractItem<ButtonItem.ButtonHolder>() {

    override val type: Int
        get() = R.id.item_button

    override val layoutRes: Int get() {
        return R.layout.item_button
    }

    override fun bindView(holder: ButtonHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.itemView.findView<TextView>(R.id.tv28)?.text = title

        // The listener is attached again on every bind, so a recycled holder always calls the
        // function of the item bound to it most recently.
        holder.itemView.findChildView( R.id.ll29 )?.setOnSafeClick {
            function(this)
        }
    }

    override fun getViewHolder(v: View): ButtonHolder {
        return ButtonHolder(v)
    }

    class ButtonHolder(view: View) : RecyclerView.ViewHolder(view)
}
