/*
 * Binds a single banner image into a row, loading the image string with a placeholder.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithPlaceholder

class ImageItem(
    var url: String,
    var image: String
) : AbstractItem<ImageItem.ImageViewHolder>() {

    override val layoutRes: Int get() = R.layout.vh_item_image

    override val type: Int get() = R.id.item_type_image

    override fun getViewHolder(v: View) = ImageViewHolder(v)

    /**
     * Only image is loaded here; url is stored on the item but is not read during binding.
     */
    override fun bindView(holder: ImageViewHolder, payloads: List<Any>): Unit = with(holder.itemView) {
        super.bindView(holder, payloads)

        findView<ImageView>(R.id.imgBigBanner)?.loadImageWithPlaceholder(image)
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
