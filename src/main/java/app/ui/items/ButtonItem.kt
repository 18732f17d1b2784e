package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick

/**
 * A button row; a tap on ll29 calls function with this item.
 */
class ButtonItem(
    private var title: String,
    private val function: (ButtonItem) -> Unit
) : F3.a_2<ButtonItem.ButtonHolder>() {

    override val type: Int
        get() = R.id.item_button

    override fun a(): Int {
        return R.layout.item_button
    }

    override fun g(holder: ButtonHolder, payloads: List<Any?>) {
        super.g(holder, payloads)

        holder.itemView.findView<TextView>(R.id.tv28)?.text = title

        holder.itemView.findChildView( R.id.ll29 )?.setOnSafeClick {
            // Passes this ButtonItem rather than the holder, so the callback receives the item
            // that was bound.
            function(this)
        }
    }

    override fun k(v: View): ButtonHolder {
        return ButtonHolder(v)
    }

    class ButtonHolder(view: View) : RecyclerView.ViewHolder(view)
}
