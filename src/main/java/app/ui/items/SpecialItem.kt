/*
 * Binds one SpecialListEntity.Special into a list row with its image, title, header text and a
 * formatted content count. Each view is looked up on the row and filled only if present, so a
 * layout missing some of these views still binds the rest.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.model.SpecialListEntity

class SpecialItem(val data: SpecialListEntity.Special) : AbstractItem<SpecialItem.SpecialViewHolder>() {

    override val layoutRes: Int get() {
        return R.layout.listitem_special
    }

    override fun bindView(holder: SpecialViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val imageView = holder.itemView.findViewOrNull<ImageView>(R.id.item_image)
        imageView?.loadProgramImage(data.thumbnailUrl)
        val playListName = holder.itemView.findViewOrNull<TextView>(R.id.playlist_name)
        playListName?.text = data.specialTitle
        val specialDescription = holder.itemView.findViewOrNull<TextView>(R.id.playlist_description)
        // The description line shows the special's header field rather than a separate description
        // value.
        specialDescription?.text = data.header
        val episodeCount = holder.itemView.findViewOrNull<TextView>(R.id.episode_count)
        episodeCount?.run {
            // The count goes in as the format argument of x_episodes, so a count of 12 is inserted
            // wherever that string places its number.
            text = context.getString(R.string.x_episodes, data.specialContentsCount)
        }
    }

    override val type: Int get() {
        return R.id.list_item_special
    }

    override fun getViewHolder(v: View): SpecialViewHolder {
        return SpecialViewHolder(v)
    }

    class SpecialViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
