/*
 * Shows a program image with an optional caption and a badge tag, using one layout and one view
 * type. Binding loads the url into the thumbnail, sets the caption only when text is non-null, and
 * applies the badge count to the tag view.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.extension.setBadge
import jp.co.fendevo.webapi.v4.R

class ImageTextItem(
    private val url: String,
    private val text: String?,
    private val badge: Int,
    private val hideTag: Boolean = false
) : AbstractItem<ImageTextItem.ImageTextHolder>() {

    override val layoutRes: Int get() = R.layout.list_item_image_text

    override val type: Int get() = R.id.list_type_image_text

    override fun bindView(holder: ImageTextHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val imageView = holder.itemView.findViewOrNull<ImageView?>(R.id.image_thumb)
        imageView?.let {
            it.loadProgramImage(url)
        }

        // With a null text the caption view is not written at all.
        text?.let {
            holder.itemView.findViewOrNull<TextView?>(R.id.txt_caption)?.apply {
                setText(it)
            }
        }

        holder.itemView.findViewOrNull<TextView?>(R.id.icon_tag)?.apply {
            // hide runs first, and setBadge still runs afterwards when hideTag is true.
            if (hideTag) hide()
            setBadge(badge)
        }
    }

    override fun getViewHolder(v: View): ImageTextHolder {
        return ImageTextHolder(v)
    }

    class ImageTextHolder(view: View): RecyclerView.ViewHolder(view)

}
