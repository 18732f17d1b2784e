/*
 * Shows a list of episodes fetched for a logged-in user as a five-row home-screen widget, or else
 * a login pane, an empty-list message or a retry message. An update broadcast reaches onUpdate,
 * which injects the use case, checks login and, when logged in, requests the list. The callback
 * goes through fetchFollowList to the error or loaded handler in the companion object, which picks
 * one of the four show* panes and pushes RemoteViews to the AppWidgetManager. Each of these
 * outcomes reschedules a refresh through scheduleUpdate, and LargeFollowUpdateWorker turns
 * scheduled work back into an update broadcast. Taps on rows or the login button come back to
 * onReceive as broadcasts and open deep links.
 */
package jp.co.fendevo.webapi.v4.features.widget

import android.app.PendingIntent
import android.app.PendingIntent.FLAG_MUTABLE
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
import jp.co.fendevo.webapi.v4.core.exception.Failure
import javax.inject.Inject
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.getWidgetLastCallApi
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.loadBitmapSync
import jp.co.fendevo.webapi.v4.core.extension.logDebugMessage
import jp.co.fendevo.webapi.v4.core.extension.scheduleWidgetUpdate
import jp.co.fendevo.webapi.v4.core.extension.setWidgetLastCallApi
import jp.co.fendevo.webapi.v4.core.extension.setWidgetListCallStatus
import jp.co.fendevo.webapi.v4.core.interactor.AccountRemoveUseCase
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.FollowListEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LargeFollowWidget : AppWidgetProvider() {

    /**
     * Invoked as a function with the argument 1 and a result callback. It can only be used after
     * onUpdate has run the injection, because reading an unset lateinit property throws.
     */
    @Inject
    lateinit var getFollowList: AccountRemoveUseCase

    /**
     * Set from the application in onUpdate on every update and used only to inject this instance.
     */
    private lateinit var appComponent: FragmentInjector

    companion object {
        /**
         * Unwraps the result with fold: the first lambda receives a Failure and the second a
         * FollowListEntity, so exactly one handler runs per result.
         */
        private fun fetchFollowList(
            appWidgetIds: IntArray,
            widget: LargeFollowWidget,
            context: Context,
            manager: AppWidgetManager,
            it: ResultCallback<FollowListEntity>
        ) {
            it.fold(
                { onFollowListError(appWidgetIds, widget, context, manager, it) },
                { onFollowListLoaded(widget, context, manager, appWidgetIds, it) }
            )
        }

        /**
         * Gives each widget id its own new RemoteViews showing the retry text. It then asks for a
         * sooner refresh (15, against 30 after a response) and records the call as unsuccessful.
         * The failure itself is not inspected.
         */
        private fun onFollowListError(
            appWidgetIds: IntArray,
            widget: LargeFollowWidget,
            context: Context,
            manager: AppWidgetManager,
            failure: Failure
        ) {
            for (appWidgetId in appWidgetIds) {
                var views = widget.createRemoteViews(context)
                widget.showLoadFail(views)
                manager.updateAppWidget(appWidgetId, views)
            }
            widget.scheduleUpdate(context, manager, 15)
            widget.setWidgetListCallStatus(false)
        }

        /**
         * Picks the pane from the response. Status 200 with available set shows the list, or the
         * empty message when the list is null or empty. Any other status, or available false,
         * falls back to the login pane. All three branches end with an interval of 30 and a
         * successful call status, including the login fallback.
         */
        private fun onFollowListLoaded(
            widget: LargeFollowWidget,
            context: Context,
            manager: AppWidgetManager,
            appWidgetIds: IntArray,
            result: FollowListEntity
        ) {
            logDebugMessage(widget, "widget : getFollowList $result")
            if (result.status == 200 && result.available) {
                // Comparing with true treats a null list the same as an empty one.
                if (result.list?.isNotEmpty() == true) {
                    // The layout has exactly five rows, and renderDataAppWidget indexes its five
                    // id lists by position, so only the first (newest) five entries are passed on;
                    // a longer list would index past the ids.
                    widget.renderDataAppWidget(context, manager, appWidgetIds, result.list!!.take(5))
                } else {
                    var views = widget.createRemoteViews(context)
                    widget.showEmptyListView(views, context)
                    manager.updateAppWidget(appWidgetIds, views)
                }

            } else {
                var views = widget.createRemoteViews(context)
                widget.showLoginView(views)
                // The login button sends a broadcast back to this provider, which handleClick
                // turns into the login deep link.
                val intentLogin = Intent(context, LargeFollowWidget::class.java).apply {
                    action = "CLICK_LOGIN_BUTTON"
                }
                var pendingLogin: PendingIntent =
                    PendingIntent.getBroadcast(context, 0, intentLogin, FLAG_MUTABLE)
                views.setOnClickPendingIntent(R.id.btnJumLogin, pendingLogin)
                manager.updateAppWidget(appWidgetIds, views)
            }

            // For a non-empty list this runs while the rows are still being filled in the
            // background coroutine. The reschedule does not wait for rendering.
            widget.scheduleUpdate(context, manager, 30)
            widget.setWidgetListCallStatus(true)
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }

    /**
     * Every broadcast passes through handleClick before the base class dispatch. Only the item and
     * login actions do anything there; update broadcasts continue to onUpdate through
     * super.onReceive.
     */
    override fun onReceive(context: Context, intent: Intent) {
        logDebugMessage(this, "widget : onReceive, $intent" )
        logDebugMessage(this, "widget : onReceive, ${intent.extras}" )
        handleClick(context, intent)
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Injection must happen before getFollowList is called below, and it is repeated on every
        // update.
        appComponent = (context.applicationContext as AndroidApplication).component
        appComponent.injectLargeFollowWidget(this)
        logDebugMessage(this, "widget : onUpdate: ${appWidgetIds.size}" )
        var views :RemoteViews
        // When logged out, no request is made. Every id gets the login pane, and a refresh is
        // scheduled so that login is checked again later.
        if (!isLoggedIn()) {
            views = createRemoteViews(context)
            showLoginView(views)
            val intentLogin = Intent(context, LargeFollowWidget::class.java).apply {
                action = "CLICK_LOGIN_BUTTON"
            }
            val pendingLogin: PendingIntent =
                PendingIntent.getBroadcast(context, 0, intentLogin, FLAG_MUTABLE)
            views.setOnClickPendingIntent(R.id.btnJumLogin, pendingLogin)
            appWidgetManager.updateAppWidget(appWidgetIds, views)
            scheduleUpdate(context, appWidgetManager, 30)
        } else {
            logDebugMessage(this, "widget : logged in ")
            // In the logged-in case, all view updates happen inside this callback and not in
            // onUpdate itself.
            getFollowList(1) {
                fetchFollowList(appWidgetIds, this, context, appWidgetManager, it)
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    /**
     * Starts the periodic refresh work. When there are several widget instances, it also
     * broadcasts one update covering all of them.
     */
    private fun scheduleUpdate(context: Context, appWidgetManager: AppWidgetManager, timeInterval: Long) {
        val thisAppWidget: ComponentName = ComponentName(context, LargeFollowWidget::class.java)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget)
        logDebugMessage(this, "widget : updateAppWidget ${appWidgetIds.size}" )
        val nowMillis = System.currentTimeMillis()
        // Reschedule at most once every 5 seconds
        if (nowMillis - context.getWidgetLastCallApi() > 5000) {
            // The timestamp is saved before the broadcast below, so a reschedule reached again
            // within 5000 ms is dropped. Example: a last call at 10,000 ms and now 13,000 ms gives
            // a difference of 3,000, which is not over 5000, so nothing is scheduled.
            context.setWidgetLastCallApi(nowMillis)
            context.scheduleWidgetUpdate(timeInterval, 4, "widgetLargeFollowUpdateWork")
            // With a single instance, no extra broadcast is sent.
            if (appWidgetIds.size > 1) {
                val intent = Intent(context, LargeFollowWidget::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                }
                context.sendBroadcast(intent)
            }
        }
    }


    private fun handleClick(context: Context, intent: Intent) {
        when {
            // contains is used because row actions carry their row index as a suffix, from
            // CLICK_ITEM_ACTION0 to CLICK_ITEM_ACTION4. A missing EXTRA_ITEM yields episode id 0
            // in the link.
            intent.action?.contains("CLICK_ITEM_ACTION") == true -> {
                var id = intent.getIntExtra("EXTRA_ITEM", 0)
                var url = "bod-app://open?episode_id=$id"
                val intentVideo = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context.
                intentVideo.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intentVideo)
            }
        }
        if (intent.action == "CLICK_LOGIN_BUTTON") {
            val intentLogin = Intent(Intent.ACTION_VIEW, Uri.parse("bod-app://show?view=login"))
            intentLogin.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intentLogin)
        }
    }

    private fun createRemoteViews(context: Context) : RemoteViews{
        var views : RemoteViews
        // Devices at API level N (24) or lower get the legacy layout. Both variants set the same
        // title, and every call builds a new RemoteViews, so nothing set for one pane carries into
        // another.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            views = RemoteViews(context.packageName, R.layout.widget_large_item_legacy).apply {
                setTextViewText(R.id.widgetTitleLarge, context.getString(R.string.widget_follow_title))
            }
            logDebugMessage(views, "widget : getRemoteView $views")
            return views
        }
        views = RemoteViews(context.packageName, R.layout.widget_large_item).apply {
            setTextViewText(R.id.widgetTitleLarge, context.getString(R.string.widget_follow_title))
        }
        logDebugMessage(views, "widget : getRemoteView $views")
        return views

    }
    /**
     * Fills the list pane with the given episodes, pairing entry i with the i-th id in each of the
     * four id lists below.
     */
    private fun renderDataAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, list: List<EpisodeDetail>) {
        val res_titles = listOf(
            R.id.episodeTitle_1,
            R.id.episodeTitle_2,
            R.id.episodeTitle_3,
            R.id.episodeTitle_4,
            R.id.episodeTitle_5
        )
        val res_subinfos = listOf(
            R.id.episodeSubinfo_1,
            R.id.episodeSubinfo_2,
            R.id.episodeSubinfo_3,
            R.id.episodeSubinfo_4,
            R.id.episodeSubinfo_5
        )
        val res_thumbnails = listOf(
            R.id.thumbnail_1,
            R.id.thumbnail_2,
            R.id.thumbnail_3,
            R.id.thumbnail_4,
            R.id.thumbnail_5
        )
        val res_videos = listOf(
            R.id.videoPreviewFav_1,
            R.id.videoPreviewFav_2,
            R.id.videoPreviewFav_3,
            R.id.videoPreviewFav_4,
            R.id.videoPreviewFav_5,
        )

        val episodes = list.map { it.episodeId }
        logDebugMessage(this, "widget: $episodes")

        // Runs on a background dispatcher because loadBitmapSync blocks while it fetches each
        // thumbnail. The single RemoteViews is sent to all ids only after every row is filled.
        // Rows past the list's size keep whatever the layout defines.
        GlobalScope.launch {
            val views = createRemoteViews(context)
            showListView(views)
            list.forEachIndexed { index, episode ->
                logDebugMessage(this, "widget :renderDataAppWidget : ${episode.episodeId}")
                views.setTextViewText(res_titles[index], episode.episodeName)
                views.setTextViewText(res_subinfos[index], episode.programName)
                // An empty thumbnail URL shows the bundled no-image drawable instead of loading
                // anything.
                if (episode.thumbnailUrl.isEmpty()) {
                    views.setImageViewResource(res_thumbnails[index], R.drawable.item_no_image)
                } else {
                    views.setImageViewBitmap(res_thumbnails[index], context.loadBitmapSync(episode.thumbnailUrl))

                }
                val intentVideo = Intent(context, LargeFollowWidget::class.java).apply {
                    // The index suffix and the episode id used as request code keep each row's
                    // PendingIntent distinct. Extras alone do not distinguish PendingIntents, so
                    // without them the rows could share one intent and its episode id.
                    action = "CLICK_ITEM_ACTION" + index
                    putExtra("EXTRA_ITEM", episode.episodeId)
                }
                var pendingVideo: PendingIntent = PendingIntent.getBroadcast(
                    context, episode.episodeId, intentVideo, FLAG_MUTABLE
                )
                views.setOnClickPendingIntent(res_videos[index], pendingVideo)
            }
            appWidgetManager.updateAppWidget(appWidgetIds, views)
        }
    }

    /**
     * Each show* method sets all four panes (layoutLogin, tryAgainTextLarge, noContentTextLarge,
     * widgetListHomeFollow) so that exactly one is visible. This one also sets the empty-list
     * text.
     */
    fun showEmptyListView(views: RemoteViews, context: Context) {
        logDebugMessage(this, "widget : LargeFollowWidget : showEmptyListView" )
        views.setTextViewText(R.id.noContentTextLarge, context.getString(R.string.widget_follow_empty))
        views.setViewVisibility(R.id.noContentTextLarge, View.VISIBLE)
        views.setViewVisibility(R.id.tryAgainTextLarge, View.GONE)
        views.setViewVisibility(R.id.layoutLogin, View.GONE)
        views.setViewVisibility(R.id.widgetListHomeFollow, View.GONE)
    }

    fun showListView(views: RemoteViews) {
        logDebugMessage(this, "widget : LargeFollowWidget : showListView" )
        views.setViewVisibility(R.id.layoutLogin, View.GONE)
        views.setViewVisibility(R.id.tryAgainTextLarge, View.GONE)
        views.setViewVisibility(R.id.noContentTextLarge, View.GONE)
        views.setViewVisibility(R.id.widgetListHomeFollow, View.VISIBLE)
    }

    /**
     * Shows only the retry text and is used by onFollowListError.
     */
    fun showLoadFail(views: RemoteViews) {
        logDebugMessage(this, "widget :LargeFollowWidget : showLoadFail" )
        views.setViewVisibility(R.id.layoutLogin, View.GONE)
        views.setViewVisibility(R.id.tryAgainTextLarge, View.VISIBLE)
        views.setViewVisibility(R.id.noContentTextLarge, View.GONE)
        views.setViewVisibility(R.id.widgetListHomeFollow, View.GONE)

    }

    /**
     * Shows the login pane and also hides btnNormalLogin; callers attach the login click to
     * btnJumLogin.
     */
    fun showLoginView(views: RemoteViews) {
        logDebugMessage(this, "widget : LargeFollowWidget : showLoginView" )
        views.setViewVisibility(R.id.noContentTextLarge, View.GONE)
        views.setViewVisibility(R.id.tryAgainTextLarge, View.GONE)
        views.setViewVisibility(R.id.btnNormalLogin, View.GONE)
        views.setViewVisibility(R.id.layoutLogin, View.VISIBLE)
        views.setViewVisibility(R.id.widgetListHomeFollow, View.GONE)
    }

    /**
     * Does no fetching itself. Each run sends an explicit update broadcast with all current ids of
     * this provider, which reaches onUpdate and from there the list request. It reports success
     * whatever that update later does.
     */
    class LargeFollowUpdateWorker(private val appContext: Context, wokerParams: WorkerParameters):
        Worker(appContext, wokerParams) {
        override fun doWork(): Result {
            logDebugMessage(this, "widget: doWork" )
            val appWidgetManager = AppWidgetManager.getInstance(appContext)
            val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(appContext, LargeFollowWidget::class.java))
            val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, appContext, LargeFollowWidget::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
            }
            appContext.sendBroadcast(updateIntent)
            return Result.success()
        }
    }
}
