/*
 * Fetches live program detail from the content repository for a LiveDetailParam and returns the
 * LiveProgramDetailEntity. LiveDetailParam needs no import, so it lives in this package.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity

class EpisodeSearchUseCase2(private val episodeRepository: ContentRepository) : UseCase<LiveProgramDetailEntity, LiveDetailParam>() {
    override suspend fun run(param: LiveDetailParam) = episodeRepository.getLiveProgramDetail(param)
}
