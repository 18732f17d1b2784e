/*
 * A list row that shows up to three casters from data in three blocks. The first block always uses
 * data[0]. The second and third blocks are filled only when the list is long enough, and are
 * otherwise cleared. Clearing matters because a holder recycled from a fuller row would otherwise
 * keep that row's images and names. Entries after the third are never shown.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.loadImageThumbnail
import jp.co.fendevo.webapi.v4.core.model.CasterListEntity
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R

class CasterPairItem(val data: List<CasterListEntity.Caster>) :  AbstractItem<CasterPairItem.CasterPairHolder>() {

    override val layoutRes: Int
        get() = R.layout.caster_pair_item_layout

    class CasterPairHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(v: View): CasterPairHolder = CasterPairHolder(v)


    override val type: Int
        get() = R.id.fastadapter_caster_pair_item_id

    override fun bindView(holder: CasterPairHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // data must hold at least one caster; an empty list makes data[0] throw.
        holder.itemView.findView<ImageView>(R.id.image)?.loadImageThumbnail(data[0].thumbnail)

        holder.itemView.findView<TextView>(R.id.name)?.text = data[0].name
        holder.itemView.findView<TextView>(R.id.title)?.text = data[0].title

        // With two casters, caster1 is data[1] and caster2 is null, so block 3 gets cleared below.
        val caster1 = if(data.size > 1) data[1] else null
        holder.itemView.findView<ImageView>(R.id.block2_image)?.let {
            if(caster1 != null) {
                it.loadImageThumbnail(caster1.thumbnail)
            }
            else
            {
                // Removes a thumbnail left over from the row this holder showed before.
                it.setImageDrawable(null)
            }
        }

        // A missing caster sets the text to null, which also wipes old text.
        holder.itemView.findView<TextView>(R.id.block2_name)?.text = caster1?.name
        holder.itemView.findView<TextView>(R.id.block2_title)?.text = caster1?.title


        val caster2 = if(data.size > 2) data[2] else null
        holder.itemView.findView<ImageView>(R.id.block3_image)?.let {
            if(caster2 != null) {
                it.loadImageThumbnail(caster2.thumbnail)
            }
            else
            {
                it.setImageDrawable(null)
            }
        }

        holder.itemView.findView<TextView>(R.id.block3_name)?.text = caster2?.name
        holder.itemView.findView<TextView>(R.id.block3_title)?.text = caster2?.title
    }

}
