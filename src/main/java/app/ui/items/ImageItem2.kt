package app.ui.items

import android.widget.ImageView
import attrs.ImageAttrs
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail

class ImageItem2(
    episode: EpisodeDetail,
    private val imageIndex: Int,
    private val highlighted: Boolean,
) : EpisodeItem2(
    episode = episode,
) {

    /**
     * The highlighted flag swaps only the layout. Binding stays the same for both.
     */
    override fun getLayoutRes(): Int = if (highlighted) {
        R.layout.item_episode_highlighted
    } else {
        R.layout.item_episode
    }

    override fun getType(): Int = R.id.fastadapter_item_episode_2_image

    override fun bindHolder(holder: EpisodeHolder, payloads: List<Any>) {
        super.bindHolder(holder, payloads)

        holder.itemView.findViewOrNull<ImageView>(R.id.image)?.also {
            // An index at or past the end of ImageAttrs.list leaves the view's current image
            // unchanged.
            if (imageIndex < ImageAttrs.list.size) {
                it.setImageResource(ImageAttrs.list[imageIndex])
            }
        }
    }
}
