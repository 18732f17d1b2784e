/*
 * A list card with a label, an icon loaded from imageUrl, a subtitle, a title and a body. The
 * highlighted flag picks the layout, the view type and the view that gets the body text. Every
 * field is mutable and defaults to an empty string, so a card built with no arguments binds empty
 * text.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import jp.co.fendevo.webapi.v4.core.extension.ItemViewHolder
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithPlaceholder
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R

class InfoCardItem(var label: String? = "",
                   var imageUrl: String? = "",
                   var subtitle: String? = "",
                   var title: String? = "",
                   var body: String? = "",
                   var highlighted: Boolean = false) : AbstractItem<InfoCardItem.InfoCardHolder>()
{
    override val layoutRes: Int
        get() = if(highlighted) R.layout.info_message_highlighted_layout else R.layout.info_message_layout

    /**
     * Separate type ids keep the two layouts apart when holders are recycled.
     */
    override val type: Int
        get() = if (highlighted) R.id.fastadapter_info_card_item_highlighted_id else R.id.fastadapter_info_card_item_id

    override fun bindView(holder: InfoCardHolder, payloads: List<Any>)
    {
        super.bindView(holder, payloads)
        val itemView = holder.itemView
        itemView.findView<TextView>(R.id.label)?.text = label
        // A placeholder image is passed along with imageUrl, which may be empty.
        itemView.findView<ImageView>(R.id.icon)?.loadImageWithPlaceholder(imageUrl)
        // subtitle goes into the view with id name.
        itemView.findView<TextView>(R.id.name)?.text = subtitle
        itemView.findView<TextView>(R.id.title)?.text = title
        // The two layouts use different ids for the body view, so only the one that belongs to the
        // current layout is set.
        if (highlighted) {
            itemView.findView<TextView>(R.id.intro_highlighted)?.text = body
        } else {
            itemView.findView<TextView>(R.id.intro)?.text = body
        }
    }

    override fun getViewHolder(v: View): InfoCardHolder
    {
        return InfoCardHolder(v)
    }

    class InfoCardHolder(view: View) : ItemViewHolder(view)
}
