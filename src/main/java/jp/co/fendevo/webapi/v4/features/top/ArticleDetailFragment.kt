/*
 * Shows one article in a WebView. When launched with a URL argument, it asks TopListViewModel for
 * the detail. renderDetail then fills an HTML template from assets with the CSS, body, title, date
 * and related links, and loads the result. setupWebView runs first in onViewCreated, so the
 * WebView is set up before any content arrives. A touch listener catches link taps and hands them
 * to openUrl, at most once every 1.5 seconds, while the WebViewClient stops the WebView from
 * navigating by itself.
 */
package jp.co.fendevo.webapi.v4.features.top

import androidx.lifecycle.ViewModelProvider
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.buildStringBundle
import jp.co.fendevo.webapi.v4.core.extension.configureWebView
import jp.co.fendevo.webapi.v4.core.extension.findFragmentView
import jp.co.fendevo.webapi.v4.core.extension.formatWeekdayDate
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.extension.openUrl
import jp.co.fendevo.webapi.v4.core.extension.readText
import jp.co.fendevo.webapi.v4.core.extension.sendEventWithParams
import jp.co.fendevo.webapi.v4.core.model.ArticleDetailEntity
import app.ui.BaseFragment

class ArticleDetailFragment : BaseFragment() {
    override fun getLayoutResId() = R.layout.fragment_article_detail

    /**
     * Returns false after moving the WebView one step back in its history, and true when the
     * WebView has no history or is not found.
     */
    fun handleBackPressed(): Boolean {
        return if (canWebGoBack()) run {
            findFragmentView<android.webkit.WebView>(R.id.webview)?.goBack()
            false
        } else true
    }
    private fun canWebGoBack(): Boolean = findFragmentView<android.webkit.WebView>(R.id.webview)?.canGoBack() ?: false

    /**
     * Assigned only in onViewCreated when the EXTRA_URL argument is present; without it this stays
     * uninitialised.
     */
    private lateinit var viewModel: TopListViewModel

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent.injectArticleDetail(this)

    }

    /**
     * Reset to an empty list in each onViewCreated. renderDetail then replaces it with only the
     * entries that have a newsUrl, or with null when the entity has no contentData or related
     * list.
     */
    private var relatedArticles: List<ArticleDetailEntity.ArticleRelated.RelatedData>? = null
    /**
     * Holds the elapsedRealtime of the last opened link; starting at 0 lets the first tap through
     * once the device has been up for 1.5 seconds.
     */
    private var lastClickTime: Long = 0

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        relatedArticles = ArrayList()

        setupWebView()

        arguments?.getString("EXTRA_URL")?.let { url ->
            viewModel = ViewModelProvider(this, viewModelFactory).get(TopListViewModel::class.java)
            viewModel.refreshArticleDetail(url) { entity -> renderDetail(entity) }
        }

        arguments?.getString("EXTRA_TITLE")?.let {
            logEventWithBundle("view_txplus_detail", buildStringBundle("txplus", it))
        }
        sendEventWithParams("txplus_detail", "記事詳細", mapOf("txplus" to arguments?.getString("EXTRA_TITLE").toString()))
    }

    private fun renderDetail(entity: ArticleDetailEntity) {
        try {
            // Takes the first list element as the article itself; an empty list or another element
            // type throws, since only an IOException from the asset reads below is caught.
            val detail = entity.list[0] as ArticleDetailEntity.ArticleDetail
            setToolbarTitle(findFragmentView<androidx.appcompat.widget.Toolbar>(R.id.toolbar), detail.title)

            relatedArticles = entity.contentData?.related?.filter { it.newsUrl != null }

            detail.date = formatWeekdayDate(detail.date!!)

            detail.body = detail.body!!.replace(Regex("(?<=[\"'=(])/plus/"), "http://www.broadcaster.example/plus/")

            // Fill the placeholders of the PlusDetail.html template
            var html = activityContext.resources.assets.open("common_sp.css").readText()
            // The stylesheet text is inlined into the template, because the page is later loaded
            // as a string with an empty base URL and has no path to fetch a stylesheet from.
            html = activityContext.resources.assets.open("PlusDetail.html").readText().replace("##CSS##", html)
            html = html.replace("##ENTRY##", detail.body!!)
            html = html.replace("##TITLE##", detail.title)
            html = html.replace("##DATE##", detail.date!!)

            val relatedArticle = relatedArticles
            // Both related-article placeholders are replaced on either branch, with empty text
            // when no related links remain, so no ##…## marker reaches the page.
            if (relatedArticle != null && relatedArticle.isNotEmpty()) {
                html = html.replace("##RELATE_ARTICLE##", "関連記事")
                var articleList = ""
                relatedArticle.forEach {
                    articleList += "<li><a class='entry_relate_item' href="
                    articleList += it.newsUrl ?: ""
                    articleList += ">・ "
                    articleList += it.newsTitle.orEmpty()
                    articleList += "</a></li>"
                }
                html = html.replace("##RELATE_ARTICLE_LIST##", articleList)
            } else {
                html = html.replace("##RELATE_ARTICLE##", "")
                html = html.replace("##RELATE_ARTICLE_LIST##", "")
            }

            // The links in this page are opened by the touch listener from setupWebView, not by
            // WebView navigation.
            findFragmentView<android.webkit.WebView>(R.id.webview)?.loadDataWithBaseURL("", html, "text/html", "UTF-8", "")
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        }
    }

    @android.annotation.SuppressLint("ClickableViewAccessibility")
    private fun setupWebView() {
        findFragmentView<android.webkit.WebView>(R.id.webview)?.apply {
            configureWebView()
            requestFocusFromTouch()
            // Tapped links open outside the WebView, at most once every 1.5 seconds
            setOnTouchListener { v, event ->
                when (event.action) {
                    android.view.MotionEvent.ACTION_UP -> {
                        val hitTestResult = hitTestResult
                        // Acts only on a finger lift over a link whose target URL the hit test
                        // reports.
                        if (hitTestResult.extra != null && hitTestResult.type == android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                            val newClickTime: Long = android.os.SystemClock.elapsedRealtime()
                            // If a link was opened at 10,000 ms, a tap at 11,000 ms is ignored and
                            // one at 11,500 ms opens.
                            if (newClickTime - lastClickTime >= 1500) {
                                logInfoMessage("hitTestResult: ${hitTestResult.extra} ${hitTestResult.type}")
                                lastClickTime = android.os.SystemClock.elapsedRealtime()
                                context.openUrl(hitTestResult.extra.toString(), true)
                            }
                        }
                    }
                }
                // Returning false leaves the touch to the WebView, so scrolling and other touch
                // handling keep working.
                return@setOnTouchListener false
            }

            webViewClient = object : android.webkit.WebViewClient() {
                // Returning true blocks every navigation inside the WebView, so it keeps showing
                // the rendered article and links open only through the touch listener.
                override fun shouldOverrideUrlLoading(view: android.webkit.WebView, url: String): Boolean {
                    return true
                }
            }
        }
    }

    companion object
}
