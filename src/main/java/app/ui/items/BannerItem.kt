/*
 * Shows one banner image in a FastAdapter list, using a normal or wide layout chosen by the wide
 * flag. The layout and the view type both follow that flag, so wide and normal banners never share
 * a recycled holder. Binding loads the banner's spomImage into the view with id image, and does so
 * only when the layout has that view.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithPlaceholder
import jp.co.fendevo.webapi.v4.core.model.MosateBannerEntity
import jp.co.fendevo.webapi.v4.R

class BannerItem(
    val data: MosateBannerEntity.BannerData,
    private val wide: Boolean = false
) : AbstractItem<BannerItem.BannerHolder>() {

    override val layoutRes: Int get() {
        return if (wide) R.layout.list_item_banner_21 else R.layout.list_item_banner
    }

    override val type: Int get() = if (wide) R.id.list_type_banner_wide else R.id.list_type_banner

    override fun bindView(holder: BannerHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val imageView = holder.itemView.findViewOrNull<ImageView?>(R.id.image)
        imageView?.let {
            it.loadImageWithPlaceholder(data.spomImage)
        }
    }

    override fun getViewHolder(v: View): BannerHolder {
        return BannerHolder(v)
    }

    class BannerHolder(view: View): RecyclerView.ViewHolder(view)

}
