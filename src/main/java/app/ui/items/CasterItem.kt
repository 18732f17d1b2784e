/*
 * A list row that binds one caster entity into caster_item_layout. It loads the thumbnail and
 * fills in the name, title and full intro, then passes the follow flag to setFollowState on the
 * follow button's text view. All lookups are null-safe, so the row skips any view that is missing.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.loadImageThumbnail
import jp.co.fendevo.webapi.v4.core.extension.setFollowState
import jp.co.fendevo.webapi.v4.core.model.CasterListEntity
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R

class CasterItem(val data: CasterListEntity.Caster) :  AbstractItem<CasterItem.CasterItemHolder>() {
    override val layoutRes: Int
        get() = R.layout.caster_item_layout

    class CasterItemHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(v: View): CasterItemHolder = CasterItemHolder(v)

    override fun bindView(holder: CasterItemHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        /**
         * The image comes from the caster's thumbnail field.
         */
        holder.itemView.findView<ImageView>(R.id.image)?.loadImageThumbnail(data.thumbnail)
        holder.itemView.findView<TextView>(R.id.name)?.text = data.name
        holder.itemView.findView<TextView>(R.id.title)?.text = data.title
        /**
         * The intro view shows fullIntro, not a shortened form.
         */
        holder.itemView.findView<TextView>(R.id.intro)?.text = data.fullIntro
        /**
         * The follow button's look comes only from data.follow at bind time.
         */
        holder.itemView.findView<TextView>(R.id.btnFollowText)?.setFollowState(
        data.follow)

    }

    override val type: Int
        get() = R.id.fastadapter_caster_item_id
}
