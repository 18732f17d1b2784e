/*
 * A row with a title and a line that reports how many program ids the search holds. The ids are
 * read through getSearchProgramIds at bind time, not from the item's own fields. Rebinding the
 * same item can therefore show a different count, or switch between the result and no-result
 * strings.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.getSearchProgramIds
import jp.co.fendevo.webapi.v4.R

class TitledCountItem(private val title: String) : AbstractItem<RecyclerView.ViewHolder>() {

    class TitledCountHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(view: View): TitledCountHolder {
        return TitledCountHolder(view)
    }

    override val layoutRes: Int get() = R.layout.item_titled_count

    override val type: Int get() = R.id.adapter_titled_count

    /**
     * The cast only succeeds for holders made by getViewHolder; any other holder class throws
     * ClassCastException.
     */
    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as TitledCountHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(
        holder: TitledCountHolder,
        payloads: List<Any>
    ) {
        super.bindView(holder, payloads)

        // title
        val titleTextView = holder.itemView.findViewOrNull<TextView>(R.id.top_page_ranking_episode_title)
        titleTextView?.text = title

        // title count
        if (getSearchProgramIds() == null || getSearchProgramIds()!!.isEmpty()) {
            val searchCountTextView = holder.itemView.findViewOrNull<TextView>(R.id.top_page_ranking_episode_search_title)
            searchCountTextView?.text = holder.itemView.context.getString(R.string.top_page_episode_search_no_result_title)
        }
        else {
            val searchCountTextView = holder.itemView.findViewOrNull<TextView>(R.id.top_page_ranking_episode_search_title)
            searchCountTextView?.apply {
                val text = holder.itemView.context.getString(R.string.top_page_episode_search_title)
                // The ids are fetched again here, so the size comes from a second call and not
                // from the value checked above.
                this.text = String.format(text, this@TitledCountItem.getSearchProgramIds()?.size)
            }
        }
    }
}
