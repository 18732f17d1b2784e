/*
 * Shows a batch of episodes as a nested two-column grid inside one row of an outer FastAdapter
 * list. Each bindView builds a new inner ItemAdapter and FastAdapter and attaches a click hook
 * that forwards taps to callback. It then fills the grid with one EpisodeItem2 per episode.
 */
package app.ui.items

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail

/**
 * One list row holding a two-column grid of episode cards (the tablet layout of an episode list).
 * callback gets the tapped episode and true when the tap was on its download button, false when
 * it was on the thumbnail.
 */
class EpisodeListItem(
    val episodes: List<EpisodeDetail>,
    private val showDetails: Boolean = true,
    private val callback: (EpisodeDetail, Boolean?) -> Unit
) : AbstractItem<EpisodeListItem.ViewHolder>() {

    override val layoutRes: Int get() = R.layout.item_episode_list

    override val type: Int get() = R.id.list_item_episode_list

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // Because each bind creates a new adapter pair, a recycled row drops the previous grid
        // entirely instead of updating it.
        val itemAdapter = ItemAdapter<EpisodeItem2>()
        val fastAdapter = FastAdapter.with(itemAdapter)
        fastAdapter.addEventHook(object : ClickEventHook<EpisodeItem2>() {
            // listOfNotNull drops a view the card lacks, so cards without a download button still
            // respond to thumbnail taps.
            override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? =
                listOfNotNull(
                    viewHolder.itemView.findViewById(R.id.caster_thumbnail),
                    viewHolder.itemView.findViewById(R.id.download_button_container)
                )

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<EpisodeItem2>, item: EpisodeItem2) {
                // Only the two bound views reach here, so any id other than the download container
                // means the thumbnail was tapped, and false is passed.
                callback(item.episode, v.id == R.id.download_button_container)
            }
        })
        holder.itemView.findViewById<RecyclerView>(R.id.episode_grid).apply {
            layoutManager = GridLayoutManager(context, 2)
            // With nested scrolling off, the outer list carries the grid along with the row.
            isNestedScrollingEnabled = false
            adapter = fastAdapter
        }
        // An empty list gives an empty grid. With 5 episodes, the grid lays out three rows, and
        // the last row holds one card.
        itemAdapter.set(episodes.map { EpisodeItem2(it, showDetails) })
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
