package app.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem

/**
 * Row that binds no data. Its layout alone provides the blank gap.
 */
class BlankItem() : BaseListItem() {

    class BlankHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun createHolder(view: View): BlankHolder {
        return BlankHolder(view)
    }

    override fun getLayout(): Int = R.layout.item_space

    override fun getType(): Int = R.id.adapter_space
}
