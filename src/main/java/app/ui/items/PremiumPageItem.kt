/*
 * A list row for a premium page. It sets the header label, shows the close button, fills the
 * title, header text and thumbnail, then binds up to three episodes onto fixed card views. A tap
 * on a card calls func with the episode and false. A tap on the card's topTitle2 view calls func
 * with the episode and true. The help view opens the help URL through openInCustomTab. The lambda
 * passed with it sends the link through the activity's navigator, but only when the context is a
 * BaseActivity. The compact flag chooses the layout and view type pair.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import app.ui.BaseActivity
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.ItemViewHolder
import jp.co.fendevo.webapi.v4.core.extension.bindEpisode
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.extension.openInCustomTab
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.PremiumPageEntity

class PremiumPageItem(private val premiumData: PremiumPageEntity.Data.PremiumData, private val compact: Boolean = false, private val func: (EpisodeDetail, Boolean) -> Unit) : AbstractItem<PremiumPageItem.PremiumPageHolder>() {
    override val layoutRes: Int get() {
        return if (compact) R.layout.fragment_list_item_premium_episode_compact else R.layout.fragment_list_item_premium_episode_full
    }

    override val type: Int get() {
        return if (compact) R.id.fragment_list_data_premium_page_compact else R.id.fragment_list_data_premium_page
    }

    override fun getViewHolder(v: View): PremiumPageHolder {
        return PremiumPageHolder(v)
    }

    override fun bindView(holder: PremiumPageHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val view = holder.itemView
        view.findTypedView<TextView>(R.id.header_title)?.setText(R.string.tabTitle_Premium)
        view.findTypedView<TextView>(R.id.closeBtn)?.show()

        view.findTypedView<TextView>(R.id.title)?.text = premiumData.nmsPremiumTitle
        view.findTypedView<TextView>(R.id.detail_premium_text)?.text = premiumData.nmsPremiumHeader

        view.findTypedView<TextView>(R.id.detail_premium_text)?.show()
        view.findTypedView<ImageView>(R.id.thumbnail)?.loadProgramImage(premiumData.nmsPremiumThumbnailUrl)
        // Both layouts must contain card1, card2 and card3. The !! throws a NullPointerException
        // while binding if any of them is missing.
        val cards = arrayOf<View>(view.findChildView(R.id.card1)!!, view.findChildView(R.id.card2)!!, view.findChildView(R.id.card3)!!)

        // Each episode is bound to the card at its index
        premiumData.episodeList?.forEachIndexed { index, puusaEpisode ->

            if (index >= cards.size) return@forEachIndexed
            val episodeItem = puusaEpisode

            // details is always false here, and every card is bound with the same holder.binding.
            episodeItem.bindEpisode(cards[index], holder.binding, false)
            // Listeners are reassigned on each bind, so every card reports the episode it was last
            // bound to.
            cards[index].setOnClickListener {
                func(episodeItem, false)
            }
            cards[index].findChildView(R.id.topTitle2)?.let {
                // This inner listener is separate from the card's own listener and passes true, so
                // func can tell a title tap from a card tap.
                it.setOnClickListener {
                    func(episodeItem, true)
                }
            }
        }

        view.findTypedView<View>(R.id.premium_help)?.setOnClickListener {
            view.context.openInCustomTab(premiumData.nmsPremiumHelpUrl.toString()) {
                view.context.let {
                    // The safe cast leaves navigator null for any context that is not a
                    // BaseActivity, and sendLink is then skipped.
                    val navigator = (it as? BaseActivity)?.navigator
                    navigator?.sendLink(view.context, premiumData.nmsPremiumTitle, premiumData.nmsPremiumHelpUrl.toString())
                }
            }
        }
    }

    class PremiumPageHolder(view: View) : ItemViewHolder(view)
}
