/*
 * Binds episode data to list item views: title, thumbnail, durations, the time bar, the download
 * controller and the paid badges. applyDownloadState marks an EpisodeView using the download rows
 * stored for the current user. bindEpisode builds a fresh EpisodeView from the detail and passes
 * it through applyDownloadState before giving it to the download controller.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.media3.ui.DefaultTimeBar
import com.google.gson.Gson
import app.download.db.DownloadFileDao
import app.download.DownloadButtonController
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

fun EpisodeView.applyDownloadState(context: Context): EpisodeView {
    // When the user is logged out, the rows are not read and the episode keeps its current flags.
    if (!isLoggedIn()) return this
    DownloadFileDao(context).queryByTxid(sha256OfObject()).forEach {
        // A row with no episode id throws IllegalStateException and stops the whole scan.
        if (((it["_episode_id"] as String?) ?: throw IllegalStateException("0")).toInt() == id) {
            // A missing or -1 value is handled below: -1 marks the download as expired, and any
            // other value, null included, sets isDownloadV3.
            val complete = (it["_download_complete"] as String?)?.toInt()
            if (complete == -1) {
                isDownloadExpired = true
            } else {
                isDownloadV3 = true
            }
        }
    }
    return this
}

fun View.setPaidBadge(paidFlag: String?) {
    val badgeView = findOptionalView(R.id.caster_thumbnail_paid_image) as ImageView? ?: return

    val resId = when {
        // "2" shows label2 only to users without membership, and "1" shows label1 only to users
        // who are logged out; any other case gives 0 and hides the badge.
        paidFlag == "2" && !badgeView.isMemberShip() -> R.drawable.icon_nms_label2
        paidFlag == "1" && !badgeView.isLoggedIn() -> R.drawable.icon_nms_label1
        else -> 0
    }
    badgeView.setVisible(resId != 0)
    badgeView.setImageResource(resId)

    // When the badge is hidden, the play time text is moved right by the badge width.
    if (badgeView.isGone) {
        val playTimeView = badgeView.findOptionalView(R.id.caster_thumbnail_premium_text) as TextView? ?: return
        val padding = badgeView.context.resources
            .getDimensionPixelSize(R.dimen.caster_thumbnail_paid_width)
        playTimeView.setPadding(padding, 0, 0, 0)
    }
}

/**
 * The episode is serialized to JSON with Gson and read back, so the copy shares no object
 * references with the original.
 */
fun EpisodeView.deepCopy(): EpisodeView =
    Gson().fromJson(Gson().toJson(this, EpisodeView::class.java), EpisodeView::class.java)

/**
 * EpisodeDetailのデータをitemViewにbindする際に使用する
 */
fun EpisodeDetail.bindEpisode(
    itemView: View,
    downloadProgressHelper: DownloadButtonController,
    isChecked: Boolean = true,
) {
    val imageView = itemView.findOptionalView(R.id.caster_thumbnail) as ImageView?
    imageView?.loadCasterImage(thumbnailUrl)

    val titleView = itemView.findOptionalView(R.id.caster_description) as TextView?
    titleView?.text = episodeName

    val qualityView = itemView.findOptionalView(R.id.video_calendar_quality) as TextView?
    qualityView?.setVisible(isChecked)

    (itemView.findOptionalView(R.id.video_calendar_quality) as TextView?)?.text =
        getSecondaryText(isChecked)

    (itemView.findOptionalView(R.id.caster_thumbnail_premium_text) as TextView?)?.text =
        formatSeconds(playTime)

    (itemView.findOptionalView(R.id.broadcast_date_text) as TextView?)?.text = getBroadcastDateFormat()

    updateTimeBar(episodeId, itemView.findOptionalView(R.id.time_bar) as DefaultTimeBar?)

    // The pending refresh is cancelled before the container is switched, so the controller is not
    // left refreshing the view it had before this item.
    downloadProgressHelper.cancelRefresh()
    downloadProgressHelper.setContainer(itemView.findOptionalView(R.id.download_progress_container) as ViewGroup?)
    downloadProgressHelper.updateEpisode(
        EpisodeView().bindEpisodeDetail(this)
            .applyDownloadState(itemView.context)
    )

    itemView.findOptionalView(R.id.tverp_logo)?.setVisible(sponsored == 1)
    itemView.findOptionalView(R.id.premiumIcon)?.setVisible(isPremiumVideo())

    (itemView.findOptionalView(R.id.caster_thumbnail_paid_image) as ImageView?)?.apply {
        // At first the badge is visible only to logged-out users when paidFlag is not "0". A
        // premium video for a user without membership then forces it visible with label2, even for
        // logged-in users.
        setVisible(!isLoggedIn() && paidFlag != "0")
        val res = when {
            isPremiumVideo() && !isMemberShip() -> {
                setVisible()
                R.drawable.icon_nms_label2
            }
            paidFlag == "1" -> R.drawable.icon_nms_label1
            else -> 0
        }
        setImageResource(res)

        if (isGone) {
            (itemView.findOptionalView(R.id.caster_thumbnail_premium_text) as TextView?)
                ?.setPadding(
                    context.resources.getDimensionPixelSize(R.dimen.caster_thumbnail_paid_width),
                    0,
                    0,
                    0
                )
        }
    }
}
