/*
 * A FastAdapter row that shows a program image loaded from a URL, with an optional title and
 * subtitle.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.R
import com.mikepenz.fastadapter.items.AbstractItem

class ImageTextItem2(
    private val url: String,
    private val title: String?,
    private val subtitle: String?
) : AbstractItem<ImageTextItem2.ImageTextHolder>() {

    override val type: Int
        get() = R.id.item_image_text2

    override val layoutRes: Int get() {
        return R.layout.item_image_text2
    }

    override fun bindView(holder: ImageTextHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.findView<ImageView>(R.id.tv1006)?.run {
            // The image is requested again on every bind, including rebinds of the same item.
            loadProgramImage(url)
        }
        // A null title or subtitle skips the assignment, which leaves whatever text the recycled
        // view already holds.
        title?.let { holder.itemView.findView<TextView>(R.id.tv21)?.text = it }
        subtitle?.let { holder.itemView.findView<TextView>(R.id.tv17)?.text = it }
    }

    override fun getViewHolder(v: View): ImageTextHolder {
        return ImageTextHolder(v)
    }

    class ImageTextHolder(view: View) : RecyclerView.ViewHolder(view)
}
