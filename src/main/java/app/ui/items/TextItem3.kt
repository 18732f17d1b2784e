/*
 * A list row whose text property is used as an image source. It passes text to
 * loadImageWithPlaceholder for bookCatImage and sets no text view, so a null or empty value leaves
 * only what that extension shows for it.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithPlaceholder
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R

class TextItem3(var text: String?) :  AbstractItem<TextItem3.TextItemHolder>()
{
    override val layoutRes: Int
        get() = R.layout.book_cat_3_item_layout

    /**
     * The row reports fastadapter_text_item_id as its view type.
     */
    override val type: Int
        get() = R.id.fastadapter_text_item_id

    override fun bindView(holder: TextItemHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.findView<ImageView>(R.id.bookCatImage)?.loadImageWithPlaceholder(text)
    }

    override fun getViewHolder(v: View): TextItemHolder {
        return TextItemHolder(
            v
        )
    }

    class TextItemHolder(view: View) : RecyclerView.ViewHolder(view)
}
