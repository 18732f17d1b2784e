/*
 * A RecyclerView row for one chat comment, shown through FastAdapter's AbstractItem. bindView
 * fills a title (user name plus time) and body for member comments, or an admin message panel for
 * admin comments. It shows the menu button only when the comment's user id equals the current
 * user's id. Tapping that button passes the comment to the callback given at construction. A
 * comment whose id equals one fixed value overrides the role-based layout: the member views are
 * hidden and the admin panel shows a fixed string resource.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import app.comment.Comment
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.getChatUserId
import jp.co.fendevo.webapi.v4.core.extension.getPpid
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.features.detail.comment.CommentsQuery
import java.text.SimpleDateFormat
import java.util.Date

/**
 * function receives this item's comment on each tap of the menu button; the item keeps no other
 * state beyond the comment.
 */
class CommentItem(val comment: Comment, private val function: (Comment) -> Unit) : AbstractItem<CommentItem.CommentHolder>() {
    companion object

    /**
     * Reads value as epoch milliseconds and formats it as hour:minute in the default time zone,
     * with two leading spaces so it can be appended to the user name. For example, "3600000" in a
     * UTC zone gives "  01:00". A null or non-numeric value gives "".
     */
    private fun formatTime(value: String?): String {
        var nmsTime = ""
        try {
            val sdf = SimpleDateFormat("HH:mm")
            nmsTime = value?.toLong()?.let { "  " + sdf.format(Date(it)) } ?: ""
        } catch (e: NumberFormatException) {

        }
        return nmsTime
    }

    override val layoutRes: Int get() = R.layout.fragment_list_item_comment

    override val type: Int get() = R.id.fragment_list_data_comment

    override fun getViewHolder(v: View): CommentHolder = CommentHolder(v)

    override fun bindView(holder: CommentHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val view = holder.itemView
        view.findTypedView<TextView>(R.id.title)?.let {
            it.text = comment.user_info?.user_name + formatTime(comment.create_at)
            // The title and body visibility are tied to the MEMBER role, so admin comments rely on
            // the admin panel below instead.
            it.setVisibleOrGone(comment.comment_role == CommentsQuery.CommentRole.MEMBER)
        }
        view.findTypedView<TextView>(R.id.contentText)?.let {
            it.text = comment.content
            it.setVisibleOrGone(comment.comment_role == CommentsQuery.CommentRole.MEMBER)
        }
        val userId = comment.user_info?.user_id
        // The id to compare with depends on login state: getPpid when logged in, otherwise
        // getChatUserId.
        val loggedInUser = if (isLoggedIn()) {
            getPpid()
        } else {
            getChatUserId()
        }

        view.findChildView(R.id.menuButton)?.let {
            // A null user id never matches, so comments without user_info never get a menu button.
            it.setVisibleOrGone(userId != null && userId == loggedInUser)
        }
        // The listener is reassigned on every bind, so a recycled row always reports its current
        // comment.
        view.findChildView(R.id.menuButton)?.setOnClickListener(::onItemClicked)
        view.findChildView(R.id.admin_message_layout)?.let {
            // The admin panel shows only for the ADMIN role, which is the complement of the member
            // views above.
            it.setVisibleOrGone(comment.comment_role == CommentsQuery.CommentRole.ADMIN)
        }
        view.findTypedView<TextView>(R.id.admin_message)?.text = comment.content
        // This check runs after all the role-based visibility calls, so for this id its hide and
        // text calls take precedence.
        if (comment.comment_id == "9999999999999") {
            view.findTypedView<TextView>(R.id.title)?.hide()
            view.findChildView(R.id.contentText)?.hide()
            view.findChildView(R.id.admin_message_layout)?.setVisibleOrGone()
            view.findTypedView<TextView>(R.id.admin_message)?.setText(R.string.comment_hidden_by_admin)
        }
    }

    /**
     * The clicked view is ignored, and only the bound comment is forwarded.
     */
    private fun onItemClicked(view: View) {
        function(comment)
    }

    class CommentHolder(view: View) : RecyclerView.ViewHolder(view)
}
