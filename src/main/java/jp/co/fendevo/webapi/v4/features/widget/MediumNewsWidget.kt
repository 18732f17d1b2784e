/*
 * Drives a home-screen widget that shows up to two news episodes, fetched through an injected use
 * case each time the system asks for an update. onUpdate injects dependencies and calls the use
 * case. On success it renders the first two items on a background coroutine; on failure it swaps
 * in an error panel. Both paths then schedule the next refresh. The nested worker, when run,
 * broadcasts an update for every placed instance, which re-enters onUpdate. Item taps come back as
 * broadcasts to onReceive, which opens the episode by deep link.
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
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.component.FragmentInjector
import app.params.EpisodeWidgetParam
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.getWidgetLastCallApi
import jp.co.fendevo.webapi.v4.core.extension.loadBitmapSync
import jp.co.fendevo.webapi.v4.core.extension.logDebugMessage
import jp.co.fendevo.webapi.v4.core.extension.scheduleWidgetUpdate
import jp.co.fendevo.webapi.v4.core.extension.setWidgetLastCallApi
import jp.co.fendevo.webapi.v4.core.extension.setWidgetListCallOngoing
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByParamUseCase
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.LatestListEntity
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implementation of App Widget functionality.
 */
class MediumNewsWidget : AppWidgetProvider() {
    /**
     * Assigned in onUpdate just before injection; reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var appComponent: FragmentInjector

    /**
     * Filled only by injectMediumNewsWidget in onUpdate, so it must not be invoked before that
     * call.
     */
    @Inject
    lateinit var newsListWidget: EpisodeByParamUseCase

    class MediumListUpdateWorker(
        private val appContext: Context,
        wokerParams: WorkerParameters,
    ) : Worker(appContext, wokerParams) {

        override fun doWork(): Result {
            logDebugMessage(this, "widget: doWork")
            // Ask all widget instances to update
            val ids = AppWidgetManager.getInstance(appContext)
                .getAppWidgetIds(ComponentName(appContext, MediumNewsWidget::class.java))
            // The explicit component makes this provider's onUpdate handle the broadcast, with the
            // current instance ids attached.
            val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, appContext, MediumNewsWidget::class.java)
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            // With no placed instances nothing is sent, but the work still reports success.
            if (ids.size > 0) {
                appContext.sendBroadcast(updateIntent)
            }
            return Result.success()
        }
    }

    /**
     * Reschedules refresh work and, when several instances exist, asks them all to rebuild,
     * throttled by a timestamp stored through the context extensions.
     */
    private fun scheduleNextUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        timeInteval: Long,
    ) {
        val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, MediumNewsWidget::class.java))
        logDebugMessage(this, "widget : updateAppWidget ${ids.size}")
        val timeNow = System.currentTimeMillis()
        val timeLastApiCall = context.getWidgetLastCallApi()
        // Reschedule at most once every 5 seconds
        if (timeNow - timeLastApiCall > 5000) {
            // The time is stored before scheduling, so a call within 5000 ms is skipped; e.g. last
            // call at 10000 and now 13000 gives 3000, so nothing happens.
            context.setWidgetLastCallApi(timeNow)

            // The interval is passed through unchanged: 15 after a failure, 30 after a success, in
            // whatever unit the extension uses.
            context.scheduleWidgetUpdate(
                timeInteval,
                1,
                "widgetMediumListUpdateWork"
            )

            // The rebroadcast re-enters onUpdate, but that pass finds a timestamp under 5000 ms
            // old, so it neither reschedules nor rebroadcasts again.
            if (ids.size > 1) {
                // Send broadcast to other widgets to re-build RemoteViews
                val intent = Intent(context, MediumNewsWidget::class.java)
                intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                context.sendBroadcast(intent)
            }
        }
    }

    /**
     * Builds fresh views on each call; API 24 (N) and below get the alternate layout, and both
     * layouts get the same header text.
     */
    private fun buildRemoteViews(context: Context): RemoteViews {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            return RemoteViews(
                context.packageName,
                R.layout.mobilenw_widget_latest_medium_lowerapi26
            ).apply {
                setTextViewText(R.id.textView9, context.getString(R.string.news_think_seeshaa))
            }.also { views ->
                logDebugMessage(views, "widget : getRemoteView $views")
            }
        } else {
            return RemoteViews(
                context.packageName,
                R.layout.mobilenw_widget_latest_medium
            ).apply {
                setTextViewText(R.id.textView9, context.getString(R.string.news_think_seeshaa))
            }.also { views ->
                logDebugMessage(views, "widget : getRemoteView $views")
            }
        }
    }

    private fun renderDataAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        resultContentList: List<EpisodeDetail>,
    ) {
        val ids = resultContentList.map { e -> e.episodeId }
        logDebugMessage(this, "widget: $ids")
        // Bitmap loading runs in a coroutine not tied to the receiver, so onUpdate returns before
        // these views are pushed.
        GlobalScope.launch {
            // Row table indexed by item position, each row holding text, program, image and button
            // ids in that order; having only two rows is why the caller passes at most two items.
            val arrayItemIds = listOf(
                listOf(
                    R.id.tvNewsItem0,
                    R.id.tvPgTitle0,
                    R.id.imgNewsItem0,
                    R.id.btnOpenContent0,
                ),
                listOf(
                    R.id.tvNewsItem1,
                    R.id.tvPgTitle1,
                    R.id.imgNewsItem1,
                    R.id.btnOpenContent1,
                ),
            )
            val views = buildRemoteViews(context)
            // Hides the failure panel that showLoadFail may have shown on an earlier pass.
            views.setViewVisibility(R.id.incApiFailed, View.GONE)
            resultContentList.forEachIndexed { index, content ->
                logDebugMessage(this, "widget :renderDataAppWidget : ${content.episodeId}")
                val ids = arrayItemIds[index]
                val textId = ids[0]
                val programId = ids[1]
                val imgContentId = ids[2]
                val pendingId = ids[3]
                views.apply {
                    setTextViewText(textId, content.episodeName)
                    setTextViewText(programId, content.programName)
                    // An empty URL uses the bundled placeholder instead of attempting a load.
                    if (content.thumbnailUrl.isEmpty()) {
                        setImageViewResource(imgContentId, R.drawable.mobilenw_no_image)
                    } else {
                        // Blocks this coroutine until the bitmap is loaded, one item after
                        // another.
                        val thumbnailLoad = context.loadBitmapSync(content.thumbnailUrl)
                        setImageViewBitmap(imgContentId, thumbnailLoad)
                    }
                    val intent = Intent(context, MediumNewsWidget::class.java)
                    // The index suffix ("CLICK_ITEM_ACTION0", "CLICK_ITEM_ACTION1") keeps the two
                    // rows' intents distinct, and onReceive matches them with contains.
                    intent.action = "CLICK_ITEM_ACTION" + index
                    intent.putExtra("EXTRA_ITEM", content.episodeId)
                    // Using the episode id as request code gives different episodes separate
                    // PendingIntents.
                    setOnClickPendingIntent(
                        pendingId,
                        PendingIntent.getBroadcast(
                            context,
                            content.episodeId,
                            intent,
                            PendingIntent.FLAG_MUTABLE
                        )
                    )
                }
            }
            // Both buttons are made visible even if fewer than two items were bound.
            views.apply {
                setViewVisibility(R.id.btnOpenContent0, View.VISIBLE)
                setViewVisibility(R.id.btnOpenContent1, View.VISIBLE)
            }
            // One RemoteViews is applied to every instance id at once.
            appWidgetManager
                .updateAppWidget(appWidgetIds, views)
        }

    }

    /**
     * Only changes the given views: content and buttons go, the failure panel shows, and the
     * caller must push the views itself.
     */
    fun showLoadFail(views: RemoteViews) {
        logDebugMessage(this, "widget :MediumLatestWidget : showLoadFail")
        views.setViewVisibility(R.id.img_top_backreflect, View.GONE)
        views.setViewVisibility(R.id.incApiFailed, View.VISIBLE)
        views.setViewVisibility(R.id.clTopContainerLast, View.GONE)
        views.setViewVisibility(R.id.btnOpenContent0, View.GONE)
        views.setViewVisibility(R.id.btnOpenContent1, View.GONE)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action?.contains("CLICK_ITEM_ACTION") == true) {
            // Falls back to 0 when the extra is missing.
            val contentId = intent.getIntExtra("EXTRA_ITEM", 0)
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse("bod-app://open?episode_id=$contentId"))
            // Required because the activity is started from a non-activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            logDebugMessage(this, "widget : onReceive bod-app://open?episode_id=$contentId")
        }
        // Always called, so standard widget broadcasts still reach onUpdate and the other
        // callbacks.
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        // There may be multiple widgets active, so update all of them
        logDebugMessage(this, "widget : onUpdate")
        // Injection has to happen here because the use case is needed immediately below.
        appComponent = (context.applicationContext as AndroidApplication).component
        appComponent.injectMediumNewsWidget(this)
        newsListWidget(
            EpisodeWidgetParam(
                1,
                1,
                "desc",
                5
            )
        ) {
            // Each instance gets its own freshly built failure views.
            fun handleFailure(failure: Failure) {
                appWidgetIds.forEach { appWidgetId ->
                    val views = buildRemoteViews(context)
                    showLoadFail(views)
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }

                // On failure, retry with a shorter interval
                scheduleNextUpdate(context, appWidgetManager, 15L)
                // The flag ends up false after a failure and true after a success.
                context.setWidgetListCallOngoing(false)
            }

            // Routes the failure side to handleFailure and the data side to rendering.
            it.fold(
                ::handleFailure,
                { data ->
                    val list = data!![0] as LatestListEntity.NewsDetail
                    // Renders the first list entry read as NewsDetail, trimmed to the two rows the
                    // layout provides.
                    renderDataAppWidget(context, appWidgetManager, appWidgetIds, list.newsItems!!.take(2))
                    scheduleNextUpdate(context, appWidgetManager, 30L)
                    context.setWidgetListCallOngoing(true)
                },
            )
        }
        // Called before the use case's callback has necessarily run.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
