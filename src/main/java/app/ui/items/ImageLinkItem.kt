package app.ui.items

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseActivity
import app.ui.list.BaseListItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithPlaceholder
import jp.co.fendevo.webapi.v4.core.extension.openInCustomTab

class ImageLinkItem(
    private var title: String = "",
    private var url: String = "",
    private var image: String = "",
    private val wide: Boolean = false
) : BaseListItem<ImageLinkItem.ImageLinkHolder>() {

    override fun getLayoutId(): Int {
        return if (wide) R.layout.list_item_image_link_lg else R.layout.list_item_image_link
    }

    override fun getType(): Int = R.id.list_type_image_link

    override fun bind(holder: ImageLinkHolder, payloads: List<Any>) {
        super.bind(holder, payloads)

        val i = holder.itemView
        // The image and the click listener both hang on image_thumb, so a layout without it gets
        // neither.
        i.findViewOrNull<ImageView?>(R.id.image_thumb)?.apply {
            loadImageWithPlaceholder(image)
        }
        i.findViewOrNull<ImageView?>(R.id.image_thumb)
            ?.setOnClickListener {
                // The lambda given to openInCustomTab sends the link through the activity's
                // navigator with the title; the safe cast makes it a no-op when the context is not
                // a BaseActivity.
                i.context.openInCustomTab(url) {
                    (i.context as? BaseActivity)?.navigator?.sendLink(
                        i.context,
                        title.toString(),
                        url.toString()
                    )
                }
            }
    }

    override fun createViewHolder(v: View): ImageLinkHolder {
        return ImageLinkHolder(v)
    }

    class ImageLinkHolder(view: View): RecyclerView.ViewHolder(view)

}
