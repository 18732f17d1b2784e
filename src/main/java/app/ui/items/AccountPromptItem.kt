/*
 * Binds a list row that asks the user to register or log in and, once an account exists, shows a
 * privilege panel whose title depends on the account state. Each bind wires the click targets,
 * resets the lock image and then picks one of three layouts: mobile member, logged in or logged
 * out. Every branch sets the same four views, so a recycled holder does not keep the previous
 * row's state.
 */
package app.ui.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.ui.BaseActivity
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.isMobileMember
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.show

class AccountPromptItem : AbstractItem<AccountPromptItem.AccountPromptViewHolder>() {
    override val layoutRes: Int get() = R.layout.vh_item_account_prompt

    override val type: Int get() = R.id.item_type_account_prompt

    override fun getViewHolder(v: View) = AccountPromptViewHolder(v)

    override fun bindView(holder: AccountPromptViewHolder, payloads: List<Any>): Unit = with(holder.itemView) {
        super.bindView(holder, payloads)

        // The prompt is passed !isLoggedIn() only when the row is bound, so it follows a later
        // login only after a rebind.
        findChildView(R.id.accountPromptView)?.setVisibleOrGone(!isLoggedIn())
        // Navigation needs a BaseActivity host; with any other context, or a null navigator, the
        // tap does nothing.
        findChildView(R.id.btnRegister)?.setOnSafeClick {
            logEvent("ab_test_user_register_button_tap")
            (context as? BaseActivity)?.let { activity -> activity.navigator?.toRegister(activity) }
        }
        findChildView(R.id.btnLogin)?.setOnSafeClick {
            (context as? BaseActivity)?.let { activity -> activity.navigator?.toLogin(activity) }
        }
        findChildView(R.id.accountPrivilegeView)?.setOnSafeClick {
            // Login is checked at tap time, not bind time, so a stale row does not open the
            // membership screen for a logged-out user.
            if (isLoggedIn()) {
                findNavController().navigate(R.id.MembershipFragment)
            }
        }
        // Reset to the locked image on every bind because only the membership branch swaps in the
        // unlocked one; without this a recycled row could keep the open lock.
        findView<ImageView>(R.id.imgLocked)?.setImageResource(R.drawable.ic_lock_mini)

        when {
            // isMobileMember is tested first, so a mobile member who is also logged in gets the
            // mobile-access title and skips the membership lock check.
            isMobileMember() -> {
                findChildView(R.id.btnLogin)?.hide()
                findChildView(R.id.loginCaption)?.hide()
                findChildView(R.id.accountPrivilegeView)?.show()
                findChildView(R.id.imgMember)?.show()
                findView<TextView>(R.id.txtPremiumTitle)?.text =
                    context.getString(R.string.watch_with_mobile_access)
            }
            isLoggedIn() -> {
                findChildView(R.id.btnLogin)?.hide()
                findChildView(R.id.loginCaption)?.hide()
                findChildView(R.id.accountPrivilegeView)?.show()
                findChildView(R.id.imgMember)?.show()
                findView<TextView>(R.id.txtPremiumTitle)?.text = context.getString(
                    if (isMemberShip()) {
                        findView<ImageView>(R.id.imgLocked)?.setImageResource(R.drawable.ic_unlock_mini)
                        R.string.watch_from_home_with_membership
                    } else R.string.watch_from_home_with_account
                )
            }
            else -> {
                findChildView(R.id.btnLogin)?.show()
                findChildView(R.id.loginCaption)?.show()
                findChildView(R.id.accountPrivilegeView)?.hide()
                findChildView(R.id.imgMember)?.hide()
            }
        }
    }

    class AccountPromptViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
