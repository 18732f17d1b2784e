package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.model.SpecialListEntity

/**
 * Card for one special: thumbnail, title, header text and episode count, all taken from data on
 * every bind.
 */
class SpecialItem(val data: SpecialListEntity.Special) : BaseListItem<SpecialItem.SpecialViewHolder>() {

    override fun getLayoutId(): Int {
        return R.layout.listitem_special
    }

    override fun bindViewHolder(holder: SpecialViewHolder, payloads: List<Any?>) {
        super.bindViewHolder(holder, payloads)
        val imageView = holder.itemView.findViewOrNull<ImageView>(R.id.item_image)
        imageView?.loadProgramImage(data.thumbnailUrl)
        val playListName = holder.itemView.findViewOrNull<TextView>(R.id.playlist_name)
        playListName?.text = data.specialTitle
        val specialDescription = holder.itemView.findViewOrNull<TextView>(R.id.playlist_description)
        // The description slot shows data.header, not a separate description field.
        specialDescription?.text = data.header
        val episodeCount = holder.itemView.findViewOrNull<TextView>(R.id.episode_count)
        episodeCount?.run {
            // specialContentsCount is the format argument of x_episodes, e.g. 12 fills its
            // placeholder with 12; the resource decides the wording.
            text = context.getString(R.string.x_episodes, data.specialContentsCount)
        }
    }

    override fun getType(): Int {
        return R.id.list_item_special
    }

    override fun createViewHolder(v: View): SpecialViewHolder {
        return SpecialViewHolder(v)
    }

    class SpecialViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
