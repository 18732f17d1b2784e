/*
 * Shows a list of live episodes as a grid nested inside one row of an outer FastAdapter list. On
 * each bind, the row's inner RecyclerView gets a GridLayoutManager with spanCount columns and a
 * fresh FastAdapter over this item's single ItemAdapter. That ItemAdapter is then refilled with
 * one LiveEpisodeItem per episode, and a tap on any inner row passes its episode to itemClick.
 */
package app.ui.items

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook

import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity
import jp.co.fendevo.webapi.v4.R

class EpisodeGridItem(
    data: List<LiveProgramDetailEntity.LiveEpisode>,
    private val spanCount: Int,
    private val itemClick: (LiveProgramDetailEntity.LiveEpisode) -> Unit
) : AbstractItem<EpisodeGridItem.ViewHolder>() {

    private var items = data
    override val layoutRes: Int get() = R.layout.item_episode_grid
    override val type: Int get() = R.id.list_item_episode_grid

    /**
     * Kept across binds, so every FastAdapter built in bindView wraps this same backing list, and
     * set replaces its contents rather than appending to them.
     */
    private var adapter = ItemAdapter<GenericItem>()

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.apply {
            // GridLayoutManager rejects a span count below 1, so spanCount must be positive.
            findViewOrNull<RecyclerView>(R.id.vEpisodeList)?.layoutManager =
                GridLayoutManager(context, spanCount)
            // Turning off nested scrolling leaves the scrolling to the outer list.
            findViewOrNull<RecyclerView>(R.id.vEpisodeList)?.isNestedScrollingEnabled =
                false
            findViewOrNull<RecyclerView>(R.id.vEpisodeList)?.apply {
                // The qualifier is needed because inside this apply the bare name adapter means
                // RecyclerView.adapter.
                adapter = FastAdapter.with(this@EpisodeGridItem.adapter)
                    .apply {
                        addEventHook(object : ClickEventHook<GenericItem>() {
                            // Returning the row view attaches the click listener to the whole
                            // inner row.
                            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                                return viewHolder.itemView
                            }

                            override fun onClick(
                                v: View,
                                position: Int,
                                fastAdapter: FastAdapter<GenericItem>,
                                item: GenericItem
                            ) {
                                if (item is LiveEpisodeItem) {
                                    itemClick(item.liveProgram)
                                }
                            }
                        })
                    }
            }
        }
        val adapterItems = items.map {
            LiveEpisodeItem(it)
        }
        this.adapter.set(adapterItems)
    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
