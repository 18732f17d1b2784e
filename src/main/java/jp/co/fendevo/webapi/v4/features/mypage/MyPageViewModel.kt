/*
 * Backs a my-page screen. It loads follow, history and my-list episodes through injected use
 * cases, posts my-list changes and unfollow requests, and builds a combined download list. Each
 * use case takes an argument and a callback whose result is folded into a failure branch
 * (handleFailure) and a success branch. On success, a load shows a user status dialog when view is
 * set, then merges the new page with earlier results unless sortId is 1, and publishes the list to
 * a SingleLiveEvent. Results from earlier loads are kept in those events and read back on the next
 * page.
 */
package jp.co.fendevo.webapi.v4.features.mypage

import app.download.db.DownloadFileDao

import app.ui.BaseActivity
import app.ui.BaseViewModel
import app.ui.SingleLiveEvent

import androidx.media3.exoplayer.offline.Download

import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.core.extension.getDownloadedEpisode
import jp.co.fendevo.webapi.v4.core.extension.sha256OfObject
import jp.co.fendevo.webapi.v4.core.extension.showUserStatusDialog
import jp.co.fendevo.webapi.v4.core.interactor.AccountByKeyUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountByRequestUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountDetailUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountRemoveUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountSettingsUseCase
import jp.co.fendevo.webapi.v4.core.interactor.FollowRequest
import jp.co.fendevo.webapi.v4.core.interactor.PostMyListParam
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.FollowEntity
import jp.co.fendevo.webapi.v4.core.model.FollowListEntity
import jp.co.fendevo.webapi.v4.core.model.PostMyListEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

class MyPageViewModel(
    private val app: AndroidApplication,
    private val getFollowList: AccountRemoveUseCase,
    private val getHistoryList: AccountDetailUseCase,
    private val getMyList: AccountSettingsUseCase,
    private val postMyList: AccountByKeyUseCase,
    private val postFollow: AccountByRequestUseCase
) : BaseViewModel() {

    /**
     * Published by buildDownloadList: sorted newest first, or reversed when the app sort order is
     * "asc".
     */
    val downloadList = SingleLiveEvent<MutableList<EpisodeView>>()
    /**
     * Holds the accumulated follow entity, whose list is read back by loadFollowList before the
     * next page is appended.
     */
    val followList = SingleLiveEvent<FollowListEntity>()
    val historyList = SingleLiveEvent<List<EpisodeDetail>>()
    val myList = SingleLiveEvent<List<EpisodeDetail>>()
    val postMyListResult = SingleLiveEvent<PostMyListEntity>()

    /**
     * Must be assigned by the host activity for status dialogs to appear; when it is null, loads
     * still publish their results.
     */
    var view: BaseActivity? = null

    private fun handlePostMyList(entity: PostMyListEntity) {
        postMyListResult.value = entity
    }

    /**
     * Sorts the caller's list in place, so the caller sees the new order. Start times 100, 300 and
     * 200 become 300, 200, 100.
     */
    fun buildDownloadList(allDownloads: MutableList<Download>) {
        // (1) sort downloads in descending order
        if (allDownloads.size > 1) {
            // DownloadComparator orders by start time, largest first. Lists of zero or one entry
            // need no sort.
            allDownloads.sortWith(DownloadComparator())
        }

        // (2) drop downloads in state 5 and map the rest to EpisodeView
        val vDownLoadList = allDownloads.filter { it.state != 5 }
            .map { de ->
                val view = getDownloadedEpisode(de)
                // The download start time becomes the date shown for the episode.
                view.downloadDate = de.startTimeMs
                view
            }
            .toMutableList()

        // (3) merge v3 files
        val dao = DownloadFileDao(app)
        // Each row is read as a map from column name to string value.
        val fileList = dao.queryByTxid(dao.sha256OfObject())
        if (fileList.isNotEmpty()) {
            val list = fileList.map {
                EpisodeView().apply {
                    // A row without an episode id throws and aborts the whole build, so
                    // downloadList is not updated. Missing program id, sponsored or play type
                    // values default to 0.
                    id = (it["_episode_id"] ?: throw IllegalStateException("")).toInt()
                    episodeName = it["_episode_name"]
                    programId = (it["_program_id"] ?: "0").toInt()
                    programName = it["_program_name"]
                    metadata = it["_header"]
                    formatPlayTime = it["_play_time"]
                    broadcastDate = it["_broadcast_date"]
                    broadcastWeek = it["_broadcast_week"]
                    broadcastTime = it["_broadcast_time"]
                    paidFlag = it["_paid_Flag"]
                    sponsored = (it["_sponsored_Flag"] ?: "0").toInt()
                    episodePlayType = (it["_episode_play_type"] ?: "0").toInt()
                    // A value of -1 marks an expired entry and keeps its thumbnail URL. Any other
                    // value, or a missing column, marks a v3 download.
                    if (it["_download_complete"]?.toInt() == -1) {
                        isDownloadExpired = true
                        thumbnailUrl = it["_thumbnail_url"]
                    } else {
                        isDownloadV3 = true
                    }
                }
            }
            // These rows are appended after the sorted downloads and are not ordered by date among
            // them.
            vDownLoadList.addAll(list)
        }

        // (4) set dsc/asc for UI
        val finalList = if (app.sortOrder == "asc") {
            // The reversal covers the merged list, so in "asc" order the v3 rows come first.
            vDownLoadList.reversed().toMutableList()
        } else vDownLoadList

        // (5) notify to view
        this.downloadList.value = finalList
    }

    class DownloadComparator : Comparator<Download> {
        override fun compare(a: Download, b: Download): Int {
            // b is compared against a to reverse the natural order, so a later start time comes
            // first.
            return compareValues(b.startTimeMs, a.startTimeMs)
        }
    }

    /**
     * A sortId of 1 starts a fresh list. Any other value appends the page: 10 earlier items plus 5
     * new ones publish 15.
     */
    fun loadFollowList(sortId: Int) {
        getFollowList(sortId) { result ->
            result.fold(
                { handleFailure(it) },
                { entity ->
                    view?.let {
                        it.showUserStatusDialog(entity.status, entity.available, view!!.navigator)
                    }

                    val list = arrayListOf<EpisodeDetail>()

                    if (sortId != 1) {
                        followList.value?.list?.let { prevList -> list.addAll(prevList) }
                    }

                    entity.list?.let { list.addAll(it) }

                    // The entity's list is replaced with the merged list so the next page can
                    // extend it.
                    entity.list = list

                    followList.value = entity
                }
            )
        }
    }

    fun loadHistoryList(sortId: Int) {
        getHistoryList(sortId) { res ->
            res.fold(
                { handleFailure(it) },
                { entity ->
                    view?.let {
                        // History always passes true for the availability flag, unlike the other
                        // loads.
                        it.showUserStatusDialog(entity.status, true, view!!.navigator)
                    }

                    val list = arrayListOf<EpisodeDetail>()

                    if (sortId != 1) {
                        historyList.value?.let { list.addAll(it) }
                    }

                    entity.list?.let { list.addAll(it) }

                    historyList.value = list
                }
            )
        }
    }

    fun loadMyLists(sortId: Int) {
        getMyList(sortId) { result ->
            result.fold(
                { handleFailure(it) },
                { entity ->
                    view?.let {
                        it.showUserStatusDialog(entity.status, entity.available, view!!.navigator)
                    }

                    val list = arrayListOf<EpisodeDetail>()

                    if (sortId != 1) {
                        myList.value?.let { list.addAll(it) }
                    }

                    // My lists take their episodes from episodeList rather than list.
                    entity.episodeList?.let { list.addAll(it) }

                    myList.value = list
                }
            )
        }
    }

    fun postMyList(postMyListParam: PostMyListParam) {
        postMyList(postMyListParam) { result ->
            result.fold(
                { handleFailure(it) },
                { handlePostMyList(it) }
            )
        }
    }

    /**
     * The done callback runs only when the response status is 200, and fail runs for any other
     * status. A failed call goes to handleFailure, and neither callback runs.
     */
    fun postUnFollow(type: String, id: String, done: (FollowEntity) -> Unit, fail: (FollowEntity) -> Unit) {
        postFollow(FollowRequest(type, id, "unfollow")) { result ->
            result.fold(
                { handleFailure(it) },
                {
                    if (it.status == 200) {
                        done(it)
                    } else {
                        fail(it)
                    }
                }
            )
        }
    }

}
