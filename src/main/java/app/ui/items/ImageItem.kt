package app.ui.items

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.ui.list.BaseListItem
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithPlaceholder

/**
 * Shows one image in imgBigBanner; bind reads only image.
 */
class ImageItem(
    var url: String,
    var image: String
) : BaseListItem<ImageItem.ImageViewHolder>() {

    override fun getLayout(): Int = R.layout.vh_item_image

    override fun getType(): Int = R.id.item_type_image

    override fun createViewHolder(v: View) = ImageViewHolder(v)

    override fun bind(holder: ImageViewHolder, payloads: List<Any>): Unit = with(holder.itemView) {
        super.bind(holder, payloads)

        // Runs on every bind, so a recycled view reloads this item's image.
        findView<ImageView>(R.id.imgBigBanner)?.loadImageWithPlaceholder(image)
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
