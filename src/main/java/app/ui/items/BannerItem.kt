package app.ui.items

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.BaseListItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithPlaceholder
import jp.co.fendevo.webapi.v4.core.model.MosateBannerEntity

class BannerItem(
    val data: MosateBannerEntity.BannerData,
    private val wide: Boolean = false
) : BaseListItem<BannerItem.BannerHolder>() {

    /**
     * wide picks the list_item_banner_21 layout, otherwise the standard banner layout.
     */
    override fun getLayoutId(): Int {
        return if (wide) R.layout.list_item_banner_21 else R.layout.list_item_banner
    }

    override fun getType(): Int = R.id.list_type_banner

    override fun bind(holder: BannerHolder, payloads: List<Any>) {
        super.bind(holder, payloads)

        val imageView = holder.itemView.findViewOrNull<ImageView?>(R.id.image)
        // A layout without an image view is skipped; otherwise spomImage goes through
        // loadImageWithPlaceholder.
        imageView?.let {
            it.loadImageWithPlaceholder(data.spomImage)
        }
    }

    override fun createViewHolder(v: View): BannerHolder {
        return BannerHolder(v)
    }

    class BannerHolder(view: View): RecyclerView.ViewHolder(view)

}
