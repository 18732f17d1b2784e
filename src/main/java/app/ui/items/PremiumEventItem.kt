/*
 * A list row for one premium event. bindView copies the event's header, title and date into text
 * views and loads its thumbnail through loadImageWithPlaceholder. It also sets a fixed "more info"
 * label. The compact flag chooses between two pairs of layout and view type, and no other
 * behaviour changes with it. The row sets no click listeners, so any tap handling must come from
 * the adapter.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.ItemViewHolder
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithPlaceholder
import jp.co.fendevo.webapi.v4.core.model.PremiumListEntity

class PremiumEventItem(private val premiumEvent: PremiumListEntity.Data.PremiumEvent, private val compact: Boolean = false) : AbstractItem<PremiumEventItem.PremiumEventHolder>() {
    override val layoutRes: Int get() {
        return if (compact) R.layout.fragment_list_item_premium_compact else R.layout.fragment_list_item_premium
    }

    override val type: Int get() {
        // The view type follows the layout choice, so compact and full rows are recycled
        // separately.
        return if (compact) R.id.fragment_list_data_premium_event_compact else R.id.fragment_list_data_premium_event
    }

    override fun getViewHolder(v: View): PremiumEventHolder {
        return PremiumEventHolder(v)
    }

    override fun bindView(holder: PremiumEventHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val view = holder.itemView
        view.findTypedView<TextView>(R.id.detail_premium_title)?.text = premiumEvent.nmsPremiumEventHeader
        // The thumbnail URL is passed as given. Any placeholder or failure handling is up to
        // loadImageWithPlaceholder.
        view.findTypedView<ImageView>(R.id.detail_thumbnail)?.loadImageWithPlaceholder(premiumEvent.nmsPremiumEventThumbnailUrl)
        view.findTypedView<TextView>(R.id.title)?.text = premiumEvent.nmsPremiumEventTitle
        view.findTypedView<TextView>(R.id.detail_premium_text)?.text = premiumEvent.nmsPremiumEventDate
        // The label is the same string resource for every event and does not depend on
        // premiumEvent.
        view.findTypedView<TextView>(R.id.detail_more_info)?.setText(R.string.detail_more_info)
    }

    class PremiumEventHolder(view: View) : ItemViewHolder(view)
}
