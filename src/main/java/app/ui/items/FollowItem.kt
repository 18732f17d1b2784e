/*
 * A swipeable list row for one followed entry, showing a thumbnail, a title and a section label
 * from a ContentDataFollowEntity. Tapping the section label and fully swiping the row open both
 * call function with this item, so the caller can act on the whole entry. The generic bindView
 * casts the holder and forwards to the typed overload, which sets the image, the text and both
 * listeners again each time a holder is reused.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zerobranch.layout.SwipeLayout
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.model.ContentDataFollowEntity
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.loadImageThumbnail
import jp.co.fendevo.webapi.v4.core.extension.loadProgramThumb
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.R

class FollowItem(
    val contentDataFollowEntity: ContentDataFollowEntity,
    val function: (FollowItem) -> Unit
) : AbstractItem<RecyclerView.ViewHolder>() {

    class FollowHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(view: View): FollowHolder {
        return FollowHolder(view)
    }

    override val layoutRes: Int get() = R.layout.item_banner

    override val type: Int get() = R.id.adapter_banner

    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as FollowHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(
        holder: FollowHolder,
        payloads: List<Any>
    ) {
        super.bindView(holder, payloads)

        val contentThumbnail = holder.itemView.findViewOrNull<ImageView>(R.id.content_item_2_thumbnail)
        contentThumbnail?.apply {
            // Entries whose mode is exactly "caster" load through loadImageThumbnail; any other
            // mode value goes through loadProgramThumb.
            if (contentDataFollowEntity.mode == "caster") {
                loadImageThumbnail(contentDataFollowEntity.thumbnail)
            }
            else {
                loadProgramThumb(contentDataFollowEntity.thumbnail)
            }
        }

        val contentTitle = holder.itemView.findViewOrNull<TextView>(R.id.content_item_2_title)
        contentTitle?.apply {
            text = contentDataFollowEntity.title
        }

        val serialSection = holder.itemView.findViewOrNull<TextView>(R.id.content_program_item_2_section)
        serialSection?.apply {
            // Set on every bind, this replaces any listener left on the label by the item the
            // holder showed before.
            setOnClickListener {
                handleItemClick(this@FollowItem, it)
            }
        }

        val swipeLayout = holder.itemView.findViewOrNull<SwipeLayout>(R.id.swipe_layout)
        // Each bind installs a fresh listener, so a reused SwipeLayout reports swipes for its
        // current item only.
        swipeLayout?.setOnActionsListener(object : SwipeLayout.SwipeActionsListener {

            override fun onOpen(direction: Int, isContinuous: Boolean) {
                // The callback fires only when the open came as one continuous swipe; any other
                // open does nothing here.
                if (isContinuous) {
                    function(this@FollowItem)
                }
            }

            override fun onClose() {
                // Closing only writes the entry's title to the log and calls no callback.
                logInfoMessage(this, "onClose drawer: ${contentDataFollowEntity.title}")
            }
        })
    }

    /**
     * Same path as a full swipe: the tap hands the item to its own function, and the view is
     * ignored.
     */
    private fun handleItemClick(item: FollowItem, view: View) {
        item.function(item)
    }
}
