package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.ui.list.BaseListItem
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.setFormattedDate
import jp.co.fendevo.webapi.v4.core.model.ArticleListEntity

/**
 * Binds one article's small image, title and date.
 */
class ArticleItem(data: ArticleListEntity.Article) : BaseListItem<ArticleItem.ArticleViewHolder>() {
    val article = data

    override fun getLayout(): Int = R.layout.vh_item_article

    override fun getType(): Int = R.id.item_article

    override fun createViewHolder(v: View) = ArticleViewHolder(v)

    /**
     * Every field is rewritten on each bind, so a recycled view shows only this article's data.
     */
    override fun bind(holder: ArticleViewHolder, payloads: List<Any>): Unit = with(holder.itemView) {
        super.bind(holder, payloads)

        findView<ImageView>(R.id.imgArticle)?.loadCasterImage(article.smallimg)
        findView<TextView>(R.id.txtArticleTitle)?.text = article.title
        findView<TextView>(R.id.bdDate)?.setFormattedDate(article.date)
    }

    class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object
}
