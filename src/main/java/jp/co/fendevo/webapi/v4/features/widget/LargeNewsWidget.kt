/*
 * Keeps a home-screen news widget filled with up to five episodes fetched through an injected use
 * case, and turns taps on them into an app deep link. onUpdate injects dependencies, runs the use
 * case, and then either fills the five fixed slots of a RemoteViews layout or shows a failure
 * view. Both outcomes call scheduleUpdate, which uses a stored timestamp to act at most once per
 * five seconds and hands a longer or shorter interval to scheduleWidgetUpdate. The nested worker
 * broadcasts ACTION_APPWIDGET_UPDATE for every instance, which leads back into onUpdate.
 */
package jp.co.fendevo.webapi.v4.features.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.component.FragmentInjector
import app.params.EpisodeWidgetParam
import javax.inject.Inject
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.loadBitmapSync
import jp.co.fendevo.webapi.v4.core.extension.logDebugMessage
import jp.co.fendevo.webapi.v4.core.extension.getWidgetLastCallApi
import jp.co.fendevo.webapi.v4.core.extension.scheduleWidgetUpdate
import jp.co.fendevo.webapi.v4.core.extension.setWidgetLastCallApi
import jp.co.fendevo.webapi.v4.core.extension.setWidgetListCallActive
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByParamUseCase
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.LatestListEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implementation of App Widget functionality.
 */
class LargeNewsWidget : AppWidgetProvider() {
    /**
     * Set only in onUpdate, so onReceive and the worker cannot rely on it.
     */
    private lateinit var appComponent: FragmentInjector
    /**
     * Filled by injectLargeNewsWidget in onUpdate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var newsListWidget: EpisodeByParamUseCase

    private fun scheduleUpdate(context: Context, appWidgetManager: AppWidgetManager, timeInterval: Long) {
        val thisWidget = ComponentName(context, LargeNewsWidget::class.java)
        val allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
        logDebugMessage(this, "widget : updateAppWidget ${allWidgetIds.size}")
        val currentTimeStamp = System.currentTimeMillis()
        val lastCallApi = context.getWidgetLastCallApi()
        // Throttle example: if the last call was at 10000 and now is 13000, the gap of 3000 skips
        // all scheduling; at 16000 the gap of 6000 proceeds.
        if (currentTimeStamp - lastCallApi > 5000L) {
            context.setWidgetLastCallApi(currentTimeStamp)
            context.scheduleWidgetUpdate(timeInterval, 2, "widgetLargeListUpdateWork")
            // With more than one instance, every id is re-broadcast and onUpdate runs again. The
            // timestamp stored just above makes a second pass within five seconds skip this block,
            // which stops the broadcast from repeating.
            if (allWidgetIds.size > 1) {
                val intent =  Intent(context, LargeNewsWidget::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds)
                }
                context.sendBroadcast(intent)
            }
        }
    }

    private fun createRemoteViews(context: Context): RemoteViews {
        // API 24 and below get the legacy layout. Both branches start from the same placeholder
        // "updated at" text.
        return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val views = RemoteViews(context.packageName, R.layout.large_news_widget_legacy).apply {
                setTextViewText(R.id.txt_updated_at, context.getString(R.string.updated_at_placeholder))
            }
            logDebugMessage(views, "widget : getRemoteView $views")
            views
        } else {
            val views = RemoteViews(context.packageName, R.layout.large_news_widget).apply {
                setTextViewText(R.id.txt_updated_at, context.getString(R.string.updated_at_placeholder))
            }
            logDebugMessage(views, "widget : getRemoteView $views")
            views
        }
    }

    /**
     * Only changes the passed views in place; the caller must still push them with
     * updateAppWidget.
     */
    fun showLoadFail(views: RemoteViews) {
        logDebugMessage(this, "widget :LargeLastestWidget : showLoadFail")

        views.apply {
            setViewVisibility(R.id.pro_bar, View.GONE)
            setViewVisibility(R.id.fail_msg, View.VISIBLE)
            setViewVisibility(R.id.header, View.GONE)
        }
    }

    private fun renderDataAppWidget(context: Context,
                                    appWidgetManager: AppWidgetManager,
                                    appWidgetIds: IntArray,
                                    newsItems: List<EpisodeDetail>) {

        logDebugMessage(this, "widget: ${newsItems.map { item -> item.episodeId }}")

        // Runs in a GlobalScope coroutine because loadBitmapSync blocks. onUpdate therefore
        // returns before the widget is actually redrawn.
        GlobalScope.launch {
            val newsSetItemViewIds = listOf(R.id.txt_title_1, R.id.txt_tv_name_1, R.id.img_thumbnail_1, R.id.item_1_container)
            val newsSetItemViewIds2 = listOf(R.id.txt_title_2, R.id.txt_tv_name_2, R.id.img_thumbnail_2, R.id.item_2_container)
            val newsSetItemViewIds3 = listOf(R.id.txt_title_3, R.id.txt_tv_name_3, R.id.img_thumbnail_3, R.id.item_3_container)
            val newsSetItemViewIds4 = listOf(R.id.txt_title_4, R.id.txt_tv_name_4, R.id.img_thumbnail_4, R.id.item_4_container)
            val newsSetItemViewIds5 = listOf(R.id.txt_title_5, R.id.txt_tv_name_5, R.id.img_thumbnail_5, R.id.item_5_container)
            // One entry per slot, each ordered title, program name, thumbnail, clickable
            // container, matching ids[0] to ids[3] below. Only five slots exist, so newsItems must
            // hold at most five items.
            val newsSetItemViewIdsList = listOf(newsSetItemViewIds, newsSetItemViewIds2, newsSetItemViewIds3, newsSetItemViewIds4, newsSetItemViewIds5)

            // A fresh RemoteViews is built on each render. Slots past the item count keep whatever
            // the layout defines.
            val views = createRemoteViews(context)
            views.apply { setViewVisibility(R.id.fail_msg, View.GONE) }
            newsItems.forEachIndexed{ i, news ->
                logDebugMessage(this, "widget :renderDataAppWidget : ${news.episodeId}")
                val ids = newsSetItemViewIdsList[i]
                views.setTextViewText(ids[0], news.episodeName)
                views.setTextViewText(ids[1], news.programName)
                // An empty URL gets the bundled placeholder drawable instead of a network load.
                if(news.thumbnailUrl.isEmpty()) {
                    views.setImageViewResource(ids[2], R.drawable.bg_article_thumbnail_small)
                } else {
                    val bitmap = context.loadBitmapSync(news.thumbnailUrl)
                    views.setImageViewBitmap(ids[2], bitmap)
                }
                // The action carries the slot index because PendingIntent matching ignores extras.
                // Without distinct actions, slots could share one PendingIntent and open the same
                // episode.
                val viewIntent = Intent(context, LargeNewsWidget::class.java).apply {
                    action = "CLICK_ITEM_ACTION$i"
                    putExtra("EXTRA_ITEM", news.episodeId)
                }
                // The episode id doubles as the request code.
                val viewPendingIntent = PendingIntent.getBroadcast(context,
                    news.episodeId,
                    viewIntent,
                    PendingIntent.FLAG_MUTABLE)
                views.setOnClickPendingIntent(ids[3], viewPendingIntent)
            }

            // One update covers every id that was passed in.
            appWidgetManager.updateAppWidget(appWidgetIds, views)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        logDebugMessage(this, "widget : onUpdate")
        appComponent = (context.applicationContext as AndroidApplication).component
        appComponent.injectLargeNewsWidget(this)

        // The use case delivers its result to this lambda as `it`, which is folded into the
        // failure or success branch.
        newsListWidget.invoke(EpisodeWidgetParam(1, 1, "desc", 5)) {
            // Each widget id gets its own failure view. A shorter interval (15) is requested than
            // after success (30), and the list-call flag is set to false.
            fun handleFailure(failure: Failure) {
                appWidgetIds.forEach { id ->
                    // if news failed to load
                    val views = createRemoteViews(context)
                    showLoadFail(views)
                    appWidgetManager.updateAppWidget(id, views)
                }

                scheduleUpdate(context, appWidgetManager, 15L)
                context.setWidgetListCallActive(false)
            }

            it.fold(::handleFailure) { list ->
                val newsDetails = list!![0] as LatestListEntity.NewsDetail
                val newsItems = newsDetails.newsItems
                // take(5) keeps the item count within the five view slots.
                renderDataAppWidget(context, appWidgetManager, appWidgetIds, newsItems!!.take(5))
                scheduleUpdate(context, appWidgetManager, 30L)
                context.setWidgetListCallActive(true)
            }
        }

        // Called right away, without waiting for the use case result.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if ((intent.action?.contains("CLICK_ITEM_ACTION")) == true) {
            val extraItem = intent.getIntExtra("EXTRA_ITEM", 0)
            val webScheme = "bod-app://open?episode_id=${extraItem}"
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(webScheme))
            // Needed because a receiver context is not an Activity.
            webIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(webIntent)
            logDebugMessage(this, "widget : onReceive $webScheme")
        }
        // Also runs for click broadcasts, so the base class can still dispatch update and
        // lifecycle actions to onUpdate and the other callbacks.
        super.onReceive(context, intent)
    }


    /**
     * Carries no state of its own; each run only triggers a fresh update broadcast.
     */
    class LargeListUpdateWorker(private val appContext: Context, wokerParams: WorkerParameters)
        : Worker(appContext, wokerParams) {

        override fun doWork(): Result {
            logDebugMessage(this, "widget: doWork")
            val appWidgetManager = AppWidgetManager.getInstance(appContext)
            val allWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(appContext, LargeNewsWidget::class.java))

            // An explicit intent aimed at this provider, carrying every current instance id.
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, appContext, LargeNewsWidget::class.java).also { intent ->
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds)
                appContext.sendBroadcast(intent)
            }
            // Reports success even when no widget instances exist.
            return Result.success()
        }
    }
}
