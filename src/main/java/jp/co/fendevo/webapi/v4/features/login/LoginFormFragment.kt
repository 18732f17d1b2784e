/*
 * Collects a user id and password, submits them through AccountViewModel and reacts to the
 * outcome. A usable account closes the activity with RESULT_OK, an unusable one shows a status
 * dialog, and a failure shows an error dialog. onCreate must run first, since it injects
 * dependencies, creates the view model and registers the observers that route loginResult to
 * notifyLoginSuccess and failureEvent to handleFailure. submitLogin shows a progress indicator
 * that only those two handlers hide. Back handling depends on the TYPE_LOGIN_BACK argument set by
 * LoginActivity.
 */
package jp.co.fendevo.webapi.v4.features.login

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.getAuthUrl
import jp.co.fendevo.webapi.v4.core.extension.getUserId
import jp.co.fendevo.webapi.v4.core.extension.hideKeyboard
import jp.co.fendevo.webapi.v4.core.extension.logAppsFlyerEvent
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.observeSuccess
import jp.co.fendevo.webapi.v4.core.extension.runWithFallback
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.sendUserStatus
import jp.co.fendevo.webapi.v4.core.extension.showErrorDialog
import jp.co.fendevo.webapi.v4.core.extension.showStatusDialog
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity
import app.ui.BaseFragment
import environment.EnvironmentRegistry

class LoginFormFragment : BaseFragment() {

    companion object {

    }

    private fun getUrlSuffix(): String {
        return ""
    }

    /**
     * Ends a failed submitLogin: the error dialog is shown and the progress indicator from the
     * request is hidden.
     */
    private fun handleFailure(failure: Failure?) {
        failure.showErrorDialog(this)
        hideProgress()
    }

    /**
     * entity.available chooses between finishing the activity and showing a status dialog built
     * from entity.status; both paths hide the progress indicator.
     */
    private fun notifyLoginSuccess(entity: AuthUserEntity) {
        if (entity.available) {
            logAppsFlyerEvent(context, "Login")
            sendUserStatus()
            // The block hides progress, sets RESULT_OK for whoever launched LoginActivity and
            // finishes it.
            runWithFallback(successBlock = {
                hideProgress()
                if (requireActivity().isTaskRoot) {
                    // Finishing a task-root activity would close the task, so the main screen is
                    // opened first.
                    navigator.showMain(activityContext)
                }
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            })
        } else {
            hideProgress()
            activityContext.showStatusDialog(
                entity.status,
                entity.available,
                navigator
            )
        }
    }

    override fun getLayoutResId(): Int = R.layout.form_login

    /**
     * Assigned in onCreate; submitLogin relies on it being set before any click.
     */
    lateinit var viewModel: AccountViewModel

    private fun setupToolbar(toolbar: Toolbar) {
        setToolbar(toolbar)
        toolbar.setTitle(R.string.label_login)

        // getInt returns 0 for a missing key, and LoginFragment.openLoginForm passes no bundle, so
        // arguments are null there and type is null. Only type 1 finishes the activity: created by
        // LoginActivity with type 1, this finishes; reached by tapping login, this navigates up to
        // LoginFragment.
        toolbar.setNavigationOnClickListener { view ->
            val fragmentBundle = arguments
            val type = fragmentBundle?.getInt("TYPE_LOGIN_BACK")
            // Opened directly as the login form: leave the whole activity
            if (type != null && type == 1) {
                activity?.finish()
            } else {
                Navigation.findNavController(view!!).navigateUp()
            }
        }

        // Tied to viewLifecycleOwner so the callback is removed with the view; it repeats the
        // toolbar rule so system back and the toolbar arrow leave the same way.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val fragmentBundle = arguments
                    val type = fragmentBundle?.getInt("TYPE_LOGIN_BACK")
                    if (type != null && type == 1) {
                        activity?.finish()
                    } else {
                        NavHostFragment.findNavController(this@LoginFormFragment).navigateUp()
                    }
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before viewModelFactory is read.
        appComponent.injectLoginForm(this)
        val factory = viewModelFactory
        val model = ViewModelProvider(this, factory).get(AccountViewModel::class.java)
        observeSuccess(model.loginResult, ::notifyLoginSuccess)
        observeFailure(model.failureEvent, ::handleFailure)
        viewModel = model
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(findTypedView<Toolbar>(R.id.toolbar)!!)
        sendNamedEvent("login_form", "ログインフォーム")

        val linkTermsOfUse = findTypedView<TextView>(R.id.link_terms_of_use)
        linkTermsOfUse?.setOnClickListener { openTermsPage(it!!) }

        val loginButton = findView(R.id.login_button)
        loginButton?.setOnClickListener { submitLogin() }

        val openNikkeiIdBtn = findView(R.id.open_nikkei_id_btn)
        openNikkeiIdBtn?.setOnClickListener { openNikkeiIdPage(it!!) }

        val watcher: TextWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Enables the login button only while both fields contain non-whitespace text; for
            // example, id "a" with an empty password keeps it disabled.
            override fun afterTextChanged(editable: Editable?) {
                val loginButton = findView(R.id.login_button)
                if (loginButton != null) {
                    loginButton.isEnabled = !(findTypedView<TextView>(R.id.user_id)?.text.toString().isBlank()
                            || findTypedView<EditText>(R.id.password)?.text.toString().isBlank())
                }
            }
        }

        // The stored user id is filled in before the watcher is attached, so this prefill does not
        // change the button state.
        findTypedView<TextView>(R.id.user_id)?.text = getUserId()
        findTypedView<TextView>(R.id.user_id)?.addTextChangedListener(watcher)
        findTypedView<EditText>(R.id.password)?.addTextChangedListener(watcher)
    }

    private fun openTermsPage(view: View) {
        val navigator = view.findNavController()
        if (navigator != null) {
            // The link's own displayed text becomes the web screen's title.
            val termOfUseView = findTypedView<TextView>(R.id.link_terms_of_use)
            navigator.navigate(R.id.action_login_to_lynx, bundleOf(
                "EXTRA_TITLE" to termOfUseView?.text,
                "EXTRA_URL" to EnvironmentRegistry.getBaseUrl() + "info/kiyaku/app/login_and.html#c2"
            ))
        }
    }

    private fun openNikkeiIdPage(view: View) {
        val navigator = view.findNavController()
        if (navigator != null) {
            // EXTRA_TYPE marks this web screen as LOGIN_NIKKEI_ID, while the terms page sends only
            // a title and URL.
            navigator.navigate(R.id.action_login_to_lynx, bundleOf(
                "EXTRA_TITLE" to getString(R.string.label_nikkei_id_login),
                "EXTRA_URL" to getAuthUrl() + getUrlSuffix(),
                "EXTRA_TYPE" to "LOGIN_NIKKEI_ID"
            ))
        }
    }

    private fun submitLogin() {
        activity?.let { hideKeyboard(it) }
        // Progress stays visible until notifyLoginSuccess or handleFailure runs for this request.
        showProgress()
        viewModel.login(
            findTypedView<TextView>(R.id.user_id)?.text.toString(),
            findTypedView<EditText>(R.id.password)?.text.toString()
        )
        // These events are sent on every submission, whatever the outcome.
        logEvent("login")
        sendNamedEvent("login", "ログイン画面")
    }
}
