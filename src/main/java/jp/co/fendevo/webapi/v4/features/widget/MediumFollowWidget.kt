/*
 * A home-screen widget that shows up to two followed episodes, a login prompt, an empty-list
 * message or a load-failure panel. onUpdate injects the use case, then either draws the login
 * panel itself or calls the follow-list use case, whose result goes through requestFollowList to
 * onFollowListLoaded or onFollowListError. Each outcome builds a fresh RemoteViews, switches which
 * panel is visible, pushes it to AppWidgetManager and then calls scheduleUpdate, which queues
 * periodic work at most once per five seconds. The nested worker broadcasts APPWIDGET_UPDATE for
 * every instance, which re-enters onUpdate, while clicks return as broadcasts that onReceive turns
 * into deep-link activity starts.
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
import androidx.work.ListenableWorker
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
import jp.co.fendevo.webapi.v4.core.extension.setWidgetListCallStatusFlag
import jp.co.fendevo.webapi.v4.core.interactor.AccountRemoveUseCase
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.FollowListEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implementation of App Widget functionality.
 */

class MediumFollowWidget : AppWidgetProvider() {
    /**
     * Assigned at the start of each onUpdate and read nowhere else, so it stays uninitialized on
     * instances that only handle click broadcasts.
     */
    private lateinit var appComponent: FragmentInjector

    /**
     * Filled by injectMediumFollowWidget in onUpdate; touching it before that throws
     * UninitializedPropertyAccessException, as for any lateinit property.
     */
    @Inject
    lateinit var getFollowList: AccountRemoveUseCase


    /**
     * Clicks are handled before super so the base class can still dispatch the standard widget
     * broadcasts; it ignores the custom click actions.
     */
    override fun onReceive(context: Context, intent: Intent) {
        logDebugMessage(this, "widget : onReceive, $intent")
        logDebugMessage(this, "widget : onReceive, ${intent.extras}")

        handleClickIntent(context, intent)
        super.onReceive(context, intent)
    }

    private fun handleClickIntent(context: Context, intent: Intent) {
        // Uses contains rather than equality because item actions carry an index suffix, such as
        // "CLICK_ITEM_ACTION0" or "CLICK_ITEM_ACTION1".
        if (intent.action?.contains("CLICK_ITEM_ACTION") == true) {
            // The episode id arrives as an Int extra; if it is absent the default 0 gives the link
            // episode_id=0.
            val id = intent.getIntExtra("EXTRA_ITEM", 0).toString()
            val uiUrl = "bod-app://open?episode_id=$id"
            val uiIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uiUrl))
            // NEW_TASK is needed because the activity is started from a receiver context, not from
            // an activity.
            uiIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(uiIntent)
        }
        if (intent.action == "CLICK_LOGIN_BUTTON") {
            val uiUrl = "bod-app://show?view=login"
            val uiIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uiUrl))
            uiIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(uiIntent)
        }
    }

    /**
     * Shared by every result path; the interval is passed on unchanged, so its unit is whatever
     * scheduleWidgetUpdate expects.
     */
    private fun scheduleUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        timeInterval: Long
    ) {
        val widgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(
                context,
                MediumFollowWidget::class.java
            )
        )
        logDebugMessage(this, "widget : updateAppWidget ${widgetIds.size}")

        // Reschedule at most once every 5 seconds
        val currentTime = System.currentTimeMillis()
        // Example: last call stored at 10000 and now 14000 gives 4000, so both scheduling and the
        // broadcast are skipped; at 15001 the difference is 5001 and both run.
        if (currentTime - context.getWidgetLastCallApi() > 5000) {
            // Stored before the broadcast below, so the onUpdate that the broadcast triggers skips
            // this block if it arrives within five seconds, which stops a rebroadcast loop.
            context.setWidgetLastCallApi(currentTime)
            // The unique work name lets repeated calls refer to the same queued work instead of
            // adding new entries.
            context.scheduleWidgetUpdate(
                timeInterval, 3,
                "widgetMediumFollowUpdateWork"
            )
            // With two or more placed instances, all of them are refreshed together through one
            // update broadcast carrying every id.
            if (widgetIds.size > 1) {
                val mIntent = Intent(context, MediumFollowWidget::class.java)
                mIntent.action = "android.appwidget.action.APPWIDGET_UPDATE"
                mIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
                context.sendBroadcast(mIntent)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Injection runs on every update because each broadcast may reach a new receiver instance.
        appComponent = (context.applicationContext as AndroidApplication).component
        // init dagger injector
        appComponent.injectMediumFollowWidget(this)

        logDebugMessage(this, "widget : onUpdate appWidgetIds.size ${appWidgetIds.size}")

        // The when tests the negation, so the true branch is the logged-out case.
        when (!isLoggedIn()) {
            true -> {
                val rm = buildRemoteViews(context)
                showLoginView(rm)

                val intent = Intent(context, MediumFollowWidget::class.java)
                intent.action = "CLICK_LOGIN_BUTTON"
                // Request code 0 with the same action matches the PendingIntent built in
                // onFollowListLoaded's logged-out branch, so both resolve to one PendingIntent.
                val pendingIntent = PendingIntent.getBroadcast(
                    context, 0, intent,
                    PendingIntent.FLAG_MUTABLE
                )
                rm.setOnClickPendingIntent(R.id.btnLogin, pendingIntent)

                appWidgetManager.updateAppWidget(appWidgetIds, rm)

                // Logged-out widgets use the 30 interval, the same as a successful load.
                scheduleUpdate(context, appWidgetManager, 30L)
            }

            false -> {
                logDebugMessage(this, "widget : logged in ")
                // Get follow list
                getFollowList(1) {
                    // The companion functions are static, so this receiver is passed in explicitly
                    // for its view helpers.
                    requestFollowList(appWidgetIds, this, context, appWidgetManager, it)
                }
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    /**
     * Returns a new RemoteViews on each call, so every update starts from the layout's default
     * visibilities; API 24 and below use widget_medium_follow and newer versions use
     * widget_recent, both with the same title.
     */
    private fun buildRemoteViews(context: Context): RemoteViews {
        return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val mRemoteView = RemoteViews(context.packageName, R.layout.widget_medium_follow)
            mRemoteView.setTextViewText(
                R.id.tvTitle,
                context.getString(R.string.widget_recent_title)
            )
            logDebugMessage(mRemoteView, "widget : getRemoteView $mRemoteView")
            mRemoteView
        } else {
            val mRemoteView = RemoteViews(context.packageName, R.layout.widget_recent)
            mRemoteView.setTextViewText(
                R.id.tvTitle,
                context.getString(R.string.widget_recent_title)
            )
            logDebugMessage(mRemoteView, "widget : getRemoteView $mRemoteView")
            mRemoteView
        }
    }

    /**
     * Callers pass at most two items, matching the two rows defined below.
     */
    private fun renderDataAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        itemList: List<EpisodeDetail>
    ) {
        logDebugMessage(this, "widget: ${itemList.map { it.episodeId }}")

        // Launched off the caller's thread because loadBitmapSync blocks while fetching each
        // thumbnail; the widget is updated only after every item is filled in.
        GlobalScope.launch {
            // Each row lists title, description, thumbnail and click-target ids in that order; a
            // third item would make data[index] throw IndexOutOfBoundsException.
            val data = listOf(
                listOf(
                    R.id.tvTitleItem0, R.id.tvDescriptionItem0,
                    R.id.imgThumbnailItem0, R.id.itemBackground0
                ),
                listOf(
                    R.id.tvTitleItem1, R.id.tvDescriptionItem1,
                    R.id.imgThumbnailItem1, R.id.itemBackground1
                )
            )

            val remoteView = buildRemoteViews(context)
            showListView(remoteView)
            itemList.forEachIndexed { index, itemEpisode ->

                logDebugMessage(this, "widget :renderDataAppWidget : ${itemEpisode.episodeId}")

                remoteView.setTextViewText(data[index][0], itemEpisode.episodeName)
                remoteView.setTextViewText(data[index][1], itemEpisode.programName)

                // An empty URL falls back to the bundled default thumbnail instead of attempting a
                // load.
                if (itemEpisode.thumbnailUrl.isEmpty()) {
                    remoteView.setImageViewResource(
                        data[index][2],
                        R.drawable.default_episode_thumbnail
                    )
                } else {
                    remoteView.setImageViewBitmap(
                        data[index][2],
                        context.loadBitmapSync(itemEpisode.thumbnailUrl)
                    )
                }

                val widgetItemIntent = Intent(context, MediumFollowWidget::class.java)
                // The index suffix makes the two items' intents differ, since extras do not count
                // when PendingIntents are compared.
                widgetItemIntent.action = "CLICK_ITEM_ACTION" + index
                widgetItemIntent.putExtra("EXTRA_ITEM", itemEpisode.episodeId)
                // Using the episode id as the request code further separates the PendingIntents,
                // so each row keeps its own extra.
                val pending = PendingIntent.getBroadcast(
                    context, itemEpisode.episodeId,
                    widgetItemIntent, PendingIntent.FLAG_MUTABLE
                )
                remoteView.setOnClickPendingIntent(data[index][3], pending)
            }
            // One update call applies the same finished views to all given ids.
            appWidgetManager.updateAppWidget(appWidgetIds, remoteView)
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }

    /**
     * Each show helper leaves exactly one of the panels visible: login view, load failure, empty
     * text or item list.
     */
    fun showLoadFail(view: RemoteViews) {
        logDebugMessage(this, "widget :MediumFollowWidget : showLoadFail")
        view.setViewVisibility(R.id.layoutLoginView, View.GONE)
        view.setViewVisibility(R.id.llLoadFail, View.VISIBLE)
        view.setViewVisibility(R.id.tvEmptyList, View.GONE)
        view.setViewVisibility(R.id.llListItem, View.GONE)
    }

    /**
     * Besides showing the login view, this also hides layoutLoginButton.
     */
    fun showLoginView(view: RemoteViews) {
        logDebugMessage(this, "widget :MediumFollowWidget : showLoginView")
        view.setViewVisibility(R.id.tvEmptyList, View.GONE)
        view.setViewVisibility(R.id.llLoadFail, View.GONE)
        view.setViewVisibility(R.id.layoutLoginButton, View.GONE)
        view.setViewVisibility(R.id.layoutLoginView, View.VISIBLE)
        view.setViewVisibility(R.id.llListItem, View.GONE)
    }

    /**
     * The empty-list text is set from a string resource each time, since every RemoteViews starts
     * fresh.
     */
    fun showEmptyListView(view: RemoteViews, context: Context) {
        logDebugMessage(this, "widget : MediumFollowWidget : showEmptyListView")
        view.setTextViewText(R.id.tvEmptyList, context.getString(R.string.widget_no_follow_list))
        view.setViewVisibility(R.id.tvEmptyList, View.VISIBLE)
        view.setViewVisibility(R.id.layoutLoginView, View.GONE)
        view.setViewVisibility(R.id.llLoadFail, View.GONE)
        view.setViewVisibility(R.id.llListItem, View.GONE)
    }

    fun showListView(view: RemoteViews) {
        logDebugMessage(this, "widget : MediumFollowWidget : showListView")
        view.setViewVisibility(R.id.layoutLoginView, View.GONE)
        view.setViewVisibility(R.id.llLoadFail, View.GONE)
        view.setViewVisibility(R.id.tvEmptyList, View.GONE)
        view.setViewVisibility(R.id.llListItem, View.VISIBLE)
    }
    companion object {

        private fun requestFollowList(
            widgetIds: IntArray,
            widget: MediumFollowWidget,
            context: Context,
            widgetMgr: AppWidgetManager,
            callback: ResultCallback<FollowListEntity>
        ) {
            // The first lambda receives the Failure and the second the loaded entity.
            callback.fold(
                { err -> onFollowListError(widgetIds, widget, context, widgetMgr, err) },
                { ok -> onFollowListLoaded(widget, context, widgetMgr, widgetIds, ok) }
            )
        }

        private fun onFollowListLoaded(
            widget: MediumFollowWidget,
            context: Context,
            widgetMgr: AppWidgetManager,
            widgetIds: IntArray,
            ok: FollowListEntity
        ) {
            logDebugMessage(widget, "widget : getFollowList $ok")

            // Only status 200 with available set counts as logged in; any other response shows the
            // login panel.
            when {
                // User is logged in
                ok.status == 200 && ok.available -> {
                    // A null or empty list leads to the empty-list panel; otherwise the first two
                    // entries fill the two rows.
                    if (!ok.list.isNullOrEmpty()) {
                        // Update success and has data
                        widget.renderDataAppWidget(
                            context, widgetMgr, widgetIds,
                            ok.list!!.take(2)
                        )
                    } else {
                        // Update success but no data
                        val views = widget.buildRemoteViews(context)
                        widget.showEmptyListView(views, context)
                        widgetMgr.updateAppWidget(widgetIds, views)
                    }

                }
                // User is not logged in
                else -> {
                    val rm = widget.buildRemoteViews(context)
                    widget.showLoginView(rm)

                    val intent = Intent(context, MediumFollowWidget::class.java)
                    intent.action = "CLICK_LOGIN_BUTTON"
                    val pendingIntent = PendingIntent.getBroadcast(
                        context, 0, intent,
                        PendingIntent.FLAG_MUTABLE
                    )
                    rm.setOnClickPendingIntent(R.id.btnLogin, pendingIntent)

                    widgetMgr.updateAppWidget(widgetIds, rm)
                }
            }
            // Runs after either branch, so any received response reschedules with the 30 interval.
            widget.scheduleUpdate(context, widgetMgr, 30L)
            // Records true after any received response and false after a failure.
            widget.setWidgetListCallStatusFlag(true)
        }

        private fun onFollowListError(
            widgetIds: IntArray,
            widget: MediumFollowWidget,
            context: Context,
            widgetMgr: AppWidgetManager,
            err: Failure
        ) {

            // Unlike the other paths, each id gets its own RemoteViews and its own update call.
            widgetIds.forEach {
                val views = widget.buildRemoteViews(context)
                widget.showLoadFail(views)
                widgetMgr.updateAppWidget(it, views)  // Refresh widget
            }
            // Failures reschedule with 15, a shorter interval than the 30 used after a response.
            widget.scheduleUpdate(context, widgetMgr, 15L)
            widget.setWidgetListCallStatusFlag(false)
        }
    }

    /**
     * Run by WorkManager through scheduleWidgetUpdate; it does no fetching itself and only
     * triggers onUpdate.
     */
    class MediumFollowUpdateWorker(
        private val appContext: Context,
        wokerParams: WorkerParameters
    ) :
        Worker(appContext, wokerParams) {

        override fun doWork(): ListenableWorker.Result {
            logDebugMessage(this, "widget: doWork")

            val appWidgetManager = AppWidgetManager.getInstance(appContext)
            // With no placed instances this is an empty array, and the broadcast is still sent.
            val widgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(
                    appContext,
                    MediumFollowWidget::class.java
                )
            )
            val intent = Intent(
                AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                null,
                appContext,
                MediumFollowWidget::class.java
            )
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
            appContext.sendBroadcast(intent)
            // Always reports success, because the fetch and its retry scheduling happen later in
            // the receiver.
            return ListenableWorker.Result.success()
        }
    }

}
