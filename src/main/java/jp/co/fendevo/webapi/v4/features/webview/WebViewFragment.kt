/*
 * Hosts a WebView that loads the URL from its arguments, blocks navigation to URLs outside a set
 * of allowed substrings, finishes a login flow from a callback page and handles file downloads.
 * onViewCreated builds an AccountViewModel, observes its login result and failures, installs the
 * client and a JavaScript bridge, then loads the page. The callback page's auth code goes to the
 * view model, whose loginResult drives notifyLoginSuccess: it either finishes the activity after a
 * remote config fetch or shows a status dialog and pops back. A download that needs storage
 * permission is parked in two fields until the permission result arrives.
 */
package jp.co.fendevo.webapi.v4.features.webview

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.BlobDownloadBridge
import jp.co.fendevo.webapi.v4.core.extension.configureWebView
import jp.co.fendevo.webapi.v4.core.extension.fetchRemoteConfig
import jp.co.fendevo.webapi.v4.core.extension.findChildOrNull
import jp.co.fendevo.webapi.v4.core.extension.findNavController
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.getAuthUrl
import jp.co.fendevo.webapi.v4.core.extension.getErrorStringResId
import jp.co.fendevo.webapi.v4.core.extension.logAppsFlyerEvent
import jp.co.fendevo.webapi.v4.core.extension.logEvent
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.extension.observe
import jp.co.fendevo.webapi.v4.core.extension.observeFailure
import jp.co.fendevo.webapi.v4.core.extension.sendUserStatus
import jp.co.fendevo.webapi.v4.core.extension.showUserStatusDialog
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity
import jp.co.fendevo.webapi.v4.features.login.AccountViewModel
import listener.Retryable
import app.ui.BaseFragment

class WebViewFragment : BaseFragment(), Retryable {
    override fun getLayoutResId(): Int = R.layout.fragment_web

    /**
     * Read from arguments in onViewCreated; it gates both the callback-page handling and
     * clearLoginSession, and while it is null neither runs.
     */
    private var extraType: String? = null

    /**
     * Hold the download request across the permission prompt, since the launcher callback receives
     * only the grant result.
     */
    private var pendingUrl: String? = null
    private var pendingMimeType: String? = null
    /**
     * Registered when the fragment is constructed, because the Activity Result API requires
     * registration before the fragment starts. A denial drops the parked download.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted && pendingUrl.isNullOrEmpty().not() && pendingMimeType.isNullOrEmpty().not()) {
            startDownload(pendingUrl!!, pendingMimeType!!)
        }
    }

    lateinit var viewModel: AccountViewModel

    /**
     * Back steps through the WebView history first and leaves the screen only when there is no
     * history.
     */
    override fun onBackPressedInContent() {
        if (canWebViewGoBack()) {
            findViewOrNull<WebView>(R.id.web_view)?.goBack()
        } else {
            super.onBackPressedInContent()
        }
    }

    override fun onRetry() {
        // Back to previous fragment
        popBackOnUiThread()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before viewModelFactory is read on the next line.
        appComponent.injectWebView(this)

        val factory = viewModelFactory
        val vm = ViewModelProvider(this, factory)[AccountViewModel::class.java]

        observe(vm.loginResult, ::notifyLoginSuccess)

        observeFailure(vm.failureEvent, ::handleFailure)

        // The lateinit field has to be set before the first page finishes, because the client's
        // callbacks use it.
        this.viewModel = vm
        setupWebViewClient()
        // Exposes the bridge to page scripts as "Android"; the click handler injected on the
        // callback page calls Android.backToLoginPage through it.
        findViewOrNull<WebView>(R.id.web_view)?.addJavascriptInterface(BlobDownloadBridge(activityContext, this), "Android")

        arguments?.getString(EXTRA_URL)?.let {
            findViewOrNull<WebView>(R.id.web_view)?.loadUrl(it)
        }

        arguments?.getString(EXTRA_TITLE)?.let {
            setToolbarTitle(findViewOrNull<Toolbar>(R.id.toolbar), it)
        }

        extraType = arguments?.getString(EXTRA_TYPE)

        setupDownloadListener()
    }

    private fun canWebViewGoBack() = findViewOrNull<WebView>(R.id.web_view)?.canGoBack() == true

    private fun notifyLoginSuccess(user: AuthUserEntity) {
        // Session data is wiped whatever the outcome, so a later login starts without old cookies.
        clearLoginSession()

        if (user.available) {
            logAppsFlyerEvent(context, "Login")
            sendUserStatus()
            fetchRemoteConfig({
                finishLogin()
            })
        } else {
            hideProgress()
            activityContext.showUserStatusDialog(user.status, user.available, navigator) {
                popOnFailure()
            }
        }
    }

    private fun finishLogin() {
        hideProgress()
        // The main screen is opened only when this activity is the task root, so nothing lies
        // beneath it; the activity is finished in both cases.
        if (requireActivity().isTaskRoot) {
            navigator.showMain(activityContext)
        }
        activity?.finish()
    }

    private fun handleFailure(failure: Failure) {
        showRetryDialog(
            failure.getErrorStringResId(),
            R.string.button_close
        ) {
            retryAfterFailure()
        }
    }

    private fun setupWebViewClient() {
        val webView = findViewOrNull<WebView>(R.id.web_view) ?: return
        webView.configureWebView()
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String) {
                // Runs only when the callback path has loaded and the fragment was opened with the
                // login type.
                if (url.contains("mypage/app_login/nikkei_oauth_callback") && extraType.equals("LOGIN_NIKKEI_ID")) {
                    webView.findChildOrNull<WebView>(R.id.web_view)?.evaluateJavascript(
                        "document.getElementById('app_back_btn').addEventListener('click',function() {Android.backToLoginPage();});",
                        null
                    )
                    // evaluateJavascript returns a JSON-encoded value, so a string arrives as
                    // "\"abc\"" and becomes abc once the quotes are removed; a missing result
                    // arrives as the text null and is skipped.
                    webView.findChildOrNull<WebView>(R.id.web_view)?.evaluateJavascript("getAuthCode()") { authCode ->
                        if (!authCode.isNullOrEmpty() && authCode != "null") {
                            viewModel.authNikkei(authCode.replace("\"", ""))
                        }
                    }
                    // Runs right away, before the asynchronous auth-code callback has returned.
                    clearLoginSession()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString() ?: view.url.toString()
                url.logInfoMessage("Load_URL: $url")
                // Returning true cancels the navigation. A URL is let through if it contains the
                // starting URL, the fixed substring or the auth URL; a link to any other host is
                // ignored and the page stays as it is.
                return if (!(url.contains(arguments?.getString(EXTRA_URL).toString()) || url.contains("nikkei") || url.contains(url.getAuthUrl()))) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }
        }
    }

    private fun clearLoginSession() {
        if (!extraType.equals("LOGIN_NIKKEI_ID")) return
        findViewOrNull<WebView>(R.id.web_view)?.clearCache(true)
        // removeAllCookies works asynchronously, and flush writes the cookie store's current state
        // to storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        findViewOrNull<WebView>(R.id.web_view)?.clearFormData()
    }

    private fun retryAfterFailure() {
        clearLoginSession()
        popBackOnUiThread()
    }

    private fun popBackOnUiThread() {
        // Navigation has to run on the main thread, so it is posted there; when the fragment has
        // no activity, nothing happens.
        activity?.runOnUiThread {
            popBackStack()
        }
    }

    private fun popOnFailure() {
        popBackOnUiThread()
    }

    private fun popBackStack() {
        // Finds the nav controller from the WebView's place in the view tree.
        val navController = findViewOrNull<WebView>(R.id.web_view)?.findNavController()
        navController?.popBackStack()
    }

    private fun setupDownloadListener() {
        val webView = findViewOrNull<WebView>(R.id.web_view) ?: return
        // When permission is missing, the URL and MIME type are kept and replayed by
        // permissionLauncher after a grant.
        webView.setDownloadListener { url, _, _, mimetype, _ ->
            if (hasStoragePermission()) {
                startDownload(url!!, mimetype!!)
            } else {
                pendingUrl = url
                pendingMimeType = mimetype
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    private fun hasStoragePermission(): Boolean {
        // From API 30 (R) the check is treated as passed without a request.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            true
        } else {
            ContextCompat.checkSelfPermission(
                activityContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun startDownload(url: String, mineType: String) {
        // DownloadManager cannot fetch blob: URLs, which exist only inside the page, so the script
        // from BlobDownloadBridge.blobScript is loaded into the WebView as a URL instead.
        if (url.startsWith("blob:")) {
            logEvent("download_nmsbook_zip")
            // Loading `BlobDownloadBridge.js` into WebView using `WebView.loadUrl`
            findViewOrNull<WebView>(R.id.web_view)?.loadUrl(BlobDownloadBridge.blobScript(url, mineType))
        } else {
            logEvent("download_nmsbook_images")
            val request = DownloadManager.Request(Uri.parse(url)).apply {
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                val fileName = URLUtil.guessFileName(url, null, null)
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            }
            val downloadManager =
                activityContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // enqueue returns at once; the system carries out the download and shows its
            // notification.
            downloadManager.enqueue(request)
        }
    }

    companion object {
        /**
         * Argument keys that callers put into the fragment's Bundle and onViewCreated reads back.
         */
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_TYPE = "EXTRA_TYPE"
    }
}
