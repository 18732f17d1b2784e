/*
 * Builds a program thumbnail row from plain values rather than an episode. bindView loads the
 * image from the URL, sets the title and subtitle text, and applies the subtitle visibility flag.
 * The compact flag selects the layout and its matching view type.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.R

class ThumbnailItem(
    val itemId: Int,
    val programName: String,
    private val subtitle: String?,
    private val imageUrl: String?,
    private val subtitleVisible: Boolean = false,
    private val compact: Boolean = false,
) : AbstractItem<ThumbnailItem.ThumbnailViewHolder>() {

    override val layoutRes: Int get() = if (compact) {
        R.layout.item_thumbnail_compact
    } else {
        R.layout.item_thumbnail
    }

    /**
     * Kept paired with layoutRes so compact and full rows never share a view holder.
     */
    override val type: Int get() = if (compact) R.id.fastadapter_item_thumbnail_compact else R.id.fastadapter_item_thumbnail

    override fun bindView(holder: ThumbnailViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        // Each view is looked up by id and skipped when absent, so a layout may leave out any of
        // them.
        holder.itemView.findViewOrNull<ImageView>(R.id.thumbnail)?.also {
            it.loadProgramImage(imageUrl)
        }

        holder.itemView.findViewOrNull<TextView>(R.id.title)?.also {
            it.text = programName
        }

        holder.itemView.findViewOrNull<TextView>(R.id.subtitle)?.also {
            // The text is set even when the subtitle is hidden, and subtitleVisible defaults to
            // false.
            it.text = subtitle
            it.setVisibleOrGone(subtitleVisible)
        }
    }

    override fun getViewHolder(view: View): ThumbnailViewHolder = ThumbnailViewHolder(view)

    class ThumbnailViewHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view)
}
