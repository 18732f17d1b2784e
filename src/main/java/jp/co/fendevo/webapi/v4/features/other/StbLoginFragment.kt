/*
 * Registers a set-top device by first checking whether this account is blocked, then verifying an
 * 8-character code, then logging in with the account id and a password. The view model reports
 * results through callbacks; the check either shows the blocked panel or leaves the code field
 * active. An accepted code stores deviceId, deviceName and verificationCode, and shows a dialog.
 * One of the dialog's two actions clears the code field. The other action runs
 * setupCompleteButton, which reveals the credentials form. submitLogin sends the stored code and
 * device id with the typed credentials, so it depends on a successful verification having run
 * first.
 */
package jp.co.fendevo.webapi.v4.features.other

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.ui.BaseFragment
import jp.co.fendevo.webapi.v4.core.exception.Failure
import java.net.HttpURLConnection
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findFragmentChildView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.getUserId
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.hideKeyboard
import jp.co.fendevo.webapi.v4.core.extension.hideView
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.popFragmentBackStack
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.interactor.LoginParam
import jp.co.fendevo.webapi.v4.core.model.AuthStatusBlock
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity
import jp.co.fendevo.webapi.v4.core.model.AuthVerifyCode
import jp.co.fendevo.webapi.v4.features.login.AccountViewModel

class StbLoginFragment : BaseFragment() {

    /**
     * Created in onCreate, so every view callback that uses it runs after that point.
     */
    private lateinit var viewModel: AccountViewModel

    /**
     * These stay empty until a verify result with HTTP_OK fills them, and submitLogin sends
     * whatever they currently hold.
     */
    private var deviceId = ""
    private var verificationCode = ""
    private var deviceName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectStbLogin(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(AccountViewModel::class.java).apply {
            // Failures published by the view model go to handleFailure, which shows an error
            // dialog and then clears the progress indicator.
            observe(failureEvent, ::handleFailure)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The code field and password field may have raised the keyboard, so it is hidden when the
        // fragment leaves its activity.
        hideKeyboard(activityContext)
    }

    override fun getLayoutResId() = R.layout.fragment_stb_login

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup toolbar settings
        val toolbar = findFragmentView<Toolbar>(R.id.toolbar)
        setToolbar(toolbar, R.string.setting_singlein_device)

        observeAuthStatus()
        setupCodeInput()
        findFragmentChildView<View>(R.id.button_back)?.setOnClickListener(::navigateBack)
    }

    private fun observeAuthStatus() {
        // Progress is shown before the request, and both callbacks below hide it, whether the
        // request succeeds or fails.
        showProgress()
        viewModel.checkStatusBlock(
            this::onAuthStatusLoaded,
            this::onAuthStatusError
        )
    }

    private fun onAuthStatusLoaded(statusBlock: AuthStatusBlock) {
        hideProgress()
        // The blocked flag picks which of the two state containers is visible.
        if (statusBlock.response.isBlocked) showBlockedState(true)
        else showBlockedState(false)
    }

    private fun onAuthStatusError() {
        hideProgress()
        showMessageResId(R.string.notify_error)
    }

    private fun showBlockedState(isBlock: Boolean) {
        // The two containers are always set to opposite visibility, so exactly one of them shows.
        findFragmentChildView<View>(R.id.blocked_state)?.setVisibleOrGone(isBlock)
        findFragmentChildView<View>(R.id.unblocked_state)?.setVisibleOrGone(!isBlock)
    }

    private fun setupCodeInput() {
        // verify code
        findFragmentView<AppCompatEditText>(R.id.input_code)?.apply {

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Dispatch happens only when the length is exactly 8. Typing a ninth character
                    // does not re-send, but deleting back to 8 characters sends the code again.
                    if (s.toString().length == 8) {
                        hideKeyboard(activityContext)
                        dispatchCode(s.toString())
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Any edit hides the code warning, so a stale warning disappears as soon as
                    // the user retypes.
                    findFragmentChildView<View>(R.id.warning_code)?.hide()
                }
            })
            // The field masks every character except the last one.
            transformationMethod = MaskTransformation()
        }
    }

    private fun dispatchCode(code: String) {
        showProgress()
        viewModel.loginWithCode(
            code,
            { onVerifyResult(code, it) },
            ::onVerifyError
        )
    }

    private fun onVerifyResult(code: String, it: AuthVerifyCode) {
        hideProgress()

        // HTTP_OK keeps the device details for the dialog and for login. HTTP_UNAUTHORIZED
        // switches to the blocked view. Any other status empties the field, which re-runs the
        // watcher at length 0 without dispatching, and then shows the code warning.
        when (it.status) {
            HttpURLConnection.HTTP_OK -> {
                deviceId = it.response.deviceId
                deviceName = it.response.deviceName
                verificationCode = code
                showDeviceRegistrationDialog()
            }

            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                showBlockedState(true)
            }

            else -> {
                // Clearing must come before show, because setText fires onTextChanged, which hides
                // the warning; in the reverse order the warning would be hidden at once.
                findFragmentView<EditText>(R.id.input_code)?.setText("")
                findFragmentChildView<View>(R.id.warning_code)?.show()
            }
        }
    }

    private fun onVerifyError() {
        hideProgress()
        showMessageResId(R.string.notify_error)
    }

    /**
     * The message embeds the device name from the verify response. The two lambdas are the
     * dialog's callbacks, leading either to a cleared code field or to the credentials form.
     */
    private fun showDeviceRegistrationDialog() {
        activityContext.notify(
            getString(R.string.singlein_device_registration),
            getString(R.string.singlein_device_registration_message, deviceName),
            getString(R.string.lib_ok),
            { clearCodeInput() },
            { retryRegistration() }
        )
    }

    /**
     * Opens the credentials stage: it hides the unblocked panel, prefills the id, and watches only
     * the password field. The id is set in code rather than typed, so only password edits change
     * whether submit is enabled.
     */
    private fun setupCompleteButton() {
        findFragmentChildView<View>(R.id.unblocked_state)?.hide()

        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findFragmentChildView<View>(R.id.button_submit)?.apply {
                    // Submit is enabled only while both the id text and the password text are
                    // non-blank; a password of only spaces keeps it disabled.
                    isEnabled = findFragmentView<TextView>(R.id.id_input)?.text
                        .toString().isNotBlank()
                            && findFragmentView<EditText>(R.id.password_input)?.text
                        .toString().isNotBlank()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        }

        findFragmentView<TextView>(R.id.id_input)?.text = getUserId()
        findFragmentView<EditText>(R.id.password_input)?.apply {
            addTextChangedListener(watcher)
            // Focus moves to the password field, since the id is already filled in.
            requestFocus()
        }

        findFragmentChildView<View>(R.id.warning_cred)?.hideView()
        findFragmentChildView<View>(R.id.button_submit)?.setOnClickListener(::submitLogin)
    }

    private fun clearCodeInput() {
        findFragmentView<EditText>(R.id.input_code)?.setText("")
    }

    private fun retryRegistration() {
        setupCompleteButton()
    }

    private fun navigateBack(view: View) {
        popFragmentBackStack()
    }

    private fun submitLogin(view: View) {
        hideKeyboard(activityContext)
        showProgress()
        // The credentials are read from the views at tap time, while the code and device id come
        // from the fields stored by onVerifyResult.
        viewModel.loginStb(
            LoginParam(
                findFragmentView<TextView>(R.id.id_input)?.text.toString(),
                findFragmentView<TextView>(R.id.password_input)?.text.toString(),
                verificationCode,
                deviceId
            ), ::onLoginResult
        )
    }

    private fun onLoginResult(it: AuthUserEntity) {
        hideProgress()

        // Any status other than HTTP_OK takes the failure dialog. Both dialogs pop the back stack
        // when their action runs.
        if (it.status == HttpURLConnection.HTTP_OK) {
            activityContext.notify(
                getString(R.string.message_login_success_title),
                getString(R.string.message_login_success_content),
                action = ::navigateAfterSuccess
            )
        } else {
            activityContext.notify(
                getString(R.string.message_login_failed_title),
                getString(R.string.message_login_failed_content),
                action = ::navigateAfterFailure
            )
        }
    }

    private fun handleFailure(failure: Failure) {
        failure.showErrorDialog(this)
        hideProgress()
    }

    private fun navigateAfterFailure() {
        popFragmentBackStack()
    }

    private fun navigateAfterSuccess() {
        popFragmentBackStack()
    }

    // Masks every character except the last one
    class MaskTransformation : PasswordTransformationMethod() {
        /**
         * A fresh wrapper is returned over the live source, so masking follows the current text.
         */
        override fun getTransformation(source: CharSequence, view: View): CharSequence {
            return MaskedText(source)
        }

        private class MaskedText(private val source: CharSequence) : CharSequence {
            override fun get(index: Int): Char {
                return maskedCharAt(index)
            }

            /**
             * The length matches the source, so cursor and selection positions line up with the
             * real text.
             */
            override val length: Int
                get() = sourceLength()

            override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
                return source.subSequence(startIndex, endIndex)
            }

            fun maskedCharAt(index: Int): Char {
                // For source "ABCD1234" (length 8), indices 0 to 6 return the mask character and
                // index 7 returns '4'.
                return if (index >= source.length - 1) source[index] else '\u2B24'
            }

            fun sourceLength(): Int {
                return source.length
            }

        }
    }
}
