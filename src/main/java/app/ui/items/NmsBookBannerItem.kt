/*
 * Shows a banner image for the book link, with the layout and view type chosen by the wide flag.
 * Binding loads imageUrl into the banner view and then sets a click listener on it. The listener
 * logs an event and opens nmsBookUrl in a way that depends on the running platform version.
 */
package app.ui.items

import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseActivity
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithPlaceholder
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.openUrl
import jp.co.fendevo.webapi.v4.R

class NmsBookBannerItem(
    private val nmsBookUrl: String,
    private val imageUrl: String?,
    private val wide: Boolean = false
) : AbstractItem<NmsBookBannerItem.NmsBookBannerHolder>() {

    override val layoutRes: Int get() {
        return if (wide) R.layout.list_item_nmsbook_banner_ge else R.layout.list_item_nmsbook_banner_le
    }

    override val type: Int get() = if (wide) R.id.list_type_nmsbook_banner_wide else R.id.list_type_nmsbook_banner

    override fun bindView(holder: NmsBookBannerHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val item = holder.itemView
        item.findViewOrNull<ImageView?>(R.id.image_nmsbook)?.apply {
            loadImageWithPlaceholder(imageUrl)
        }
        item.findViewOrNull<ImageView?>(R.id.image_nmsbook)?.setOnClickListener {
            // Each tap logs tap_nmsbook_banner before opening the link, whichever branch follows.
            logEvent("tap_nmsbook_banner")
            // On API 26 and above, the link goes through the hosting BaseActivity's navigator,
            // with the nmsbook string as its title. If the context is not a BaseActivity, nothing
            // opens. Below API 26, the url goes to openUrl instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val activity = item.context as? BaseActivity
                activity?.navigator?.sendLink(
                    item.context,
                    item.context.getString(R.string.nmsbook),
                    nmsBookUrl
                )
            } else {
                item.context.openUrl(nmsBookUrl)
            }
        }
    }

    override fun getViewHolder(v: View): NmsBookBannerHolder {
        return NmsBookBannerHolder(v)
    }

    class NmsBookBannerHolder(view: View): RecyclerView.ViewHolder(view)

}
