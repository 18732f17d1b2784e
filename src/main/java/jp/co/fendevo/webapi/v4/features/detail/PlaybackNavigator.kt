/*
 * Moves playback to the next or previous item, either when asked or when the player reports that
 * playback has ended. The player shared through `app.playerDescriptionAdapter.episode` is always
 * read through `currentEpisode()`. Play types 1 and 2 follow the episode's `nextEpisodeId` or
 * `prevEpisodeId`. Type 3 requests a lineup list and loads the neighbour of the current id.
 * Use-case results come back through companion functions. A match ends in `refreshPlayerState`,
 * after the shared episode is edited in place. At the end of playback, if auto-continue is not
 * playable, the next item is taken from completed downloads instead.
 */
package jp.co.fendevo.webapi.v4.features.detail

import androidx.media3.common.Player
import androidx.media3.exoplayer.offline.Download
import jp.co.fendevo.webapi.v4.core.exception.Failure
import app.params.EpisodeListLineUpParam
import environment.EnvironmentRegistry
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.core.extension.getAutoDownloadSort
import jp.co.fendevo.webapi.v4.core.extension.getDownloadedEpisode
import jp.co.fendevo.webapi.v4.core.extension.isAutoContinuePlayable
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.logDebug
import jp.co.fendevo.webapi.v4.core.extension.sendEpisodeProgramEvent
import jp.co.fendevo.webapi.v4.core.extension.setAutoPlayNextBackground
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeDetailRequest
import jp.co.fendevo.webapi.v4.core.interactor.GetEpisodeDetailUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetEpisodeLineUpUseCase
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetailEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

/**
 * Keeps no episode state of its own; every lookup goes through the application's description
 * adapter, so the notification, Mux monitoring and this class all see the same episode.
 */
class PlaybackNavigator(
    val app: AndroidApplication,
    private val listEpisodesUseCase: GetEpisodeLineUpUseCase,
    private val episodeDetailUseCase: GetEpisodeDetailUseCase
) {

    /**
     * Read anew on each call, so code that runs after `copyFrom` or `bindEpisodeDetail` sees the
     * updated episode, and the callbacks compare ids against what is playing now.
     */
    private fun currentEpisode(): EpisodeView = app.playerDescriptionAdapter.episode

    /**
     * Exposed only as a property; its callbacks run only once it has been added to a player.
     */
    val playerListener = object : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // 4: playback has ended
            if (playbackState == 4) {
                // Set on every end of playback before a path is chosen, whether or not a next item
                // is later found.
                app.autoNextPending = true
                // When this returns false, the next item comes from locally completed downloads
                // rather than a network request.
                if (isAutoContinuePlayable()) {
                    playNext()
                } else {
                    handlePlaybackEnded(this@PlaybackNavigator)
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                // Sent on every change into the playing state, including resumes after a pause.
                onBackgroundPlay()
            }
        }
    }

    fun onBackgroundPlay() {
        sendEpisodeProgramEvent(
            "play_video_background",
            currentEpisode().id,
            currentEpisode().programName
        )
    }

    /**
     * A play type other than 1, 2 or 3 matches no branch, so nothing is loaded, yet
     * `setAutoPlayNextBackground(true)` still runs.
     */
    fun playNext() {
        when (currentEpisode().episodePlayType) {
            1, 2 -> {
                playNextEpisode()
            }

            3 -> {
                playNextClip()
            }
        }
        setAutoPlayNextBackground(true)
    }

    fun playPrev() {
        when (currentEpisode().episodePlayType) {
            1, 2 -> {
                playPrevEpisode()
            }

            3 -> {
                playPrevClip()
            }
        }
        setAutoPlayNextBackground(true)
    }

    private fun playPrevClip() {
        this.logDebug("playPrevClip: ")
        // Throws IllegalStateException if the environment has no "lup" entry. A missing broadcast
        // date is sent as an empty broadcastDate.
        EnvironmentRegistry.getValues()["lup"] ?: throw IllegalStateException("")
        // Same lineup request as in `playNextClip`; only the callback differs, picking the entry
        // before the current one.
        listEpisodesUseCase(
            EpisodeListLineUpParam(
                mode = "lup",
                episodeId = currentEpisode().id,
                cornerId = currentEpisode().cornerId,
                limit = 999,
                broadcastDate = currentEpisode().broadcastDate ?: ""
            )
        ) {
            onEpisodeListRequest(this, it)
        }
    }

    private fun playPrevEpisode() {
        this.logDebug("playPrevEpisode: ")
        // With no previous id, nothing is requested and the current item stays loaded.
        currentEpisode().prevEpisodeId?.let {
            loadEpisodeDetail(it)
        }
    }

    private fun selectNextEpisode() {
        // Throws `NullPointerException` if the application has no download manager.
        val downloads = app.downloadManager!!.downloadList
        // Orders downloads by startTimeMs, largest first.
        if (downloads.size > 1) downloads.sortWith(EpisodeOrderComparator())
        // Only completed downloads (state 3)
        var completeEpisode = downloads.filter { it.state == 3 }
            .map {
                // The download's last update time becomes the episode's `downloadDate`.
                val episode = getDownloadedEpisode(it)
                episode.downloadDate = it.updateTimeMs
                episode
            }.toMutableList()

        // With "asc", the order is flipped so the smallest startTimeMs comes first.
        if (getAutoDownloadSort() == "asc") completeEpisode = completeEpisode.reversed().toMutableList()
        // Picks the entry after the current one in the chosen order. Example: ids `[7, 5, 3]` with
        // current 5 gives 3. If the current id is last or absent, nothing is changed and no player
        // is rebuilt.
        for ((i, value) in completeEpisode.withIndex()) {
            if (currentEpisode().id == value.id && i < completeEpisode.size - 1) {
                val nextEpisode = completeEpisode[i + 1]
                // Overwrites the shared episode in place, so the notification adapter and
                // monitoring then describe the next episode.
                currentEpisode().copyFrom(nextEpisode)
                refreshPlayerState()
                break
            }
        }
    }

    /**
     * Swapping the arguments gives descending order: startTimeMs = 5 sorts before startTimeMs = 2.
     */
    class EpisodeOrderComparator : Comparator<Download> {
        override fun compare(firstItem: Download, secondItem: Download): Int {
            return compareValues(secondItem.startTimeMs, firstItem.startTimeMs)
        }
    }

    private fun refreshPlayerState() {
        // `getPlayer` gets `true` only when the user is logged in and `downloadUtil` reports the
        // current episode as downloaded; otherwise it gets `false`, even for a downloaded episode.
        if (isLoggedIn() && app.downloadUtil.isDownloaded(currentEpisode())) {
            app.getPlayer(currentEpisode(), true)
        } else {
            app.getPlayer(currentEpisode(), false)
        }
        // Sent after either branch, once the player has been requested.
        app.sendAutoNextEvent()
    }

    private fun loadEpisodeDetail(i: Int) {
        // The result is handled by `onEpisodeDetailRequest` in the companion object.
        episodeDetailUseCase(EpisodeDetailRequest(episodeId = i)) {
            onEpisodeDetailRequest(this, it)
        }
    }

    private fun playNextClip() {
        this.logDebug("playNextClip: ")
        EnvironmentRegistry.getValues()["lup"] ?: throw IllegalStateException("")
        listEpisodesUseCase(
            EpisodeListLineUpParam(
                mode = "lup",
                episodeId = currentEpisode().id,
                cornerId = currentEpisode().cornerId,
                limit = 999,
                broadcastDate = currentEpisode().broadcastDate ?: ""
            )
        ) {
            onNextClipRequest(this, it)
        }
    }

    private fun playNextEpisode() {
        this.logDebug("playNextEpisode: ")
        currentEpisode().nextEpisodeId?.let {
            loadEpisodeDetail(it)
        }
    }

    companion object {
        /**
         * Public entry point to `selectNextEpisode`, which is private in the class; the listener
         * calls it here.
         */
        fun handlePlaybackEnded(navigator: PlaybackNavigator) {
            navigator.selectNextEpisode()
        }

        private fun onEpisodeListRequest(navigator: PlaybackNavigator, it: ResultCallback<EpisodeListEntity>) {
            // A failure goes to `onClipError`; a list goes to `onPrevClipLoaded`.
            it.fold(::onClipError) { entity -> onPrevClipLoaded(navigator, entity) }
        }

        private fun onClipError(it: Failure) {
        }

        private fun onPrevClipLoaded(navigator: PlaybackNavigator, it: EpisodeListEntity) {
            val episodes = it.episodes!!
            // Example: ids `[10, 20, 30]` with current 20 gives index 1, so 10 is loaded. A
            // current id at index 0 or not in the list loads nothing.
            val currentIndex = episodes.withIndex().find {
                it.value.episodeId == navigator.currentEpisode().id
            }?.index
            if (currentIndex != null &&
                currentIndex - 1 >= 0
            ) {
                val prevId = episodes[currentIndex - 1].episodeId
                navigator.loadEpisodeDetail(prevId)
            }
        }

        private fun onEpisodeDetailRequest(navigator: PlaybackNavigator, it: ResultCallback<EpisodeDetailEntity>) {
            it.fold(::onDetailError) { entity -> onEpisodeDetailLoaded(navigator, entity) }
        }

        private fun onDetailError(it: Failure) {
        }

        /**
         * If the response has no episodes, the shared episode stays as it was, but the player is
         * still rebuilt and the auto-next event is sent.
         */
        private fun onEpisodeDetailLoaded(navigator: PlaybackNavigator, episode: EpisodeDetailEntity) {
            episode.episodes?.let { detail ->
                navigator.currentEpisode().bindEpisodeDetail(detail)
            }
            navigator.refreshPlayerState()
        }

        private fun onNextClipRequest(navigator: PlaybackNavigator, it: ResultCallback<EpisodeListEntity>) {
            it.fold(::onNextClipError) { entity -> onNextClipLoaded(navigator, entity) }
        }

        private fun onNextClipError(it: Failure) {
        }

        private fun onNextClipLoaded(navigator: PlaybackNavigator, it: EpisodeListEntity) {
            val episodes = it.episodes!!
            // Example: ids `[10, 20, 30]` with current 10 loads 20. With current 30, index 2 plus
            // 1 is not below 3, so nothing is loaded.
            val currentIndex = episodes.withIndex().find {
                it.value.episodeId == navigator.currentEpisode().id
            }?.index
            if (currentIndex != null &&
                currentIndex > -1 &&
                currentIndex + 1 < episodes.size
            ) {
                val nextId = episodes[currentIndex + 1].episodeId
                navigator.loadEpisodeDetail(nextId)
            }
        }
    }
}
