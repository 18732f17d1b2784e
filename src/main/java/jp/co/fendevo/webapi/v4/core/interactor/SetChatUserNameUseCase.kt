/*
 * Passes the EpisodeChatParam unchanged to the repository's getChatUser and returns the
 * ChatUserEntity it yields; run only forwards to load without further processing.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.EpisodeChatParam
import jp.co.fendevo.webapi.v4.core.model.ChatUserEntity

class SetChatUserNameUseCase(private val episodeRepository: ContentRepository) : UseCase<ChatUserEntity, EpisodeChatParam>() {

    private suspend fun load(params: EpisodeChatParam) = episodeRepository.getChatUser(params)

    override suspend fun run(params: EpisodeChatParam) = load(params)

}
