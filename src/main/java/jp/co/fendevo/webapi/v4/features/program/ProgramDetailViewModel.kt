/*
 * Loads a program's episode lists, carousel, event list, banner and premium page or list through
 * the injected use cases, and publishes each result to a one-shot observable field that the screen
 * watches. Every load sends failures to handleFailure and sets fields only on success. Three
 * loaders and the follow toggle share follow2, which holds the current follow flag. toggleFollow
 * reads that flag to choose its request, so if no loader has set follow2 yet, the toggle treats
 * the program as not followed.
 */
package jp.co.fendevo.webapi.v4.features.program

import app.params.EpisodeListEventParam
import app.params.EpisodeListParam
import app.params.PremiumListParam
import app.ui.BaseViewModel
import app.ui.SingleLiveEvent
import jp.co.fendevo.webapi.v4.core.extension.logFollowEvent
import jp.co.fendevo.webapi.v4.core.extension.sendFollowEvent
import jp.co.fendevo.webapi.v4.core.interactor.AccountByRequestUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeSummaryUseCase
import jp.co.fendevo.webapi.v4.core.interactor.FollowRequest
import jp.co.fendevo.webapi.v4.core.interactor.GetPremiumListUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetPremiumPageUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramListCarouselEpisodeUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramListEpisodeEventUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramListEpisodeUseCase
import jp.co.fendevo.webapi.v4.core.interactor.UseCase
import jp.co.fendevo.webapi.v4.core.model.CarouselListEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEventEntity
import jp.co.fendevo.webapi.v4.core.model.FollowEntity
import jp.co.fendevo.webapi.v4.core.model.MosateBannerEntity
import jp.co.fendevo.webapi.v4.core.model.PickupDetailEntity
import jp.co.fendevo.webapi.v4.core.model.PremiumListEntity
import jp.co.fendevo.webapi.v4.core.model.PremiumPageEntity

class ProgramDetailViewModel(
    private val getProgramListEpisode: GetProgramListEpisodeUseCase,
    private val getProgramListCarouselEpisode: GetProgramListCarouselEpisodeUseCase,
    private val getProgramListEpisodeEvent: GetProgramListEpisodeEventUseCase,
    private val getPremiumPage: GetPremiumPageUseCase,
    private val getPremiumList: GetPremiumListUseCase,
    private val postFollow: AccountByRequestUseCase,
    private val getMosateBanner: EpisodeSummaryUseCase,
) : BaseViewModel() {

    val episodeList = SingleLiveEvent<EpisodeListEntity>()
    val carouselEpisodeList = SingleLiveEvent<CarouselListEntity>()
    val episodeListEvent = SingleLiveEvent<EpisodeListEventEntity>()
    val premiumPage = SingleLiveEvent<PremiumPageEntity>()
    val premiumList = SingleLiveEvent<PremiumListEntity>()
    /**
     * Holds the follow flag, where 1 means followed. toggleFollow treats any other value,
     * including null before a load, as not followed.
     */
    val follow2 = SingleLiveEvent<Int>()
    val pickupList = SingleLiveEvent<List<PickupDetailEntity>>()
    val mosateBanner = SingleLiveEvent<MosateBannerEntity>()
    var sortOrder: String = "desc"

    /**
     * Sends the same request as loadEpisodeListProgram but leaves follow2 untouched.
     */
    fun loadEpisodeListOriginal(episodeListParam: EpisodeListParam) {
        getProgramListEpisode.invoke(episodeListParam) {
            it.fold(::handleFailure) {
                episodeList.value = it
            }
        }
    }

    // Also publishes the program's follow state
    fun loadEpisodeListProgram(episodeListParam: EpisodeListParam) {
        // The episode response carries the flag as program.follow.
        getProgramListEpisode.invoke(episodeListParam) {
            it.fold(::handleFailure) {
                episodeList.value = it
                follow2.value = it.program.follow
            }
        }
    }

    /**
     * Uses the same parameter type as the episode loaders but a separate use case, and its result
     * goes only to carouselEpisodeList.
     */
    fun loadCarouselEpisodeList(episodeListParam: EpisodeListParam) {
        getProgramListCarouselEpisode.invoke(episodeListParam) {
            it.fold(::handleFailure) {
                carouselEpisodeList.value = it
            }
        }
    }

    fun loadEpisodeListEvent(episodeListParam: EpisodeListEventParam) {
        getProgramListEpisodeEvent.invoke(episodeListParam) {
            it.fold(::handleFailure) {
                episodeListEvent.value = it
            }
        }
    }

    fun loadMosateBanner() {
        // The banner request needs no input, so it sends UseCase.EmptyParams.
        getMosateBanner.invoke(UseCase.EmptyParams()) {
            it.fold(::handleFailure) {
                mosateBanner.value = it
            }
        }
    }

    fun loadPremiumPage(episodeListParam: EpisodeListParam) {
        getPremiumPage.invoke(episodeListParam) {
            it.fold(::handleFailure) {
                premiumPage.value = it
                // Premium responses carry the flag as contentData.followFlg, so follow2 reflects
                // whichever load finished last.
                follow2.value = it.contentData.followFlg
            }
        }
    }

    fun loadPremiumList(premiumListParam: PremiumListParam) {
        getPremiumList.invoke(premiumListParam) {
            it.fold(::handleFailure) {
                // pickupList is set only when entity.pickup is non-null. A response without
                // pickups leaves pickupList untouched, while premiumList and follow2 are still
                // updated.
                it.entity.pickup?.let {
                    pickupList.value = it
                }
                premiumList.value = it
                follow2.value = it.contentData.followFlg
            }
        }
    }

    // Sends follow or unfollow depending on the current state and flips it on success
    fun toggleFollow(type: String, programId: Int, programName: String, action: (FollowEntity) -> Unit) {
        // The action is chosen from follow2 before the request is sent. For example, follow2 = 1
        // gives "unfollow", and 0 or null gives "follow". Both analytics helpers fire here, before
        // the server answers, so they record the attempt whatever the outcome.
        val value = if (follow2.value == 1) {
            logFollowEvent("unfollow", programId, programName)
            sendFollowEvent("unfollow", programId.toString(), programName)
            "unfollow"
        } else {
            logFollowEvent("follow", programId, programName)
            sendFollowEvent("follow", programId.toString(), programName)
            "follow"
        }
        postFollow.invoke(
            FollowRequest(
                type = type,
                targetId = programId.toString(),
                userId = value
            )
        ) {
            // A response whose status is not 200 is handed to the caller's action, and the flag is
            // kept. On 200 the flag flips, so 1 becomes 0 and anything else becomes 1. Failures go
            // to handleFailure and skip both paths.
            it.fold(::handleFailure) {
                if (it.status != 200) {
                    action(it)
                } else {
                    follow2.value = if (follow2.value == 1) 0 else 1
                }
            }
        }
    }
}
