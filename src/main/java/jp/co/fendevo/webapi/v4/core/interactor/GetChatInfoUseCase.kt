/*
 * Takes the same input and output types as the chat comment use case, but load calls getChatStatus
 * instead; run forwards the EpisodeChatParam unchanged.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.EpisodeChatParam
import jp.co.fendevo.webapi.v4.core.model.ChatInfoEntity

class GetChatInfoUseCase(private val episodeRepository: ContentRepository) : UseCase<ChatInfoEntity, EpisodeChatParam>() {

    private suspend fun load(params: EpisodeChatParam) = episodeRepository.getChatStatus(params)

    override suspend fun run(params: EpisodeChatParam) = load(params)

}
