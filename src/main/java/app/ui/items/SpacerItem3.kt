package app.ui.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Binds nothing; only the item_spacer layout takes up space.
 */
class SpacerItem3 : F3.a_2<SpacerItem3.SpacerHolder>() {

    override val type: Int
        get() = R.id.item_spacer

    override fun a(): Int {
        return R.layout.item_spacer
    }

    override fun k(v: View): SpacerHolder {
        return SpacerHolder(v)
    }

    class SpacerHolder(view: View) : RecyclerView.ViewHolder(view)
}
