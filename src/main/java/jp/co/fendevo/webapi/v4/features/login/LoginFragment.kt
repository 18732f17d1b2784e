/*
 * Start screen of LoginActivity, offering sign-up, the login form and an about page, each opened
 * through the navigation controller. On view creation it asks LoginActivity to jump ahead
 * according to its launch type. Leaving the screen is blocked while offline. Online, it finishes
 * the activity, first opening the main screen when this activity is the task root. The
 * first-time-login flag is cleared when the fragment is destroyed.
 */
package jp.co.fendevo.webapi.v4.features.login

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.findView
import jp.co.fendevo.webapi.v4.core.extension.isCheckLoginFirstTime
import jp.co.fendevo.webapi.v4.core.extension.isOffline
import jp.co.fendevo.webapi.v4.core.extension.loadImageWithCallback
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.runWithFallback
import jp.co.fendevo.webapi.v4.core.extension.sendNamedEvent
import jp.co.fendevo.webapi.v4.core.extension.setCheckLoginFirstTime
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import app.ui.BaseFragment
import environment.EnvironmentRegistry

class LoginFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_login

    /**
     * Set in onViewCreated by casting the host, so this fragment works only inside LoginActivity.
     */
    private lateinit var loginActivity: LoginActivity

    private fun setupToolbar(toolbar: Toolbar) {
        setToolbar(toolbar)
        toolbar.setTitle(R.string.label_login)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        // Offline, only a message is shown and the user stays here. Online as task root, the main
        // screen opens before finishing so the app is not closed; otherwise finishing returns to
        // the previous activity.
        toolbar.setNavigationOnClickListener{ view ->
            if (isOffline(activity)) {
                showMessageResId(R.string.message_offline)
            } else {
                if (requireActivity().isTaskRoot) {
                    runWithFallback(
                        successBlock = {
                            navigator.showMain(activityContext)
                            activity?.finish()
                        })
                } else {
                    activity?.finish()
                }

            }
        }

        // Same rule for system back, registered against viewLifecycleOwner so it goes away with
        // the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (isOffline(activity)) {
                        showMessageResId(R.string.message_offline)
                    } else {
                        if (requireActivity().isTaskRoot) {
                            runWithFallback(
                                successBlock = {
                                    navigator.showMain(activityContext)
                                    activity?.finish()
                                })
                        } else {
                            activity?.finish()
                        }

                    }
                }
            }
        )

    }

    private fun loadBannerImage() {
        findTypedView<ImageView>(R.id.image)?.loadImageWithCallback(EnvironmentRegistry.getBaseUrl() + "info/app/login_creative@3x.png")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectLogin(this)
    }

    /**
     * The flag is written only while still set, so later destroys change nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isCheckLoginFirstTime()) {
            setCheckLoginFirstTime(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loginActivity = requireActivity() as LoginActivity
        setupToolbar(findTypedView<Toolbar>(R.id.toolbar_login)!!)
        // The offline notice appears on entry only when no earlier activity sits below this one in
        // the task.
        if (isOffline(activity) && requireActivity().isTaskRoot) {
            showMessageResId(R.string.message_offline)
        }
        bindClickListeners()
        loadBannerImage()
        // Routing runs last, after listeners and the banner are set, and repeats each time this
        // view is created.
        loginActivity.routeByLoginType()

        sendNamedEvent("login", "ログイン画面")

    }

    private fun bindClickListeners() {
        val signUpView = findView(R.id.sign_up_button)
        signUpView?.setOnSafeClick{ openSignUpPage() }

        val loginButton = findView(R.id.login_button)
        loginButton?.setOnSafeClick{ openLoginForm() }

        val aboutView = findView(R.id.about_btn)
        aboutView?.setOnSafeClick{ openAboutPage() }
    }


    private fun openAboutPage() {
        findView(R.id.about_btn)?.let { view ->
            view.findNavController()?.navigate(R.id.action_login_to_lynx, bundleOf(
                "EXTRA_TITLE" to getString(R.string.label_about_this_app),
                "EXTRA_URL" to EnvironmentRegistry.getBaseUrl() + "about/app.html"
            ))
        }
    }

    private fun openSignUpPage() {
        logEvent("sign_up")

        // Unlike the type 2 route in LoginActivity, no TYPE_REGISTER_BACK argument is passed.
        findView(R.id.sign_up_button)?.let { view ->
            view.findNavController()?.navigate(R.id.action_login_to_register)
        }
    }


    /**
     * Opens the form without arguments, so LoginFormFragment finds no TYPE_LOGIN_BACK and its back
     * action navigates up to this screen. A missing view or controller skips navigation silently.
     */
    private fun openLoginForm() {

        findView(R.id.login_button)?.let { view ->
            val navigator = view.findNavController()

            if (navigator != null) {
                navigator.navigate(R.id.action_login_to_login_form)
            }
        }
    }
}
