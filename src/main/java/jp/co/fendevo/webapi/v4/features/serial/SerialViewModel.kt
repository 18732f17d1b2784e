/*
 * Loads paged serial lists, serial details and caster details, and posts follow or unfollow
 * requests, publishing results through single-fire live events. Each public method hands a use
 * case a callback that folds the result into handleFailure or a matching onXLoaded method, which
 * writes an event. followStatus is shared state: detail loads set it, postFollow reads it to pick
 * the action, and a successful post flips it, so a detail load should come before postFollow.
 */
package jp.co.fendevo.webapi.v4.features.serial

import jp.co.fendevo.webapi.v4.core.exception.EmptyListError
import app.params.CasterDetailParam
import app.params.SerialParam
import app.ui.BaseViewModel
import app.ui.SingleLiveEvent
import jp.co.fendevo.webapi.v4.core.extension.logProgramSeriesEvent
import jp.co.fendevo.webapi.v4.core.extension.sendProgramInfo
import jp.co.fendevo.webapi.v4.core.interactor.AccountByRequestUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeAddUseCase
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByIdUseCase2
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeRegisterUseCase
import jp.co.fendevo.webapi.v4.core.interactor.FollowRequest
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback
import jp.co.fendevo.webapi.v4.core.model.CasterDetailEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.FollowEntity
import jp.co.fendevo.webapi.v4.core.model.SerialDetailEntity
import jp.co.fendevo.webapi.v4.core.model.SerialEntity

class SerialViewModel(
    private val casterDetail: EpisodeAddUseCase,
    private val serialList: EpisodeByIdUseCase2,
    private val serialDetail: EpisodeRegisterUseCase,
    private val postFollow: AccountByRequestUseCase

) : BaseViewModel() {
    /**
     * A value of 1 means followed; any other value, including null, makes postFollow send a follow
     * rather than an unfollow.
     */
    val followStatus = SingleLiveEvent<Int?>()
    val episodes = SingleLiveEvent<ArrayList<SerialEntity.Serial>>()
    val serialDetailData = SingleLiveEvent<SerialDetailEntity>()
    val casterDetailData = SingleLiveEvent<CasterDetailEntity>()
    var page = 1


    fun getSerial(page: Int) =
        serialList(page) { requestSerial(page, it) }

    private fun requestSerial(page: Int, it: ResultCallback<List<SerialEntity.Serial>>) = it.fold(
        ::handleFailure
    )
    { onSerialLoaded(page, it) }

    /**
     * Page 1, or no earlier value, starts a new list; later pages append to the list already
     * published. For example, 10 loaded items plus 10 from page 2 gives 20. An empty page reports
     * EmptyListError and still republishes the list.
     */
    private fun onSerialLoaded(page: Int, it: List<SerialEntity.Serial>) {
        if (it.isEmpty()) handleFailure(EmptyListError())
        // For later pages this reuses the same ArrayList instance held by episodes, then reassigns
        // it so observers fire.
        val list = (if (episodes.value == null || page == 1) ArrayList<SerialEntity.Serial>() else episodes.value) as ArrayList
        list.addAll(it)
        episodes.value = list
    }

    fun getSerialDetail(serialDetailParam: SerialParam) =
        serialDetail(serialDetailParam) { requestSerialDetail(it) }

    private fun requestSerialDetail(it: ResultCallback<SerialDetailEntity>) = it.fold(
        ::handleFailure
    )
    { onSerialDetailLoaded(it) }

    private fun onSerialDetailLoaded(it: SerialDetailEntity) {
        serialDetailData.value = it
        // A null bannerData leaves followStatus null, so the next postFollow sends a follow.
        followStatus.value = it.bannerData?.follow
    }

    /**
     * The current followStatus decides the action. Analytics use series fields when type is
     * "serial" and author fields for any other type. The caller's action runs only when the server
     * answers with a non-200 status.
     */
    fun postFollow(type: String, id: Int, name: String, action: (it: FollowEntity) -> Unit) {
        val followAction = if (followStatus.value == 1) {
            if (type == "serial") {
                logProgramSeriesEvent(event = "unfollow", seriesId = id, seriesName = name)
                sendProgramInfo(
                    event = "unfollow",
                    series_id = id.toString(),
                    series = name
                )
            } else {
                logProgramSeriesEvent(
                    event = "unfollow",
                    authorId = id,
                    authorName = name
                )
                sendProgramInfo(
                    event = "unfollow",
                    author_id = id.toString(),
                    author = name
                )
            }
            "unfollow"
        } else {
            if (type == "serial") {
                logProgramSeriesEvent(event = "follow", seriesId = id, seriesName = name)
                sendProgramInfo(
                    event = "follow",
                    series_id = id.toString(),
                    series = name
                )
            } else {
                logProgramSeriesEvent(
                    event = "follow",
                    authorId = id,
                    authorName = name
                )
                sendProgramInfo(
                    event = "follow",
                    author_id = id.toString(),
                    author = name
                )
            }
            "follow"
        }
        postFollow(
            FollowRequest(type, id.toString(), followAction)
        ) { requestPostFollow(action, it) }
    }

    private fun requestPostFollow(action: (it: FollowEntity) -> Unit, it: ResultCallback<FollowEntity>) = it.fold(
        ::handleFailure
    )
    { onFollowPosted(action, it) }

    private fun onFollowPosted(action: (it: FollowEntity) -> Unit, it: FollowEntity) {
        if (it.status == 200) {
            // Toggled locally rather than read from the response: 1 becomes 0, while 0 or null
            // becomes 1.
            followStatus.value = if (followStatus.value == 1) 0 else 1
        } else {
            // On a non-200 status followStatus is left unchanged.
            action(it)
        }
    }

    fun getCasterDetail(casterDetailParam: CasterDetailParam) =
        casterDetail(casterDetailParam) { requestCasterDetail(casterDetailParam, it) }

    private fun requestCasterDetail(
        casterDetailParam: CasterDetailParam,
        it: ResultCallback<CasterDetailEntity>
    ) = it.fold(
        ::handleFailure
    )
    { onCasterDetailLoaded(casterDetailParam, it) }

    private fun onCasterDetailLoaded(
        casterDetailParam: CasterDetailParam,
        it: CasterDetailEntity
    ) {
        // Collects cached episodes first, then new ones. On page 3, 20 cached plus 10 received
        // gives 30.
        val newLink: ArrayList<EpisodeDetail> = ArrayList()

        // Keep the episodes already loaded when a later page is fetched
        if (casterDetailParam.page != 1) {
            casterDetailData.value?.casterDetail?.episodeList?.let { list -> newLink.addAll(list) }
        }

        if (it.casterDetail != null) {
            it.casterDetail?.let { caster ->
                caster.episodeList?.let { list -> newLink.addAll(list) }
                // If the response has no episode list, the entity still gets the cached episodes,
                // or an empty list on page 1.
                caster.episodeList = newLink
            }
        }



        // Published even when casterDetail is null.
        it.let { i ->
            casterDetailData.value = i
        }
        // A null casterDetail keeps the earlier follow state instead of clearing it.
        if (it.casterDetail != null) {
            followStatus.value = it.casterDetail?.follow
        }
    }


}
