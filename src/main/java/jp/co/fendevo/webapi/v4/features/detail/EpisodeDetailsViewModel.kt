/*
 * Holds the state and loading logic behind an episode detail screen with a player. Each load
 * method runs a use case with a callback and folds its result. Successes are written into
 * observable event fields for the screen to read. Failures are dropped, passed to handleFailure,
 * or handed to a callback the caller supplies. The detail load guards itself with a busy flag
 * stored on the application object. A nested broadcast receiver runs a caller's function when
 * audio output is about to become noisy, and it is registered and unregistered through a context.
 */
package jp.co.fendevo.webapi.v4.features.detail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import app.ui.BaseViewModel
import app.ui.SingleLiveEvent
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.logErrorMessage
import jp.co.fendevo.webapi.v4.core.interactor.AccountByKeyUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountByRequestUseCase
import jp.co.fendevo.webapi.v4.core.interactor.CheckDownloadableUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeDetailRequest
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeFetchUseCase
import jp.co.fendevo.webapi.v4.core.interactor.FollowRequest
import jp.co.fendevo.webapi.v4.core.interactor.GetEpisodeDetailUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetEpisodeLineUpUseCase
import jp.co.fendevo.webapi.v4.core.interactor.PostMyListParam
import jp.co.fendevo.webapi.v4.core.interactor.UseCase
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetailEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.core.model.FollowEntity
import jp.co.fendevo.webapi.v4.core.model.PostMyListEntity
import jp.co.fendevo.webapi.v4.core.model.TopCarousel
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.params.EpisodeListLineUpParam

class EpisodeDetailsViewModel(
    private val application: AndroidApplication,
    private val checkDownloadable: CheckDownloadableUseCase,
    private val getListEpisodeLineUp: GetEpisodeLineUpUseCase,
    private val getEpisodeDetail: GetEpisodeDetailUseCase,
    private val getCarouselForEpisodeDetail: EpisodeFetchUseCase,
    private val postMyList: AccountByKeyUseCase,
    private val postFollow: AccountByRequestUseCase
) : BaseViewModel() {

    var isLoading = false
    var trackGroups: ArrayList<Pair<TrackGroup, Int>>? = null
    var trackSelector: DefaultTrackSelector? = null
    /** The live player's track list (label, group) as its quality sheet reads it. */
    var lineUp: ArrayList<Pair<String, TrackGroup>>? = null
    /** Whether the live player sits at the live edge (its time-shift controls set it). */
    var isLiveEdge = false
    
    /**
     * The episode is read from the adapter on first access and then cached, so a later change to
     * the adapter's episode reference is not seen here; toggleFollow reads followFlg from this
     * cached value.
     */
    val episodeView: EpisodeView by lazy {
        application.playerDescriptionAdapter.episode
    }
    
    var isPlayable = true
    var isInMyList = true
    var isFollowed = true
    /** Whether the player controller was fully visible at the last pause. */
    var controllerVisible = false
    /** When set, binding a non-playable episode switches the player mode or alerts offline. */
    var checkPaidVideo = true
    /** True until the loaded episode starts playing for the first time. */
    var isFirstPlay = true
    /**
     * Can be read from outside but set only inside this class; it starts at normal speed, 1.0.
     */
    var playbackSpeed = 1.0f
        private set
    
    /**
     * Each load method below writes its successful result into one of these events, which the
     * screen observes.
     */
    val episodeListData = SingleLiveEvent<EpisodeListEntity>()
    val relatedEpisodesData = SingleLiveEvent<EpisodeListEntity>()
    val episodeDetailData = SingleLiveEvent<EpisodeDetailEntity>()
    val carouselData = SingleLiveEvent<List<TopCarousel.Data>>()
    val myListData = SingleLiveEvent<PostMyListEntity>()

    /**
     * Carousel failures are ignored, so the carousel simply stays empty; on success only the
     * topData list is published.
     */
    fun loadCarousel() {
        getCarouselForEpisodeDetail(UseCase.EmptyParams()) { result ->
            result.fold(::ignoreCarouselFailure, ::applyCarousel)
        }
    }

    private fun ignoreCarouselFailure(failure: Failure) = Unit

    private fun applyCarousel(entity: TopCarousel) {
        carouselData.value = entity.topData
    }

    /** A newly loaded episode counts its next start as the first play. */
    fun onEpisodeLoaded() {
        isFirstPlay = true
    }

    /**
     * For example, if this is called twice before the first result arrives, the second call finds
     * the flag set, logs, and returns without a request. Because the flag sits on the application
     * object, it is shared with any other code that reads it.
     */
    fun loadEpisodeDetail(id: Int) {
        // Skip when a detail request is already in progress
        if (application.isInterrupted) {
            logErrorMessage(this, "Duplicate loadEpisodeDetail $id")
            return
        }
        application.isInterrupted = true
        getEpisodeDetail(EpisodeDetailRequest(id)) { result ->
            result.fold(::handleEpisodeDetailFailure, ::applyEpisodeDetail)
        }
    }

    /**
     * Both outcomes must clear the flag. If either one left it set, every later detail load would
     * be refused.
     */
    private fun handleEpisodeDetailFailure(failure: Failure) {
        application.isInterrupted = false
        handleFailure(failure)
    }

    private fun applyEpisodeDetail(episodeDetail: EpisodeDetailEntity) {
        application.isInterrupted = false
        episodeDetailData.value = episodeDetail
    }

    /**
     * The failure value is discarded and only the caller's fail callback runs, so the caller
     * cannot tell which failure happened.
     */
    fun loadEpisodeList(param: EpisodeListLineUpParam, fail: () -> Unit) {
        getListEpisodeLineUp(param) { result ->
            result.fold({ fail() }, ::applyEpisodeList)
        }
    }

    private fun applyEpisodeList(episodeListEntity: EpisodeListEntity) {
        episodeListData.value = episodeListEntity
    }

    /**
     * Uses the same use case as loadEpisodeList, but publishes to a separate event and ignores
     * failures. This keeps the related list apart from the main line-up.
     */
    fun loadRelatedEpisodes(params: EpisodeListLineUpParam) {
        getListEpisodeLineUp(params) { result ->
            result.fold(::ignoreRelatedFailure, ::applyRelatedList)
        }
    }

    private fun ignoreRelatedFailure(failure: Failure) = Unit

    private fun applyRelatedList(entity: EpisodeListEntity) {
        relatedEpisodesData.value = entity
    }

    fun toggleFollow(
        type: String,
        id: String,
        done: (entity: FollowEntity) -> Unit,
        action: (entity: FollowEntity) -> Unit
    ) {
        // A followFlg of 1 sends "unfollow", and any other value sends "follow". A response with
        // status 200 goes to done, any other status goes to action, and a failed request goes to
        // handleFailure.
        val keyword = if (episodeView.followFlg == 1) "unfollow" else "follow"
        postFollow(FollowRequest(type, id, keyword)) { result ->
            result.fold(::handleFailure) { entity ->
                if (entity.status == 200) done(entity) else action(entity)
            }
        }
    }

    fun postMyList(postMyListParam: PostMyListParam) {
        postMyList(postMyListParam) { result ->
            result.fold(::handleFailure, ::handlePostMyList)
        }
    }

    private fun handlePostMyList(entity: PostMyListEntity) {
        myListData.value = entity
    }

    private var noisyReceiver: AudioNoisyReceiver? = null

    /**
     * An existing receiver is reused, so a function passed on a later call is ignored until
     * unregisterNoisyReceiver clears it. Each call still registers again.
     */
    fun registerNoisyReceiver(context: Context, function: () -> Unit) {
        if (noisyReceiver == null) {
            noisyReceiver = AudioNoisyReceiver(function)
        }
        context.registerReceiver(
            noisyReceiver,
            IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        )
    }

    /**
     * This must follow a registration, because Android's unregisterReceiver throws when the
     * receiver is not registered. Clearing the field lets the next registration build a receiver
     * around a new function.
     */
    fun unregisterNoisyReceiver(context: Context) {
        context.unregisterReceiver(noisyReceiver)
        noisyReceiver = null
    }

    class AudioNoisyReceiver(private val onDisconnected: () -> Unit) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // The action is checked again even though the filter already limits delivery to this
            // action.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                onDisconnected()
            }
        }
    }

    /**
     * Only defers to the base class; the noisy receiver is released through
     * unregisterNoisyReceiver.
     */
    override fun onCleared() {
        super.onCleared()
    }
}
