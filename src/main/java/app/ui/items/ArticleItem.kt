/*
 * Binds one article as a list row, filling the thumbnail, title and formatted date from the
 * wrapped ArticleListEntity.Article.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.loadCasterImage
import jp.co.fendevo.webapi.v4.core.extension.setFormattedDate
import jp.co.fendevo.webapi.v4.core.model.ArticleListEntity

class ArticleItem(data: ArticleListEntity.Article) : AbstractItem<ArticleItem.ArticleViewHolder>() {
    /**
     * Public, so the article can be read from the item; bindView uses only its smallimg, title and
     * date.
     */
    val article = data

    override val layoutRes: Int get() = R.layout.vh_item_article

    /**
     * One fixed view type for every article, so the adapter can reuse any article holder for any
     * other article.
     */
    override val type: Int get() = R.id.item_article

    override fun getViewHolder(v: View) = ArticleViewHolder(v)

    override fun bindView(holder: ArticleViewHolder, payloads: List<Any>): Unit = with(holder.itemView) {
        super.bindView(holder, payloads)

        findView<ImageView>(R.id.imgArticle)?.loadCasterImage(article.smallimg)
        findView<TextView>(R.id.txtArticleTitle)?.text = article.title
        findView<TextView>(R.id.bdDate)?.setFormattedDate(article.date)
    }

    class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object
}
