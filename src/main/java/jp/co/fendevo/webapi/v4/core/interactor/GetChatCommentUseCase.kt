/*
 * Passes the whole EpisodeChatParam to the repository's getChatSummary and returns the
 * ChatInfoEntity it yields; run adds nothing beyond delegating to load.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.EpisodeChatParam
import jp.co.fendevo.webapi.v4.core.model.ChatInfoEntity

class GetChatCommentUseCase(private val episodeRepository: ContentRepository) : UseCase<ChatInfoEntity, EpisodeChatParam>() {

    private suspend fun load(params: EpisodeChatParam) = episodeRepository.getChatSummary(params)

    override suspend fun run(params: EpisodeChatParam) = load(params)

}
