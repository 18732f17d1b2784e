/*
 * Episode row that adds a picture, chosen by index from ImageAttrs.list, to the inherited episode
 * binding; the highlighted flag picks both the layout and the view type.
 */
package app.ui.items

import android.widget.ImageView
import attrs.ImageAttrs
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.R

class ImageItem2(
    episode: EpisodeDetail,
    private val imageIndex: Int,
    private val highlighted: Boolean,
) : EpisodeItem2(
    episode = episode,
) {

    override val layoutRes: Int get() = if (highlighted) {
        R.layout.item_episode_highlighted
    } else {
        R.layout.item_episode
    }

    /**
     * The type changes together with the layout, so rows of the two layouts never share a recycled
     * holder.
     */
    override val type: Int get() = if (highlighted) R.id.fastadapter_item_episode_2_image_highlighted else R.id.fastadapter_item_episode_2_image

    override fun bindView(holder: EpisodeHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.itemView.findViewOrNull<ImageView>(R.id.image)?.also {
            // An index at or past the list size leaves the image view as it was inflated or
            // recycled.
            if (imageIndex < ImageAttrs.list.size) {
                it.setImageResource(ImageAttrs.list[imageIndex])
            }
        }
    }
}
