/*
 * Extension functions drive the episode detail screen: they fill and toggle the lineup, related
 * and two carousel lists, show or hide the back, next and chapter buttons, log play and pause
 * events, and set the speed shown on a speed button. Each list has an expanded flag on the
 * fragment. The refresh functions derive that flag from whether the list's more label is visible,
 * the bind functions then show three items or all of them, and the MotionLayout root's progress is
 * updated afterwards. Taps in the lists pass through throttled FastAdapter click hooks that either
 * start a download or hand the episode to playEpisodeDetail, which leaves the current player
 * before TopListActivity plays the new one. Playback speed is saved by setChangeSpeedLive, by
 * setChangeSpeed or only in the button's tag, chosen by isSubscribed and isFreePlan, and the tag
 * holds the icon resource that getChangeSpeed turns back into a number.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.os.SystemClock
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.listeners.ClickEventHook

import sheet.PlaybackSpeedSheet
import app.ui.items.CaptionItem
import app.ui.items.EpisodeItem
import app.ui.items.EpisodeItem2
import app.ui.items.EpisodeStatusItem
import app.ui.items.ImageItem2
import app.ui.items.SimpleEpisodeItem
import app.ui.BaseFragment

import java.util.concurrent.TimeUnit

import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.detail.EpisodeDetailsFragment
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

/**
 * Works as a toggle for the lineup. A visible lineup_more label means the list was collapsed, so
 * isLineupExpanded becomes true and bindLineupList shows every item and hides the label. A hidden
 * or missing label means the list was expanded, so it collapses to three items and the label is
 * shown again. Nothing happens while the view model holds no episodes.
 */
fun EpisodeDetailsFragment.refreshEpisodeList() {
    val list = viewModel.episodeListData.value?.episodes.orEmpty()
    if (list.isNotEmpty()) {
        val lineupMoreView = findViewById<TextView>(R.id.lineup_more)
        isLineupExpanded = lineupMoreView?.isVisible() ?: false
        bindLineupList(list)
        if (!isLineupExpanded) findViewById<TextView>(R.id.lineup_more)?.show()
        // The item count has just changed, so updateProgress is called on the MotionLayout root
        // after the new items are set.
        findViewById<MotionLayout>(R.id.main)?.updateProgress()
    }
}

/**
 * Same toggle as refreshEpisodeList for the unranked_carousels section, but with no emptiness
 * check: bindUnrankedCarousel hides the whole section itself when its carousel has no episodes.
 */
fun EpisodeDetailsFragment.refreshUnrankedCarousel() {
    val moreView = findViewById<TextView>(R.id.unranked_carousel_more)
    isUnrankedExpanded = moreView != null && moreView.isVisible()
    // Showing the label here is provisional: bindUnrankedCarousel applies showIf(size > 3) again
    // and hides the label when expanded.
    if (!isUnrankedExpanded) findViewById<TextView>(R.id.unranked_carousel_more)?.show()
    bindUnrankedCarousel()
}

/**
 * Mirror of refreshUnrankedCarousel for ranked_carousels, using isRankedExpanded and
 * bindRankedCarousel.
 */
fun EpisodeDetailsFragment.refreshRankedCarousel() {
    val moreView = findViewById<TextView>(R.id.ranked_carousel_more)
    isRankedExpanded = moreView != null && moreView.isVisible()
    if (!isRankedExpanded) findViewById<TextView>(R.id.ranked_carousel_more)?.show()
    bindRankedCarousel()
}

/**
 * Toggle for the related list, with the same rule as refreshEpisodeList: a visible related_more
 * label makes the list expanded, and a hidden or missing one collapses it to three items. Nothing
 * happens while no related episodes are loaded.
 */
fun EpisodeDetailsFragment.refreshRelatedList() {
    val list = viewModel.relatedEpisodesData.value?.episodes.orEmpty()
    if (list.isNotEmpty()) {
        val relatedMoreView = findViewById<TextView>(R.id.related_more)
        isRelatedExpanded = relatedMoreView?.isVisible() ?: false
        bindRelatedList(list)
        if (!isRelatedExpanded) findViewById<TextView>(R.id.related_more)?.show()
        findViewById<MotionLayout>(R.id.main)?.updateProgress()
    }
}

/**
 * Button visibility follows the ids in the loaded episode detail: a null id, or a detail that is
 * not loaded yet, hides that button. Only the next side feeds updateHavingNext.
 */
fun EpisodeDetailsFragment.updateNavButtonsFromDetail() {
    val nextId = viewModel.episodeDetailData.value?.episodes?.nextEpisodeId
    if (nextId == null) findViewById<View>(R.id.next_button)?.hide() else findViewById<View>(R.id.next_button)?.show()
    updateHavingNext(nextId != null)
    val prevId = viewModel.episodeDetailData.value?.episodes?.prevEpisodeId
    if (prevId == null) findViewById<View>(R.id.back_button)?.hide() else findViewById<View>(R.id.back_button)?.show()
}

/**
 * Derives the buttons from the current episode's place in the loaded episode list instead of the
 * detail's ids. A null list entity returns at once, while a null episodes list throws through !!.
 * An episode that is not found gives index -1, which falls to the else branch and shows both
 * buttons. An empty list makes -1 equal size - 1, so back is shown and next is hidden.
 */
fun EpisodeDetailsFragment.updateNavButtonsFromList() {
    val entity = viewModel.episodeListData.value ?: return
    val list = entity.episodes!!
    val index = list.indexOf(list.firstOrNull { it.episodeId == episodeView.id })
    when {
        index == 0 -> {
            // In a one-item list, index 0 is also the last item, so both buttons hide and the
            // notification loses its next action.
            if (list.size == 1) {
                findViewById<View>(R.id.back_button)?.hide()
                findViewById<View>(R.id.next_button)?.hide()
                updateHavingNext(false)
            } else {
                findViewById<View>(R.id.back_button)?.hide()
                findViewById<View>(R.id.next_button)?.show()
                // The default true is passed here, and it still ends as false unless auto-continue
                // is playable.
                updateHavingNext()
            }
        }
        index == list.size - 1 -> {
            findViewById<View>(R.id.back_button)?.show()
            findViewById<View>(R.id.next_button)?.hide()
            updateHavingNext(false)
        }
        else -> {
            findViewById<View>(R.id.back_button)?.show()
            findViewById<View>(R.id.next_button)?.show()
            updateHavingNext()
        }
    }
}

/**
 * The playback notification offers its next action only while there is a next episode, and, as
 * attachMediaSession decides, only with auto-continue allowed.
 */
fun EpisodeDetailsFragment.updateHavingNext(hasNext: Boolean = true) {
    getAndroidApplication().database.setUseNextAction(hasNext && isAutoContinuePlayable())
}

/**
 * Called with the player's new playing state. On play, any pending progressRunnable is cancelled
 * and milestone checking restarts at once. The view model's first play logs the play speed and a
 * view event and clears isFirstPlay, and later plays log a resume. On pause, events are logged
 * only once a play has happened, then progressRunnable is cancelled so milestone checks stop.
 */
fun EpisodeDetailsFragment.onPlayingChanged(isPlaying: Boolean) {
    if (isPlaying) {
        handler.removeCallbacks(progressRunnable)
        reportPlaybackMilestones()
        if (viewModel.isFirstPlay) {
            viewModel.isFirstPlay = false
            logEpisodePlaySpeed("play_video", episodeView, getChangeSpeed())
            sendEpisodePlaySpeedEvent("play_video", episodeView.id, episodeView.programName, getChangeSpeed().toString())
            // The position is sent in whole seconds, so 95,400 ms divides to 95. With no player
            // attached the value is null.
            logVideoViewedEvent(
                activityContext,
                "video_view",
                episodeView.id,
                episodeView.programId,
                playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)?.toInt()
            )
        } else {
            logEpisodeEvent("resume_playback", episodeView)
            logVideoViewedEvent(
                activityContext,
                "video_resume",
                episodeView.id,
                episodeView.programId,
                playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)?.toInt()
            )
        }
    } else {
        // A pause that arrives before the first play has been logged produces no pause events.
        if (!viewModel.isFirstPlay) {
            logEpisodeEvent("pause", episodeView)
            sendEpisodeEvent("pause_video", episodeView.id)
            logVideoViewedEvent(
                activityContext,
                "video_pause",
                episodeView.id,
                episodeView.programId,
                playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)?.toInt()
            )
        }
        handler.removeCallbacks(progressRunnable)
    }
}

fun EpisodeDetailsFragment.setupLineupAdapters() {
    findViewById<RecyclerView>(R.id.chapters)?.apply {
        adapter = FastAdapter.with(chapterAdapter).apply {
            addEventHook(object : ClickEventHook<GenericItem>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? = viewHolder.itemView

                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                    (item as? CaptionItem)?.let {
                        // A CaptionItem's count is taken as seconds, so a count of 90 seeks to
                        // 90,000 ms. Taps on other item types are ignored.
                        playerView?.player?.seekTo(it.count * DateUtils.SECOND_IN_MILLIS)
                        logEpisodeEvent("tap_chapter", episodeView)
                    }
                }
            })
        }
    }

    // Tablets get a three-column grid. On phones the layout manager from the layout is kept.
    if (activityContext.isTablet()) {
        findViewById<RecyclerView>(R.id.lineup)?.layoutManager = GridLayoutManager(activityContext, 3)
    }

    findViewById<RecyclerView>(R.id.lineup)?.apply {
        adapter = FastAdapter.with(lineupAdapter).apply {

            addEventHook(object : ClickEventHook<GenericItem>() {
                // Shared by every row of this list, so the throttle also spans taps on different
                // episodes.
                private var lastClickTime = 0L

                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? = viewHolder.itemView

                // Adds tap targets for each holder type: EpisodeItem2 rows react on the root view
                // and the favorite view, and EpisodeItem rows on the station and favorite views.
                // Any other holder uses the library default.
                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    return when (viewHolder) {
                        is EpisodeItem2.EpisodeHolder -> listOf<View>(
                            viewHolder.itemView.rootView,
                            viewHolder.itemView.findViewById(R.id.favorite_item)
                        )
                        is EpisodeItem.EpisodeViewHolder -> listOf<View>(
                            viewHolder.itemView.findViewById(R.id.station),
                            viewHolder.itemView.findViewById(R.id.favorite_item)
                        )
                        else -> super.onBindMany(viewHolder)
                    }
                }

                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                    // Ignore taps that follow the previous one too quickly
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return
                    // The time is stamped before the item checks, so a tap that ends up doing
                    // nothing, such as one on the episode already playing, still blocks the next
                    // 1.5 seconds. Example: with taps at 10.0 s and 11.2 s of elapsed time, the
                    // second is dropped, and a tap at 11.6 s is handled because dropped taps do
                    // not move lastClickTime.
                    lastClickTime = SystemClock.elapsedRealtime()

                    (item as? EpisodeItem)?.let {
                        if (v.id == R.id.favorite_item) {
                            // The favorite view downloads the tapped episode, not the one playing.
                            // The trailing lambda passed to startDownload shows the
                            // new_movie_title_text message.
                            getAndroidApplication().downloadUtil
                                .startDownload(activityContext, EpisodeView().bindEpisodeDetail(it.episode)) {
                                    showMessage(getString(R.string.new_movie_title_text))
                                }
                        } else if (v.id == R.id.station) {
                            // 既に再生中のエピソードを選択した場合は何もしない
                            if (episodeView.id == it.episode.episodeId) return
                            // Before the switch, the view model is marked as loading and play type
                            // 3 is set on the shared episodeView. playEpisodeDetail then rebinds
                            // that same episodeView to the tapped episode.
                            viewModel.isLoading = true
                            episodeView.episodePlayType = 3
                            playEpisodeDetail(it.episode)
                            // The event is logged with a fresh EpisodeView bound to the tapped
                            // episode, so it describes the target rather than the episode being
                            // left.
                            logEpisodeEvent("tap_lineup", EpisodeView().bindEpisodeDetail(it.episode))
                        }
                    }
                    (item as? EpisodeItem2)?.let {
                        // For EpisodeItem2 rows, any tap target other than the favorite view plays
                        // the episode, which matches the root view bound in onBindMany.
                        if (v.id == R.id.favorite_item) {
                            getAndroidApplication().downloadUtil.startDownload(activityContext, EpisodeView().bindEpisodeDetail(it.episode)) {
                                showMessage(getString(R.string.new_movie_title_text))
                            }
                        } else {
                            // 既に再生中のエピソードを選択した場合は何もしない
                            if (episodeView.id == it.episode.episodeId) return
                            viewModel.isLoading = true
                            episodeView.episodePlayType = 3
                            playEpisodeDetail(it.episode)
                            logEpisodeEvent("tap_lineup", EpisodeView().bindEpisodeDetail(it.episode))
                        }
                    }
                }
            })
        }
    }
}

/** エピソード詳細を再生する */
fun EpisodeDetailsFragment.playEpisodeDetail(episode: EpisodeDetail?) {
    // The player is left at once, while the switch runs later through postDelayed2. A null
    // episode still leaves the player but starts nothing.
    getAndroidApplication().onPlayerLeave()
    // The lambda captures episode now, but switchToEpisode reads the fragment's episodeView and
    // topListActivity only when it runs.
    val switchEpisode = { switchToEpisode(episode) }
    switchEpisode.postDelayed2()
}

/**
 * Rebinds the fragment's own episodeView in place rather than a copy, so every later use of
 * episodeView, including logging and the nav buttons, sees the new episode. The overlay flag is
 * asked of the activity at switch time.
 */
private fun EpisodeDetailsFragment.switchToEpisode(episode: EpisodeDetail?) {
    if (episode != null) {
        episodeView.bindEpisodeDetail(episode)
        topListActivity.playEpisode(episodeView, showOverlay = topListActivity.shouldShowOverlay())
    }
}

/**
 * Opens the speed sheet under its class's simple name as the tag. On a selection, the speed is
 * applied to the player and the button, then function runs. function runs even when player is
 * null.
 */
fun BaseFragment.showPlaybackSpeedSheet(view: ImageView?, player: Player?, function: () -> Unit) {
    PlaybackSpeedSheet(view) { speed -> onPlaybackSpeedSelected(player, view, function, speed) }
        .show(activityContext.supportFragmentManager, PlaybackSpeedSheet::class.java.simpleName)
}

private fun onPlaybackSpeedSelected(player: Player?, view: ImageView?, function: () -> Unit, speed: Float) {
    player?.applyPlaybackSpeed(view, speed)
    function()
}

/**
 * With a null view nothing changes, not even the player speed. isSubscribed() with isFreePlan()
 * saves the free-plan speed, and !isSubscribed() saves with setChangeSpeed. isSubscribed() without
 * isFreePlan() saves nothing, so the speed then lives only in the button tag. Pitch always stays
 * 1.
 */
fun Player.applyPlaybackSpeed(view: ImageView?, speed: Float) {
    if (view == null) return
    if (view.isSubscribed() && view.isFreePlan()) {
        // Stored as the free-plan speed, which applySavedSpeed and applySavedSpeedFromActivity
        // read back through getChangeSpeedLive.
        setChangeSpeedLive(speed)
    }
    if (!view.isSubscribed()) {
        setChangeSpeed(speed)
    }
    playbackParameters = PlaybackParameters(speed, 1f)
    // The tag keeps the drawable id, which getChangeSpeed maps back to a speed: 1.5f gives
    // speed_x_150, which reads back as 1.5f. A speed outside the five listed, such as 0.75f, still
    // plays at 0.75 but shows the 1x icon and reads back as 1x.
    view.tag = speedIconRes(speed)
    view.setImageResource(view.tag as Int)
}

/**
 * Restores a speed from the stores that applyPlaybackSpeed writes to. view?.isSubscribed() is null
 * only for a null view, so a null view returns before the player is touched. Subscribed with the
 * free plan reads getChangeSpeedLive. Subscribed otherwise takes the button's tag, falling back to
 * speed when the tag is unset. Not subscribed reads the no-argument getChangeSpeed.
 */
fun Player.applySavedSpeed(view: ImageView?, speed: Float) {
    if (view?.isSubscribed() == null) return
    val newSpeed = if (view.isSubscribed()) {
        if (view.isFreePlan()) getChangeSpeedLive() else getTaggedSpeed(view, speed)
    } else {
        getChangeSpeed()
    }
    playbackParameters = PlaybackParameters(newSpeed, 1f)
    view.tag = speedIconRes(newSpeed)
    view.setImageResource(view.tag as Int)
}

/**
 * Same choice as applySavedSpeed, except that a subscribed user without the free plan gets the
 * speed held by the activity instead of the button's tag.
 */
fun Player.applySavedSpeedFromActivity(view: ImageView?, activity: TopListActivity) {
    if (view?.isSubscribed() == null) return
    val newSpeed = if (view.isSubscribed()) {
        if (view.isFreePlan()) getChangeSpeedLive() else activity.getPlaybackSpeed()
    } else {
        getChangeSpeed()
    }
    playbackParameters = PlaybackParameters(newSpeed, 1f)
    view.tag = speedIconRes(newSpeed)
    view.setImageResource(view.tag as Int)
}

/**
 * Forces 1x and writes the matching icon and tag, so getChangeSpeed on this view reads 1.0
 * afterwards. The player speed changes even when view is null.
 */
fun Player.resetPlaybackSpeed(view: ImageView?) {
    playbackParameters = PlaybackParameters(1f, 1f)
    view?.setImageResource(R.drawable.speed_x_100)
    view?.tag = R.drawable.speed_x_100
}

/** Speed shown by the icon set as the button's tag */
fun getChangeSpeed(changeSpeed: ImageView): Float {
    // The cast accepts null but throws for a tag that is not an Int. A null tag, or any drawable
    // id not listed, reads as 1.0f.
    val tag = changeSpeed.tag as Int?
    return when (tag) {
        R.drawable.speed_x_200 -> 2.0f
        R.drawable.speed_x_125 -> 1.25f
        R.drawable.speed_x_150 -> 1.5f
        R.drawable.speed_x_175 -> 1.75f
        else -> 1.0f
    }
}

/** Speed from the button's tag, or the given speed when no tag is set */
fun getTaggedSpeed(view: ImageView?, speed: Float): Float {
    // Only a null tag falls back to speed. A tag with an unlisted id reads as 1.0f through
    // getChangeSpeed, not as speed.
    return if (view?.tag != null) getChangeSpeed(view) else speed
}

/**
 * Inverse of getChangeSpeed for the five known speeds. Matching is exact float equality, so 1.2f
 * or 1.2499f fall to the 1x icon.
 */
fun speedIconRes(speed: Float): Int {
    return when (speed) {
        2.0f -> R.drawable.speed_x_200
        1.5f -> R.drawable.speed_x_150
        1.25f -> R.drawable.speed_x_125
        1.75f -> R.drawable.speed_x_175
        else -> R.drawable.speed_x_100
    }
}

/**
 * Sets both the enabled state and the tint, so a disabled icon also looks disabled.
 */
fun ImageView.setIconEnabled(enabled: Boolean) {
    isEnabled = enabled
    setColorFilter(ContextCompat.getColor(context, if (enabled) R.color.icon_enabled else R.color.icon_disabled))
}

/**
 * Does nothing when the detail is not loaded or has no chapters. Otherwise seekForwardChapter
 * needs an attached player, because it applies !! to the position.
 */
fun EpisodeDetailsFragment.skipToNextChapter() {
    val chapterList = viewModel.episodeDetailData.value?.episodes?.chapters
    if (!chapterList.isNullOrEmpty()) {
        seekForwardChapter(chapterList)
    }
}

/**
 * Same guard as skipToNextChapter, leading to seekBackwardChapter.
 */
fun EpisodeDetailsFragment.skipToPreviousChapter() {
    val chapterList = viewModel.episodeDetailData.value?.episodes?.chapters
    if (!chapterList.isNullOrEmpty()) {
        seekBackwardChapter(chapterList)
    }
}

/**
 * The loop stops at the first chapter whose seekSec is greater than the current second, and
 * lastPassed is the last index already reached. Trace with chapters at 0, 60 and 120 s: at 75 s
 * the loop stops at index 2, so it seeks to 120,000 ms, and because that is the last chapter it
 * passes chapter_forward to setInvisibleIf. At 130 s every start is passed, position falls back to
 * 2 and the seek restarts the last chapter.
 */
fun EpisodeDetailsFragment.seekForwardChapter(chapterList: List<EpisodeDetail.Chapter>) {
    // First chapter starting after the current position, or the last passed one
    var position = 0
    var lastPassed = 0
    while (position < chapterList.size) {
        if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)?.toInt()!! < chapterList[position].seekSec) {
            break
        }
        lastPassed = position
        position++
    }
    if (position >= chapterList.size) position = lastPassed
    // Index 0 is reached when the current second is before the first chapter start, or when the
    // only chapter is already passed. With one chapter it seeks to that chapter. With more, it
    // seeks to chapter 0 when that chapter starts after 0 s and to chapter 1 otherwise, then
    // passes chapter_back to setInvisibleIf.
    if (position == 0) {
        if (chapterList.size <= 1) {
            playerView?.player?.seekTo(DateUtils.SECOND_IN_MILLIS * chapterList[position].seekSec)
        } else {
            if (chapterList[0].seekSec > 0) {
                playerView?.player?.seekTo(DateUtils.SECOND_IN_MILLIS * chapterList[position].seekSec)
            } else {
                playerView?.player?.seekTo(DateUtils.SECOND_IN_MILLIS * chapterList[position + 1].seekSec)
            }
            findViewById<View>(R.id.chapter_back)?.setInvisibleIf()
        }
    } else {
        playerView?.player?.seekTo(DateUtils.SECOND_IN_MILLIS * chapterList[position].seekSec)
        if (position == chapterList.size - 1) {
            findViewById<View>(R.id.chapter_forward)?.setInvisibleIf()
        }
    }
}

/**
 * The comparison is <=, so a chapter that starts exactly at the current second counts as not
 * passed, and lastPassed starts at -1. Trace with chapters at 0, 60 and 120 s: 30 s seeks to 0. 60
 * s stops at index 1, equals that start and steps back to chapter 0. 75 s stops at index 2 and
 * seeks to chapter 0. 130 s passes every start and seeks to chapter 1 at 60 s.
 */
fun EpisodeDetailsFragment.seekBackwardChapter(chapterList: List<EpisodeDetail.Chapter>) {
    // First chapter not before the current position, or the last passed one
    var position = 0
    var lastPassed = -1
    while (position < chapterList.size) {
        if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)?.toInt()!! <= chapterList[position].seekSec) {
            break
        }
        lastPassed = position
        position++
    }
    if (position >= chapterList.size) position = lastPassed
    if (chapterList.size <= 1) {
        if (position == 0) {
            playerView?.player?.seekTo(0)
        } else {
            playerView?.player?.seekTo(DateUtils.SECOND_IN_MILLIS * chapterList[position - 1].seekSec)
        }
    } else {
        // Position 0 means the first chapter starts at or after the current second, so the seek
        // goes to the start of the media.
        if (position == 0) {
            playerView?.player?.seekTo(0)
        } else {
            // Inside the first chapter, from its start up to chapter 1's start, there is no
            // earlier chapter, so the seek goes to 0 ms rather than to chapter 0's start.
            if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)
                    ?.toInt()!! >= chapterList[0].seekSec && playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)!!.toInt() < chapterList[1].seekSec
            ) {
                playerView?.player?.seekTo(0)
            } else if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)!!
                    .toInt() == chapterList[position].seekSec
            ) {
                // Sitting exactly on a chapter start steps back one whole chapter.
                playerView?.player?.seekTo(DateUtils.SECOND_IN_MILLIS * chapterList[position - 1].seekSec)
            } else if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)!!.toInt() > chapterList[chapterList.size - 1].seekSec) {
                // Past the last chapter start, position is the last index, so this seeks to the
                // chapter before the last one.
                playerView?.player?.seekTo(DateUtils.SECOND_IN_MILLIS * chapterList[position - 1].seekSec)
            } else if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)!!
                    .toInt() > chapterList[position - 1].seekSec
            ) {
                // Strictly inside chapter position - 1, the seek skips that chapter's start and
                // goes to the chapter before it. position is at least 2 here, because the position
                // 1 cases are taken by the first-chapter and exact-start branches.
                playerView?.player?.seekTo(DateUtils.SECOND_IN_MILLIS * chapterList[position - 2].seekSec)
            } else {
                playerView?.player?.seekTo(DateUtils.SECOND_IN_MILLIS * chapterList[position - 1].seekSec)
            }
        }
    }
}

/**
 * Needs a non-empty list, because chapterList[0] is read without a check, and
 * updateChapterButtonsForMode calls it only with chapters present. The checks run in order, so
 * later matches overwrite earlier ones.
 */
fun EpisodeDetailsFragment.updateChapterButtons(chapterList: List<EpisodeDetail.Chapter>) {
    if (playerView?.player == null) return
    if (chapterList.size <= 1) {
        // With one chapter: at or before its start, back hides and forward shows, and at or after
        // it, the reverse. Exactly at the start both checks match and the second one wins, leaving
        // back shown and forward hidden.
        if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)?.toInt()!! <= chapterList[0].seekSec) {
            findViewById<View>(R.id.chapter_back)?.hide()
            findViewById<View>(R.id.chapter_forward)?.show()
        }
        if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)!!.toInt() >= chapterList[chapterList.size - 1].seekSec) {
            findViewById<View>(R.id.chapter_back)?.show()
            findViewById<View>(R.id.chapter_forward)?.hide()
        }
    } else {
        // When the first chapter starts after 0 s, the thresholds are the first and last chapter
        // starts. With chapters at 30, 90 and 150 s: 20 s hides back, 150 s hides forward, and 30
        // s first hides back, then the third block shows both buttons.
        if (chapterList[0].seekSec > 0) {
            if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)?.toInt()!! <= chapterList[0].seekSec) {
                findViewById<View>(R.id.chapter_back)?.hide()
                findViewById<View>(R.id.chapter_forward)?.show()
            }
            if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)?.toInt()!! >= chapterList[chapterList.size - 1].seekSec) {
                findViewById<View>(R.id.chapter_back)?.show()
                findViewById<View>(R.id.chapter_forward)?.hide()
            }
            if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)?.toInt()!! >= chapterList[0].seekSec &&
                playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)?.toInt()!! < chapterList[chapterList.size - 1].seekSec
            ) {
                findViewById<View>(R.id.chapter_back)?.show()
                findViewById<View>(R.id.chapter_forward)?.show()
            }
        } else {
            // When the first chapter starts at 0 s, chapter 1's start is the lower threshold
            // instead. With chapters at 0, 60 and 120 s: 40 s hides back, 60 s ends with both
            // shown, and 125 s hides forward. With only two chapters, chapter 1 is also the last,
            // so at its start forward hides.
            if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)!!.toInt() <= chapterList[1].seekSec) {
                findViewById<View>(R.id.chapter_back)?.hide()
                findViewById<View>(R.id.chapter_forward)?.show()
            }
            if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)!!.toInt() >= chapterList[chapterList.size - 1].seekSec) {
                findViewById<View>(R.id.chapter_back)?.show()
                findViewById<View>(R.id.chapter_forward)?.hide()
            }
            if (playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)!!.toInt() >= chapterList[1].seekSec &&
                playerView?.player?.currentPosition?.div(DateUtils.SECOND_IN_MILLIS)!!.toInt() < chapterList[chapterList.size - 1].seekSec
            ) {
                findViewById<View>(R.id.chapter_back)?.show()
                findViewById<View>(R.id.chapter_forward)?.show()
            }
        }
    }
}

/**
 * Chapter buttons are computed only for play types 1 and 2 with chapters present. Any other type,
 * such as the 3 set by lineup taps, or a missing chapter list hides both buttons.
 */
fun EpisodeDetailsFragment.updateChapterButtonsForMode() {
    val chapterList = viewModel.episodeDetailData.value?.episodes?.chapters
    when {
        !chapterList.isNullOrEmpty() && episodeView.episodePlayType == 1 -> updateChapterButtons(chapterList)
        !chapterList.isNullOrEmpty() && episodeView.episodePlayType == 2 -> updateChapterButtons(chapterList)
        else -> {
            findViewById<View>(R.id.chapter_forward)?.hide()
            findViewById<View>(R.id.chapter_back)?.hide()
        }
    }
}

/**
 * The lineup section is shown only when there are episodes. The more label carries the count, and
 * it appears with its arrow icon only for more than three episodes, so 5 episodes show it and 3 do
 * not. The time bar and the MotionLayout progress are updated in both cases.
 */
fun EpisodeDetailsFragment.updateEpisodeList(episodeListEntity: EpisodeListEntity) {
    val list = episodeListEntity.episodes
    if (!list.isNullOrEmpty()) {
        findViewById<View>(R.id.lineups)?.show()
        findViewById<TextView>(R.id.lineup_more)?.apply {
            text = getString(R.string.lineup_more, list.size)
            showIf(list.size > 3)
        }
        findViewById<ImageView>(R.id.lineup_ic)?.apply { showIf(list.size > 3) }
        bindLineupList(list)
    } else {
        findViewById<View>(R.id.lineups)?.hide()
    }
    updateTimeBar()
    findViewById<MotionLayout>(R.id.main)?.updateProgress()
}

/**
 * A collapsed list shows the first min(size, 3) items, and coerceAtMost keeps subList in range for
 * shorter lists. Tablets get EpisodeStatusItem with true and phones get EpisodeItem.
 */
fun EpisodeDetailsFragment.bindLineupList(data: List<EpisodeDetail>) {
    // The arrow points up when expanded and down when collapsed. The more label is only hidden
    // here; showing it is left to updateEpisodeList and refreshEpisodeList.
    if (isLineupExpanded) {
        findViewById<TextView>(R.id.lineup_more)?.hide()
        findViewById<ImageView>(R.id.lineup_ic)?.setImageResource(R.drawable.ic_baseline_arrow_up_36)
        lineupAdapter.set(
            data.map { if (activityContext.isTablet()) EpisodeStatusItem(it, true) else EpisodeItem(it) }
        )
    } else {
        findViewById<ImageView>(R.id.lineup_ic)?.setImageResource(R.drawable.ic_baseline_arrow_down_36)
        lineupAdapter.set(
            data.subList(0, data.size.coerceAtMost(3)).map {
                if (activityContext.isTablet()) EpisodeStatusItem(it, true) else EpisodeItem(it)
            }
        )
    }
}

fun EpisodeDetailsFragment.bindUnrankedCarousel(list: List<EpisodeView?>? = null) {
    // Takes the first carousel whose detail has a non-null ranking. A missing carousel, detail or
    // episode list hides unranked_carousels.
    val carousel = viewModel.carouselData.value?.firstOrNull { it.carouselDetail?.ranking != null }
    val data = carousel?.episodeList
    if (!data.isNullOrEmpty()) {
        findViewById<View>(R.id.unranked_carousels)?.show()
        findViewById<TextView>(R.id.unranked_carousel_title)?.text = carousel?.carouselDetail?.carouselName
        findViewById<TextView>(R.id.unranked_carousel_more)?.apply {
            text = getString(R.string.lineup_more, data.size)
            showIf(data.size > 3)
        }
        findViewById<ImageView>(R.id.unranked_carousel_ic)?.apply { showIf(data.size > 3) }
        if (isUnrankedExpanded) {
            findViewById<TextView>(R.id.unranked_carousel_more)?.hide()
            findViewById<ImageView>(R.id.unranked_carousel_ic)?.setImageResource(R.drawable.ic_baseline_arrow_up_36)
            // Each ImageItem2 receives its index, so the collapsed list passes 0, 1 and 2.
            unrankedAdapter.set(data.mapIndexed { i, e -> ImageItem2(e, i, activityContext.isTablet()) })
        } else {
            findViewById<ImageView>(R.id.unranked_carousel_ic)?.setImageResource(R.drawable.ic_baseline_arrow_down_36)
            unrankedAdapter.set(data.subList(0, data.size.coerceAtMost(3)).mapIndexed { i, e ->
                ImageItem2(e, i, activityContext.isTablet())
            })
        }
    } else {
        findViewById<View>(R.id.unranked_carousels)?.hide()
    }
    findViewById<MotionLayout>(R.id.main)?.updateProgress()
}

fun EpisodeDetailsFragment.bindRankedCarousel() {
    // Takes the first carousel whose ranking is null, which includes a carousel with no
    // carouselDetail at all; its title is then null.
    val carousel = viewModel.carouselData.value?.firstOrNull { it.carouselDetail?.ranking == null }
    val data = carousel?.episodeList
    if (!data.isNullOrEmpty()) {
        findViewById<View>(R.id.ranked_carousels)?.show()
        findViewById<TextView>(R.id.ranked_carousel_title)?.text = carousel?.carouselDetail?.carouselName

        findViewById<TextView>(R.id.ranked_carousel_more)?.apply {
            text = getString(R.string.lineup_more, data.size)
            showIf(data.size > 3)
        }
        findViewById<ImageView>(R.id.ranked_carousel_ic)?.apply { showIf(data.size > 3) }
        if (isRankedExpanded) {
            findViewById<TextView>(R.id.ranked_carousel_more)?.hide()
            findViewById<ImageView>(R.id.ranked_carousel_ic)?.setImageResource(R.drawable.ic_baseline_arrow_up_36)
            rankedAdapter.set(data.map { SimpleEpisodeItem(it, activityContext.isTablet()) })
        } else {
            findViewById<ImageView>(R.id.ranked_carousel_ic)?.setImageResource(R.drawable.ic_baseline_arrow_down_36)
            rankedAdapter.set(data.subList(0, data.size.coerceAtMost(3)).map {
                SimpleEpisodeItem(it, activityContext.isTablet())
            })
        }
    } else {
        findViewById<View>(R.id.ranked_carousels)?.hide()
    }
    findViewById<MotionLayout>(R.id.main)?.updateProgress()
}

/**
 * Runs once per second while playing. Each milestone check passes the current position and a
 * threshold to isRepeatEvent, which decides whether to log. The thresholds are 5 and 10 minutes
 * and 25, 50 and 75 percent of the duration, so for a 40-minute episode (2,400,000 ms) the quarter
 * mark is 600,000 ms. With no player the checks are skipped, but the next run is still scheduled.
 */
fun EpisodeDetailsFragment.reportPlaybackMilestones() {
    updateTimeBar()
    playerView?.player?.let {
        if (it.currentPosition.isRepeatEvent(TimeUnit.MINUTES.toMillis(5L))) {
            it.logEpisodeEvent("play_passed_five_min", episodeView)
        }
        if (it.currentPosition.isRepeatEvent(TimeUnit.MINUTES.toMillis(10L))) {
            it.logEpisodeEvent("play_passed_ten_min", episodeView)
        }

        if (it.currentPosition.isRepeatEvent((it.duration * 0.25).toLong())) {
            it.logEpisodeEvent("play_video_quarter", episodeView)
            // KARTE log
            it.sendEpisodeVideoPlay("play_program", episodeView.id, "KARTE_VIDEO_PLAY_QUARTER")
        }

        if (it.currentPosition.isRepeatEvent((it.duration * 0.5).toLong())) {
            it.logEpisodeEvent("play_video_half", episodeView)
            // KARTE log
            it.sendEpisodeVideoPlay("play_program", episodeView.id, "KARTE_VIDEO_PLAY_HALF")
        }

        if (it.currentPosition.isRepeatEvent((it.duration * 0.75).toLong())) {
            it.logEpisodeEvent("play_video_almostly", episodeView)
            // KARTE log
            it.sendEpisodeVideoPlay("play_program", episodeView.id, "KARTE_VIDEO_PLAY_ALMOSTLY")
        }
    }
    // Check again in one second
    handler.removeCallbacks(progressRunnable)
    // Removing the callback first keeps at most one copy of progressRunnable queued on handler.
    handler.postDelayed(progressRunnable, 1000L)
}


/**
 * Same collapse rule as bindLineupList, except that phones get EpisodeItem2 and tablets get
 * EpisodeStatusItem without the extra flag.
 */
fun EpisodeDetailsFragment.bindRelatedList(data: List<EpisodeDetail>) {
    if (isRelatedExpanded) {
        findViewById<TextView>(R.id.related_more)?.hide()
        findViewById<ImageView>(R.id.related_ic)?.setImageResource(R.drawable.ic_baseline_arrow_up_36)
        relatedAdapter.set(
            data.map { if (activityContext.isTablet()) EpisodeStatusItem(it) else EpisodeItem2(it) }
        )
    } else {
        findViewById<ImageView>(R.id.related_ic)?.setImageResource(R.drawable.ic_baseline_arrow_down_36)
        relatedAdapter.set(
            data.subList(0, data.size.coerceAtMost(3)).map {
                if (activityContext.isTablet()) EpisodeStatusItem(it) else EpisodeItem2(it)
            }
        )
    }
}

/**
 * The related section starts hidden until data arrives. Nested scrolling is off, so the scrolling
 * parent handles the scroll, and setHasFixedSize(false) lets the height follow the item count.
 */
fun EpisodeDetailsFragment.setupRelatedRecycler() {
    findViewById<View>(R.id.relateds)?.hide()
    findViewById<RecyclerView>(R.id.related)?.isNestedScrollingEnabled = false
    findViewById<RecyclerView>(R.id.related)?.setHasFixedSize(false)

    if (activityContext.isTablet()) {
        findViewById<RecyclerView>(R.id.related)?.layoutManager = GridLayoutManager(activityContext, 3)
    }

    findViewById<RecyclerView>(R.id.related)?.apply {
        adapter = FastAdapter.with(relatedAdapter).apply {
            addEventHook(object : ClickEventHook<GenericItem>() {
                private var lastClickTime = 0L

                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? = viewHolder.itemView

                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    return when (viewHolder) {
                        is EpisodeItem2.EpisodeHolder -> listOf<View>(
                            viewHolder.itemView.rootView,
                            viewHolder.itemView.findViewById(R.id.favorite_item)
                        )
                        else -> super.onBindMany(viewHolder)
                    }
                }

                // Same 1.5-second throttle as the lineup, with its own lastClickTime. Unlike the
                // lineup, a tap here does not check whether the episode is already playing and
                // does not set isLoading or the play type.
                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return
                    lastClickTime = SystemClock.elapsedRealtime()
                    (item as? EpisodeItem2)?.let {
                        if (v.id == R.id.favorite_item) {
                            getAndroidApplication().downloadUtil.startDownload(activityContext, EpisodeView().bindEpisodeDetail(it.episode)) {
                                showMessage(getString(R.string.new_movie_title_text))
                            }
                        } else {
                            playEpisodeDetail(it.episode)
                            logEpisodeEvent("tap_recommend_program", EpisodeView().bindEpisodeDetail(it.episode))
                        }
                    }
                }
            })
        }
    }
}

/**
 * Sets up two lists the same way: episode, backed by unrankedAdapter and filled by
 * bindUnrankedCarousel, and episode_ranked, backed by rankedAdapter and filled by
 * bindRankedCarousel. Each click hook keeps its own throttle time, acts only on EpisodeItem2 items
 * and logs no tap event.
 */
fun EpisodeDetailsFragment.setupEpisodeRecyclers() {
    findViewById<View>(R.id.unranked_carousels)?.hide()
    findViewById<RecyclerView>(R.id.episode)?.isNestedScrollingEnabled = false
    findViewById<RecyclerView>(R.id.episode)?.setHasFixedSize(false)

    if (activityContext.isTablet()) {
        findViewById<RecyclerView>(R.id.episode)?.layoutManager = GridLayoutManager(activityContext, 3)
    }

    findViewById<RecyclerView>(R.id.episode)?.apply {
        adapter = FastAdapter.with(unrankedAdapter).apply {
            addEventHook(object : ClickEventHook<GenericItem>() {
                private var lastClickTime = 0L

                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? = viewHolder.itemView

                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    return when (viewHolder) {
                        is EpisodeItem2.EpisodeHolder -> listOf<View>(
                            viewHolder.itemView.rootView,
                            viewHolder.itemView.findViewById(R.id.favorite_item)
                        )
                        else -> super.onBindMany(viewHolder)
                    }
                }

                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return
                    lastClickTime = SystemClock.elapsedRealtime()
                    (item as? EpisodeItem2)?.let {
                        if (v.id == R.id.favorite_item) {
                            getAndroidApplication().downloadUtil.startDownload(activityContext, EpisodeView().bindEpisodeDetail(it.episode)) {
                                showMessage(getString(R.string.new_movie_title_text))
                            }
                        } else {
                            playEpisodeDetail(it.episode)
                        }
                    }
                }
            })
        }
    }

    findViewById<View>(R.id.ranked_carousels)?.hide()
    findViewById<RecyclerView>(R.id.episode_ranked)?.isNestedScrollingEnabled = false
    findViewById<RecyclerView>(R.id.episode_ranked)?.setHasFixedSize(false)

    if (activityContext.isTablet()) {
        findViewById<RecyclerView>(R.id.episode_ranked)?.layoutManager = GridLayoutManager(activityContext, 3)
    }

    findViewById<RecyclerView>(R.id.episode_ranked)?.apply {
        adapter = FastAdapter.with(rankedAdapter).apply {
            addEventHook(object : ClickEventHook<GenericItem>() {
                private var lastClickTime = 0L

                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? = viewHolder.itemView

                override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                    return when (viewHolder) {
                        is EpisodeItem2.EpisodeHolder -> listOf<View>(
                            viewHolder.itemView.rootView,
                            viewHolder.itemView.findViewById(R.id.favorite_item)
                        )
                        else -> super.onBindMany(viewHolder)
                    }
                }

                override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500L) return
                    lastClickTime = SystemClock.elapsedRealtime()
                    (item as? EpisodeItem2)?.let {
                        if (v.id == R.id.favorite_item) {
                            getAndroidApplication().downloadUtil.startDownload(activityContext, EpisodeView().bindEpisodeDetail(it.episode)) {
                                showMessage(getString(R.string.new_movie_title_text))
                            }
                        } else {
                            playEpisodeDetail(it.episode)
                        }
                    }
                }
            })
        }
    }
}

/**
 * Reads the application's current episode, not anything about this view; the view only supplies
 * the context. The cast throws if the application is not an AndroidApplication.
 */
fun View.isFreePlan(): Boolean {
    return (context.applicationContext as AndroidApplication).currentEpisode.liveState == 4
}

/**
 * Same lookup as isFreePlan, returning the current episode's isLive flag. The speed helpers use
 * this result to choose where a speed is saved and read.
 */
fun View.isSubscribed(): Boolean {
    return (context.applicationContext as AndroidApplication).currentEpisode.isLive
}

// The speed helpers above called with the player as first argument.
@JvmName("resetPlaybackSpeedOf")
fun resetPlaybackSpeed(player: Player, view: ImageView?) = player.resetPlaybackSpeed(view)

/**
 * Unlike the Player.applySavedSpeed extension, this restores through applySavedSpeedFromActivity,
 * so a subscribed user without the free plan gets the activity's speed. Its parameter types differ
 * from the extension's, so no JvmName is needed here.
 */
fun applySavedSpeed(player: Player, view: ImageView?, activity: TopListActivity) =
    player.applySavedSpeedFromActivity(view, activity)

/** The speed the button's icon tag stands for. */
fun ImageView.getSpeedFromTag(): Float = getChangeSpeed(this)
