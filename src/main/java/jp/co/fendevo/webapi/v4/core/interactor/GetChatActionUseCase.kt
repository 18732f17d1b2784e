/*
 * Fetches the chat info for an episode: run passes the EpisodeChatParam unchanged to the
 * repository's getChatInfo through load and returns its result.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.EpisodeChatParam
import jp.co.fendevo.webapi.v4.core.model.ChatInfoEntity

class GetChatActionUseCase(private val episodeRepository: ContentRepository) : UseCase<ChatInfoEntity, EpisodeChatParam>() {

    private suspend fun load(params: EpisodeChatParam) = episodeRepository.getChatInfo(params)

    /**
     * Whatever getChatInfo returns or throws reaches the caller as is.
     */
    override suspend fun run(params: EpisodeChatParam) = load(params)

}
