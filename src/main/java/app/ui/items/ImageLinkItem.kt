/*
 * Shows a tappable thumbnail in a list that opens a link, using a normal or wide layout chosen by
 * the wide flag. Binding first loads the image string into the thumbnail, then sets a click
 * listener on that same view. A tap calls openInCustomTab with the url and a lambda that passes
 * the title and url to the navigator of the hosting BaseActivity.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseActivity
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithPlaceholder
import jp.co.fendevo.webapi.v4.core.extension.openInCustomTab
import jp.co.fendevo.webapi.v4.R

class ImageLinkItem(
    private var title: String = "",
    private var url: String = "",
    private var image: String = "",
    private val wide: Boolean = false
) : AbstractItem<ImageLinkItem.ImageLinkHolder>() {

    override val layoutRes: Int get() {
        return if (wide) R.layout.list_item_image_link_lg else R.layout.list_item_image_link
    }

    override val type: Int get() = if (wide) R.id.list_type_image_link_wide else R.id.list_type_image_link

    override fun bindView(holder: ImageLinkHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val i = holder.itemView
        i.findViewOrNull<ImageView?>(R.id.image_thumb)?.apply {
            loadImageWithPlaceholder(image)
        }
        i.findViewOrNull<ImageView?>(R.id.image_thumb)
            ?.setOnClickListener {
                // The lambda is passed to openInCustomTab. When the context is not a BaseActivity,
                // the safe cast gives null and the lambda does nothing.
                i.context.openInCustomTab(url) {
                    (i.context as? BaseActivity)?.navigator?.sendLink(
                        i.context,
                        title.toString(),
                        url.toString()
                    )
                }
            }
    }

    override fun getViewHolder(v: View): ImageLinkHolder {
        return ImageLinkHolder(v)
    }

    class ImageLinkHolder(view: View): RecyclerView.ViewHolder(view)

}
