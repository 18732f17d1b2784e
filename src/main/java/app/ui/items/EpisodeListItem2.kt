package app.ui.items

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.carousel.CarouselAdapter
import app.carousel.SeeMoreClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.fendevo.webapi.v4.core.extension.dpToPx
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.extension.setDrawableRight
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.model.CarouselEventData
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.SeeMoreData
import jp.co.fendevo.webapi.v4.R
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * A titled carousel of up to 20 episodes, with an optional "see more" target.
 */
class EpisodeListItem2(
    private val title: String? = "",
    private val titleIcon: Int? = 0,
    private val episodes: List<EpisodeDetail>?,
    private val onClickListener: SeeMoreClickListener,
    private val showPremium: Boolean = true,
    private val seeMoreData: SeeMoreData? = null,
    private val hasMore: Boolean = false,
    private val titleColorRes: Int? = 0,
    private val rankTime: String? = ""
) : AbstractItem<EpisodeListItem2.EpisodeListHolder>() {

    override val type: Int
        get() = R.id.item_vertical_list

    override val layoutRes: Int get() {
        return R.layout.item_vertical_list
    }

    override fun bindView(holder: EpisodeListHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        // 取得 episodes の数が 20 以上の場合、「もっと見る」を表示
        val viewMore = if ((episodes?.size ?: 0) >= 20) seeMoreData else null
        // With hasMore, seeMoreData.visible decides whether "see more" appears. Otherwise it
        // appears only for 20 or more episodes: 25 episodes show it, 19 do not.
        val more = if (hasMore) {
            if (seeMoreData?.visible == true) seeMoreData else null
        } else {
            viewMore
        }

        val carouselEventData = CarouselEventData(titleIcon, title)

        holder.itemView.findView<AppCompatTextView>(R.id.tv206)?.text = title

        if (more != null) {
            // The right arrow marks the title as a link to more.
            holder.itemView.findView<AppCompatTextView>(R.id.tv206)?.setDrawableRight(R.drawable.ic_vertical_list_right_arrow)
        } else {
            holder.itemView.findView<AppCompatTextView>(R.id.tv206)?.setDrawableRight(0)
        }

        holder.itemView.findChildView(R.id.tv206)?.setOnSafeClick {
            more?.let { onClickListener.onSeeMoreClick(it) }
        }
        // The title is not clickable when there is no target, even though a listener is set.
        holder.itemView.findChildView(R.id.tv206)?.isClickable = more != null

        holder.itemView.findView<AppCompatTextView>(R.id.tv208)?.run {
            // The update time shows only for ranking lists. rankTime must then be a string that
            // Date(String) can parse; it is shown as HH:mm followed by 更新.
            this.setVisibleOrGone(seeMoreData?.type == "ranking")
            if (seeMoreData?.type == "ranking")
                this.text = SimpleDateFormat(
                    "HH:mm",
                    Locale.JAPAN
                ).format(Date(rankTime)) + "更新"
        }

        // The carousel holds at most the first 20 episodes.
        val carouselAdapter = CarouselAdapter(
            episodes?.take(20),
            more,
            carouselEventData,
            onClickListener,
            showPremium,
            seeMoreData?.type == "ranking",
            titleColorRes
        )

        val isSupportPremium = episodes?.any { it.isPremiumVideo() } == true

        holder.itemView.findView<RecyclerView>(R.id.rv08)?.run {
            adapter = carouselAdapter
            // Reserves 195dp on phones or 203dp on tablets, plus 21dp when any episode is premium.
            // For example, a tablet with a premium episode gets 224dp.
            minimumHeight = (if (context.isTablet()) 203f else 195f).dpToPx() +
                    (if (isSupportPremium) 21f else 0f).dpToPx()
        }

        carouselAdapter.notifyDataSetChanged()
    }

    override fun getViewHolder(v: View): EpisodeListHolder {
        return EpisodeListHolder(v)
    }

    class EpisodeListHolder(view: View) : RecyclerView.ViewHolder(view)
}
