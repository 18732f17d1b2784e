/*
 * Collects free-text feedback, keeps the submit button in step with the text length and an
 * agreement checkbox, and sends the text on submit. The text watcher and the checkbox listener
 * both call updateSubmitButton, so the button state reflects whichever of the two changed last.
 * The handlers live in the companion object, take the fragment as a parameter and reach its
 * members through with(). A successful send shows a confirmation dialog whose dismissal navigates
 * up, while a failed send navigates up at once.
 */
package jp.co.fendevo.webapi.v4.features.other

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.hideKeyboardFromView
import jp.co.fendevo.webapi.v4.core.extension.sendFeedback
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.sendScreenEvent
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.show
import app.ui.BaseFragment

class FeedbackFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_feedback

    // The submit button is enabled only for 1 to 400 characters with the agreement checked
    private fun updateSubmitButton() {
        findFragmentChildView(R.id.btn_submit_feedback)?.apply {
            val inputLength = findFragmentView<EditText>(R.id.tie_feedback_input)?.length()
            // A missing input view gives a null length, and a missing or unchecked box gives
            // false; either leaves the button disabled, as do 0 and 401 characters.
            isEnabled = inputLength != null && inputLength in 1..400 &&
                findFragmentView<CheckBox>(R.id.chk_feedback_agreed)?.isChecked == true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar(findFragmentView<Toolbar>(R.id.toolbar), R.string.setting_feedback_title)
        sendNamedEvent("requests", "ご意見・ご要望ページ")

        findFragmentChildView(R.id.btn_submit_feedback)?.apply {
            // setOnSafeClick passes the tapped view on, and onSubmitClicked uses it both to hide
            // the keyboard and, on failure, to find the nav controller.
            setOnSafeClick { onSubmitClicked(this@FeedbackFragment, it) }
        }

        // Sets the counter once, for any text already in the field, before the watcher is
        // attached.
        findFragmentView<TextView>(R.id.tv_feedback_length)?.apply {
            text = String.format(
                getString(R.string.txt_count_character),
                findFragmentView<EditText>(R.id.tie_feedback_input)?.length()
            )
        }

        findFragmentView<EditText>(R.id.tie_feedback_input)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                findFragmentView<TextView>(R.id.tv_feedback_length)?.apply {
                    text = String.format(
                        getString(R.string.txt_count_character),
                        editable?.length
                    )
                }

                // Over the limit, the error text shows the excess, e.g. 405 characters give 5; at
                // 400 or fewer the error is hidden.
                if (editable != null && editable.length > 400) {
                    findFragmentView<TextView>(R.id.tv_feedback_error)?.apply {
                        show()
                    }

                    findFragmentView<TextView>(R.id.tv_feedback_error)?.apply {
                        text = String.format(
                            getString(R.string.txt_over_character),
                            editable.length - 400
                        )
                    }
                } else {
                    findFragmentView<TextView>(R.id.tv_feedback_error)?.apply {
                        hide()
                    }
                }

                // Runs on every edit, after the counter and the error views have been updated.
                updateSubmitButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findFragmentView<CheckBox>(R.id.chk_feedback_agreed)?.apply {
            setOnCheckedChangeListener { buttonView, isChecked ->
                onAgreeCheckedChanged(this@FeedbackFragment, buttonView, isChecked)
            }
        }

        findFragmentView<EditText>(R.id.tie_feedback_input)?.apply {
            onFocusChangeListener =
                View.OnFocusChangeListener(::onTextFocusChanged)
        }
    }

    companion object {
        private fun onSubmitClicked(self: FeedbackFragment, v: View) = with(self) {
            v.hideKeyboardFromView()

            sendScreenEvent("send_feedback")

            // On success the confirmation dialog is shown and navigation waits for its dismissal;
            // on fail the screen navigates up at once from the tapped view.
            sendFeedback(
                findFragmentView<EditText>(R.id.tie_feedback_input)?.text.toString(),
                success = {
                    showSendConfirmDialog(this)
                },
                fail = {
                    navigateBack(v)
                }
            )
        }

        private fun showSendConfirmDialog(this_: FeedbackFragment) = with(this_) {
            AlertDialog.Builder(
                activityContext,
                R.style.Theme_Webapi4_Base_Dialog
            )
                .setTitle(R.string.dialog_feedback_send_title)
                .setMessage(R.string.dialog_feedback_send_message)
                .setOnDismissListener { navigateBackOnDismiss(this, it) }
                .setPositiveButton(R.string.error_ok, null)
                .show()
        }

        private fun navigateBackOnDismiss(this_: FeedbackFragment, @Suppress("UNUSED_PARAMETER") dialog: DialogInterface) = with(this_) {
            // The submit button is looked up again because the dismiss callback has no view; if it
            // is not found, nothing navigates.
            findFragmentChildView(R.id.btn_submit_feedback)?.apply { navigateBack(this) }
        }

        private fun navigateBack(submitButton: View) {
            // If no nav controller is found, no navigation happens.
            submitButton.findNavController()?.apply {
                navigateUp()
            }
        }

        private fun onAgreeCheckedChanged(self: FeedbackFragment, @Suppress("UNUSED_PARAMETER") buttonView: CompoundButton?, @Suppress("UNUSED_PARAMETER") isChecked: Boolean) = with(self) {
            // Only the fragment is used; updateSubmitButton reads the checked state back from the
            // checkbox itself.
            updateSubmitButton()
        }

        private fun onTextFocusChanged(v: View, hasFocus: Boolean) {
            // Gaining focus does nothing; only losing it hides the keyboard.
            if (!hasFocus) v.hideKeyboardFromView()
        }
    }

}
