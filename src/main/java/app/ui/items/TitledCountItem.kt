package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListItem
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.getSearchProgramIds

/**
 * List row with a title and a count of the search program ids found for this item.
 */
class TitledCountItem(private val title: String) : BaseListItem() {

    class TitledCountHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun createHolder(view: View): TitledCountHolder {
        return TitledCountHolder(view)
    }

    override fun getLayout(): Int = R.layout.item_titled_count

    override fun getType(): Int = R.id.adapter_titled_count

    override fun bindWithPayloads(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as TitledCountHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(
        holder: TitledCountHolder,
        payloads: List<Any>
    ) {
        super.bindWithPayloads(holder, payloads)

        // title
        val titleTextView = holder.itemView.findViewOrNull<TextView>(R.id.top_page_ranking_episode_title)
        titleTextView?.text = title

        // title count
        if (getSearchProgramIds(this) == null || getSearchProgramIds(this)!!.isEmpty()) {
            val searchCountTextView = holder.itemView.findViewOrNull<TextView>(R.id.top_page_ranking_episode_search_title)
            searchCountTextView?.text = holder.itemView.context.getString(R.string.top_page_episode_search_no_result_title)
        }
        else {
            val searchCountTextView = holder.itemView.findViewOrNull<TextView>(R.id.top_page_ranking_episode_search_title)
            searchCountTextView?.apply {
                val text = holder.itemView.context.getString(R.string.top_page_episode_search_title)
                // The id count fills the format placeholder. For example, three ids put 3 into the
                // string.
                this.text = String.format(text, getSearchProgramIds(this@TitledCountItem)?.size)
            }
        }
    }
}
