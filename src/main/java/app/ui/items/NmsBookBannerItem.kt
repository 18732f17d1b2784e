package app.ui.items

import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseActivity
import app.ui.list.BaseListItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithPlaceholder
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.openUrl

class NmsBookBannerItem(
    private val nmsBookUrl: String,
    private val imageUrl: String?,
    private val wide: Boolean = false
) : BaseListItem<NmsBookBannerItem.NmsBookBannerHolder>() {

    override fun getLayoutId(): Int {
        return if (wide) R.layout.list_item_nmsbook_banner_ge else R.layout.list_item_nmsbook_banner_le
    }

    override fun getType(): Int = R.id.list_type_nmsbook_banner

    override fun bind(holder: NmsBookBannerHolder, payloads: List<Any>) {
        super.bind(holder, payloads)

        val item = holder.itemView
        item.findViewOrNull<ImageView?>(R.id.image_nmsbook)?.apply {
            loadImageWithPlaceholder(imageUrl)
        }
        item.findViewOrNull<ImageView?>(R.id.image_nmsbook)?.setOnClickListener {
            // The event is logged on every tap, before the API-level branch.
            logEvent("tap_nmsbook_banner")
            // From API 26 (O) the link goes through the activity's navigator with the nmsbook
            // string as title; if the context is not a BaseActivity, the tap does nothing more.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val activity = item.context as? BaseActivity
                activity?.navigator?.sendLink(
                    item.context,
                    item.context.getString(R.string.nmsbook),
                    nmsBookUrl
                )
            } else {
                // Below API 26 the URL goes straight to openUrl.
                item.context.openUrl(nmsBookUrl)
            }
        }
    }

    override fun createViewHolder(v: View): NmsBookBannerHolder {
        return NmsBookBannerHolder(v)
    }

    class NmsBookBannerHolder(view: View): RecyclerView.ViewHolder(view)

}
