/*
 * Refreshes the four home-screen widget providers, either at once by broadcasting an update intent
 * or later through WorkManager. Each immediate updater looks up the widget ids currently placed
 * for its provider class. It then sends ACTION_APPWIDGET_UPDATE carrying only those ids. The
 * grouping functions call the single updaters in a fixed order. scheduleWidgetUpdate maps an
 * integer type to a worker class and enqueues it as unique work under the caller's name.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

import jp.co.fendevo.webapi.v4.features.widget.LargeFollowWidget
import jp.co.fendevo.webapi.v4.features.widget.LargeNewsWidget
import jp.co.fendevo.webapi.v4.features.widget.MediumFollowWidget
import jp.co.fendevo.webapi.v4.features.widget.MediumNewsWidget

fun Context.updateMediumFollowWidget() {
    val appWidgetManager = AppWidgetManager.getInstance(this)
    val mediumIntent = Intent(this, MediumFollowWidget::class.java)
    mediumIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    // The ids come from the manager for this exact provider class, so the broadcast only reaches
    // instances of that widget type.
    val mediumIds = appWidgetManager.getAppWidgetIds(
        ComponentName(applicationContext, MediumFollowWidget::class.java)
    )
    // An empty array means no widget of this type is on the home screen, so no broadcast is sent
    // at all.
    if (mediumIds.isNotEmpty()) {
        mediumIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mediumIds)
        sendBroadcast(mediumIntent)
    }
}

fun Context.updateLargeFollowWidget() {
    val appWidgetManager = AppWidgetManager.getInstance(this)
    val largeIntent = Intent(this, LargeFollowWidget::class.java)
    largeIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    val largeIds = appWidgetManager.getAppWidgetIds(
        ComponentName(applicationContext, LargeFollowWidget::class.java)
    )
    if (largeIds.isNotEmpty()) {
        largeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, largeIds)
        sendBroadcast(largeIntent)
    }
}

/**
 * Only the follow widgets are refreshed here, and the news widgets are left as they are.
 */
fun Context.updateFollowWidgets() {
    updateMediumFollowWidget()
    updateLargeFollowWidget()
}

/**
 * Runs the four single updaters in sequence, news before follow and medium before large, and each
 * one skips itself when it has no placed instances.
 */
fun Context.updateAllWidgets() {
    updateMediumNewsWidget()
    updateLargeNewsWidget()
    updateMediumFollowWidget()
    updateLargeFollowWidget()
}

fun Context.updateMediumNewsWidget() {
    val appWidgetManager = AppWidgetManager.getInstance(this)
    val mediumIntent = Intent(this, MediumNewsWidget::class.java)
    mediumIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    val mediumIds = appWidgetManager.getAppWidgetIds(
        ComponentName(applicationContext, MediumNewsWidget::class.java)
    )
    if (mediumIds.isNotEmpty()) {
        mediumIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mediumIds)
        sendBroadcast(mediumIntent)
    }
}

fun Context.updateLargeNewsWidget() {
    val appWidgetManager = AppWidgetManager.getInstance(this)
    val largeIntent = Intent(this, LargeNewsWidget::class.java)
    largeIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    val largeIds = appWidgetManager.getAppWidgetIds(
        ComponentName(applicationContext, LargeNewsWidget::class.java)
    )
    if (largeIds.isNotEmpty()) {
        largeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, largeIds)
        sendBroadcast(largeIntent)
    }
}

// Replaces any pending work named workerName with a one-time update of the given widget type after the delay
fun Context.scheduleWidgetUpdate(intervalMinutes: Long, widgetType: Int, workerName: String) {
    val workManager = WorkManager.getInstance(this)
    // Cancelling first stops any enqueued or running work under this name before the new request
    // is built.
    workManager.cancelUniqueWork(workerName)

    // Type 1 selects the medium news worker, 2 the large news worker and 3 the medium follow
    // worker. Any other value, such as 0 or 4, falls to the large follow worker. For example, (30,
    // 2, "x") runs LargeListUpdateWorker once, about 30 minutes after enqueueing.
    val workRequest = when (widgetType) {
        1 -> OneTimeWorkRequest.Builder(
            MediumNewsWidget.MediumListUpdateWorker::class.java
        ).setInitialDelay(intervalMinutes, TimeUnit.MINUTES).build()

        2 -> OneTimeWorkRequest.Builder(
            LargeNewsWidget.LargeListUpdateWorker::class.java
        ).setInitialDelay(intervalMinutes, TimeUnit.MINUTES).build()

        3 -> OneTimeWorkRequest.Builder(
            MediumFollowWidget.MediumFollowUpdateWorker::class.java
        ).setInitialDelay(intervalMinutes, TimeUnit.MINUTES).build()

        else -> OneTimeWorkRequest.Builder(
            LargeFollowWidget.LargeFollowUpdateWorker::class.java
        ).setInitialDelay(intervalMinutes, TimeUnit.MINUTES).build()
    }

    // With REPLACE, any existing unfinished work under workerName is cancelled and only this
    // request remains. Only one pending update per name can exist.
    workManager.enqueueUniqueWork(
        workerName,
        ExistingWorkPolicy.REPLACE,
        workRequest
    )
}
