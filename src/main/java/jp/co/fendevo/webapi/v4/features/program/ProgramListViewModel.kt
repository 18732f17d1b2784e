/*
 * Loads program groups, live program detail and chat session data, and hands the results to the UI
 * through SingleLiveEvent fields. Each public loader passes its argument to an injected use case
 * with a callback that folds the result: failures go to the inherited handleFailure, and
 * successful results fill the matching event. The chat loaders also store the chat user name, and
 * the user id when no one is logged in, through the imported extension setters. The loaders share
 * no state with each other, so they may be called in any order.
 */
package jp.co.fendevo.webapi.v4.features.program

import app.params.EpisodeChatParam
import app.ui.BaseViewModel
import app.ui.SingleLiveEvent
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.setChatUserId
import jp.co.fendevo.webapi.v4.core.extension.setChatUserName
import jp.co.fendevo.webapi.v4.core.extension.setProgramList
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeByKeyUseCase2
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeListUseCase2
import jp.co.fendevo.webapi.v4.core.interactor.EpisodeSearchUseCase2
import jp.co.fendevo.webapi.v4.core.interactor.GetChatActionUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetChatCommentUseCase
import jp.co.fendevo.webapi.v4.core.interactor.GetChatInfoUseCase
import jp.co.fendevo.webapi.v4.core.interactor.LiveDetailParam
import jp.co.fendevo.webapi.v4.core.interactor.SetChatUserNameUseCase
import jp.co.fendevo.webapi.v4.core.model.ChatInfoEntity
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity
import jp.co.fendevo.webapi.v4.core.model.ProgramGroupEntity

class ProgramListViewModel(
        private val getListProgramGroup: EpisodeByKeyUseCase2,
        private val getLiveDetail: EpisodeSearchUseCase2,
        private val getLiveProgram: EpisodeListUseCase2,
        private val getChatInfo: GetChatInfoUseCase,
        private val getChatComment: GetChatCommentUseCase,
        private val getChatAction: GetChatActionUseCase,
        private val setChatUserName: SetChatUserNameUseCase
) : BaseViewModel() {
    /**
     * Backing field for programGroups; it is also read back right after being set so the stored
     * list can be handed to setProgramList.
     */
    private val _top = SingleLiveEvent<List<ProgramGroupEntity.ProgramGroup>>()

    /** Channel and program groups. */
    val programGroups
        get() = _top

    private val _liveProgram = SingleLiveEvent<Any>()

    private val _liveDetail = SingleLiveEvent<LiveProgramDetailEntity>()
    val liveDetail
        get() = _liveDetail

    private val _chatInfo = SingleLiveEvent<ChatInfoEntity>()
    val chatInfo get() = _chatInfo

        /**
         * Filled only by setChatUserName(param), and only when the response carries data.
         */
        private val _chatUserInfo = SingleLiveEvent<ChatInfoEntity.Data.UserInfo>()
        val chatUserInfo get() = _chatUserInfo

    private fun handleProgramGroup(it: ProgramGroupEntity) {
        // The list is published first and then read back from the event, so setProgramList
        // receives the same list the observers get.
        _top.value = it.programGroup
        setProgramList(_top.value)
    }

    fun getChatComment(param: EpisodeChatParam) {
        getChatComment.invoke(param) {
            it.fold(
                    ::handleFailure,
                    {
                    }
            )
        }
    }

    fun getChatInfor(param: EpisodeChatParam) {
        getChatInfo.invoke(param) {
            it.fold(
                    ::handleFailure,
                    {
                        // also does not skip null, so a missing data or userInfo still forwards a
                        // null name to the setter.
                        it.data?.userInfo?.userName.also {
                            setChatUserName(it)
                        }
                        // The chat user id is written only when isLoggedIn() is false; for a
                        // logged-in user this call leaves the stored id unchanged.
                        if (!isLoggedIn()) {
                            it.data?.userInfo?.userId.also {
                                setChatUserId(it)
                            }
                        }
                        // The event is set after the name and id are stored, so observers reacting
                        // to it can already read the new values.
                        _chatInfo.value = it
                    }

            )
        }
    }

    fun getChatAction(param: EpisodeChatParam) {
        getChatAction.invoke(param) {
            it.fold(
                    ::handleFailure,
                    {
                    }
            )
        }
    }

    /** Get channel and program groups base on provided [mode] */
    fun getListProgramGroup(mode: String) {
        getListProgramGroup.invoke(mode) {
            // Function references keep this fold short: the failure goes to handleFailure and the
            // success to handleProgramGroup.
            it.fold(::handleFailure, ::handleProgramGroup)
        }
    }

    /** Get program detail entity from live streaming source, base on provided [LiveDetailParam] */
    fun loadLiveDetail(id: LiveDetailParam) {
        getLiveDetail.invoke(id) {
            it.fold(
                    ::handleFailure,
                    {
                        // The detail entity is published as received; no fields are checked or
                        // stored here.
                        _liveDetail.value = it
                    }
            )
        }
    }

    fun setChatUserName(param: EpisodeChatParam) {
        setChatUserName.invoke(param) {
            it.fold(
                    ::handleFailure,
                    {
                        // Unlike getChatInfor, the name and id are read without also, but a null
                        // data still passes null to both setters.
                        setChatUserName(it.data?.userName)
                        if (!isLoggedIn()) {
                            setChatUserId(it.data?.userId)
                        }
                        // The event is updated only when data is present, whereas the setters
                        // above are still called with null.
                        it.data?.let {
                            _chatUserInfo.value = it
                        }
                    }
            )
        }
    }
}
